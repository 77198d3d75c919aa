package org.brivotia.stadtradeln.ui.map

import android.widget.Toast
import org.brivotia.stadtradeln.R
import org.brivotia.stadtradeln.domain.model.GeocodeEvent

/** Handles each GeocodeEvent that the GeocodeLocationObserver collects. */
internal class GeocodeLocationCollector(private val fragment: MapFragment) {

    suspend fun collect(event: GeocodeEvent) {
        when (event) {
            is GeocodeEvent.Success -> {
                val features = event.geocodingResponse.features
                // An empty result only shows a toast; the suggestions of an earlier lookup stay in
                // the adapter.
                if (features.isEmpty()) {
                    Toast.makeText(fragment.requireContext(),
                        fragment.getString(R.string.radar_location_lookup_no_result),
                        Toast.LENGTH_SHORT).show()
                } else {
                    // Clearing first replaces the suggestions, one feature name each, instead of
                    // appending them to earlier ones.
                    fragment.radarAutoCompleteAdapter.clear()
                    fragment.radarAutoCompleteAdapter.addAll(features.map { feature -> feature.properties.name })
                    // The view's own filtering shows only what the adapter held when the text
                    // changed, so the new suggestions are filtered in again, all of them.
                    fragment.radarAutoCompleteAdapter.filter.filter(null)
                    fragment.binding.radarCreate.addressAutoComplete.showDropDown()
                }
            }
            is GeocodeEvent.Error -> {
                // Failures are only logged; the user gets no message.
                fragment.srLog.e(LOG_TAG, String.format("Geocoding Failure: %s", event.cause))
            }
        }
    }

    companion object {
        private const val LOG_TAG = "MapFragment"
    }
}
