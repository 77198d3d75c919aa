package org.brivotia.stadtradeln.ui.map

import kotlinx.coroutines.flow.collectLatest

/**
 * Collects the reverse geocode events of the view model.
 */
internal class ReverseGeocodeObserver(private val fragment: MapFragment) {

    /**
     * collectLatest cancels an unfinished collection of an older event when a new one arrives.
     */
    suspend fun observe() {
        fragment.viewModel.reverseGeocodeEvent.collectLatest { event ->
            ReverseGeocodeCollector(fragment).collect(event)
        }
    }
}
