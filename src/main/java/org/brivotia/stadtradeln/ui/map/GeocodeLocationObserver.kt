package org.brivotia.stadtradeln.ui.map

import kotlinx.coroutines.flow.collectLatest

/**
 * Collects the geocode location events of the view model.
 */
internal class GeocodeLocationObserver(private val fragment: MapFragment) {

    /**
     * collectLatest cancels a still running collection when a newer event arrives.
     */
    suspend fun observe() {
        fragment.viewModel.geocodeLocationEvent.collectLatest { event ->
            GeocodeLocationCollector(fragment).collect(event)
        }
    }
}
