/*
 * Supplies CreationExtras for a view model scoped to the fragment's activity.
 */
package org.brivotia.stadtradeln.ui.map

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * See description at [[ActivityViewModelStoreProducer]]
 */
class ActivityCreationExtrasProducer(private val extrasProducer: (() -> CreationExtras)?, private val fragment: Fragment) : () -> CreationExtras {
    /**
     * A passed producer wins; otherwise the activity's defaults are used, which needs the fragment
     * to be attached.
     */
    override operator fun invoke() = extrasProducer?.invoke()
        ?: fragment.requireActivity().defaultViewModelCreationExtras
}
