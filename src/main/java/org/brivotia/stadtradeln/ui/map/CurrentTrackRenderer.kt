/*
 * Draws the given tracks into the map's track source as one multi-line geometry, with one line per
 * track.
 */
package org.brivotia.stadtradeln.ui.map

import com.mapbox.geojson.MultiLineString
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import de.cyface.persistence.model.Track
import org.brivotia.stadtradeln.movebis.listOfPointsFromTrack

/** Renders the given tracks into the current track source of the map. */
internal class CurrentTrackRenderer(
    private val fragment: MapFragment,
    private val tracks: List<Track>
) {

    fun render() {
        // Runs once the map is ready; if no style is loaded or the source is absent, nothing is
        // drawn.
        fragment.binding.mainMapView.getMapAsync { map ->
            map.style?.let { style ->
                style.getSourceAs<GeoJsonSource>(MapFragment.TRACK_SOURCE)?.let { currentTrackLayerSource ->
                    currentTrackLayerSource.setGeoJson(MultiLineString.fromLngLats(tracks.map { track ->
                        listOfPointsFromTrack(track)
                    }))
                }
            }
        }
    }
}
