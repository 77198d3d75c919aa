/*
 * Supplies the hosting activity's default view model factory for activity-scoped view models.
 */
package org.brivotia.stadtradeln.ui.map

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * See description at [[ActivityViewModelStoreProducer]]
 */
class ActivityFactoryProducer(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    /**
     * Resolved at each invocation, so the fragment must be attached then.
     */
    override operator fun invoke() = fragment.requireActivity().defaultViewModelProviderFactory
}
