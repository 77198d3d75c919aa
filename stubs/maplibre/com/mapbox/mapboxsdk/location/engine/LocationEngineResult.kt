// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: a LocationEngine's answer.
package com.mapbox.mapboxsdk.location.engine

import android.location.Location

class LocationEngineResult private constructor(val lastLocation: Location?) {

    companion object {
        @JvmStatic
        fun create(location: Location?): LocationEngineResult = LocationEngineResult(location)
    }
}
