/*
 * Turns each reverse geocoding result into fragment updates: a toast when nothing was found, the
 * first match handed to the fragment otherwise, and a log entry on errors.
 */
package org.brivotia.stadtradeln.ui.map

import android.widget.Toast
import org.brivotia.stadtradeln.R
import org.brivotia.stadtradeln.domain.model.GeocodeEvent

/** Handles each GeocodeEvent that the ReverseGeocodeObserver collects. */
internal class ReverseGeocodeCollector(private val fragment: MapFragment) {
    suspend fun collect(event: GeocodeEvent) {
        when (event) {
            is GeocodeEvent.Success -> {
                val features = event.geocodingResponse.features
                if (features.isEmpty()) {
                    Toast.makeText(fragment.requireContext(),
                        fragment.getString(R.string.radar_location_lookup_no_result),
                        Toast.LENGTH_SHORT).show()
                } else {
                    // Only the first feature is used; any others are ignored.
                    fragment.addressGeocoded(features[0])
                    // Cleared only after a lookup that found something, so an empty result or an
                    // error leaves the lock as it was.
                    fragment.lockForRadarInputAutomaticUpdate = false
                }
            }
            is GeocodeEvent.Error ->
                fragment.srLog.e(LOG_TAG, String.format("Geocoding Failure: %s", event.cause))
        }
    }

    companion object {
        private const val LOG_TAG = "MapFragment"
    }
}
