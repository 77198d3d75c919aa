// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: where the camera looks. Padding is left, top, right, bottom.
package com.mapbox.mapboxsdk.camera

import com.mapbox.mapboxsdk.geometry.LatLng

/**
 * Holds only target, zoom and padding, while MapLibre's CameraPosition also carries bearing and
 * tilt.
 */
class CameraPosition(val target: LatLng?, val zoom: Double, val padding: DoubleArray?) {

    class Builder {
        private var target: LatLng? = null
        private var zoom: Double = 0.0
        private var padding: DoubleArray? = null

        fun target(location: LatLng?): Builder {
            target = location
            return this
        }

        fun zoom(zoom: Double): Builder {
            this.zoom = zoom
            return this
        }

        fun padding(left: Double, top: Double, right: Double, bottom: Double): Builder {
            padding = doubleArrayOf(left, top, right, bottom)
            return this
        }

        fun build(): CameraPosition = CameraPosition(target, zoom, padding)
    }
}
