/*
 * Adapts a producer to the owner function type; each call runs the producer again, with no
 * caching.
 */
package org.brivotia.stadtradeln.ui.map

import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreOwnerProvider(private val ownerProducer: () -> ViewModelStoreOwner) :
    () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = ownerProducer()
}
