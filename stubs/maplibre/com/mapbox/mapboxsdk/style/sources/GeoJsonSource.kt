// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: a source that keeps the GeoJSON it was last given.
package com.mapbox.mapboxsdk.style.sources

import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.GeoJson
import com.mapbox.geojson.Geometry

class GeoJsonSource(id: String) : Source(id) {

    private var data: GeoJson? = null

    /** Test hook: the FeatureCollection or Geometry last set, null before the first. */
    val geoJson: GeoJson?
        get() = data

    fun setGeoJson(featureCollection: FeatureCollection) {
        data = featureCollection
    }

    fun setGeoJson(geometry: Geometry) {
        data = geometry
    }
}
