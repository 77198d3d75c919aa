// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: what a location component is activated with.
package com.mapbox.mapboxsdk.location

import android.content.Context
import com.mapbox.mapboxsdk.maps.Style

class LocationComponentActivationOptions private constructor(
    val style: Style,
    val locationComponentOptions: LocationComponentOptions?
) {

    class Builder internal constructor(private val style: Style) {
        private var locationComponentOptions: LocationComponentOptions? = null

        fun locationComponentOptions(locationComponentOptions: LocationComponentOptions): Builder {
            this.locationComponentOptions = locationComponentOptions
            return this
        }

        fun build(): LocationComponentActivationOptions =
            LocationComponentActivationOptions(style, locationComponentOptions)
    }

    companion object {
        /**
         * Ignores the context, which MapLibre's builder keeps.
         */
        @JvmStatic
        fun builder(context: Context, fullyLoadedMapStyle: Style) = Builder(fullyLoadedMapStyle)
    }
}
