package org.brivotia.stadtradeln.ui.map

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * Produces the [ViewModelStore] of the fragment's activity for the activity scoped view model
 * of the MapFragment (`by activityViewModels()`).
 */
class ActivityViewModelStoreProducer(private val fragment: Fragment) : () -> ViewModelStore {
    /**
     * Throws IllegalStateException if the fragment is not attached to an activity.
     */
    override operator fun invoke() = fragment.requireActivity().viewModelStore
}
