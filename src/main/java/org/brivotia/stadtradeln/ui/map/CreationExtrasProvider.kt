/*
 * Supplies the CreationExtras for a view model lookup, preferring explicitly produced extras, then
 * the owner's default extras, then an empty set.
 */
package org.brivotia.stadtradeln.ui.map

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

@Suppress("DEPRECATION")
internal class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    /**
     * Example: with a null producer and an owner that does not implement
     * HasDefaultViewModelProviderFactory, the result is CreationExtras.Empty.
     */
    override fun invoke(): CreationExtras {
        // The owner is only resolved when no extras were produced
        return extrasProducer?.invoke()
            ?: (ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}
