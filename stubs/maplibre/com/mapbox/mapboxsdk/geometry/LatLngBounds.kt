// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: a box of positions in degrees.
package com.mapbox.mapboxsdk.geometry

import kotlin.math.max
import kotlin.math.min

class LatLngBounds private constructor(
    val latNorth: Double,
    val lonEast: Double,
    val latSouth: Double,
    val lonWest: Double
) {

    val center: LatLng
        get() = LatLng((latNorth + latSouth) / 2, (lonEast + lonWest) / 2)

    /** A new box grown to hold the position. */
    fun include(latLng: LatLng): LatLngBounds = LatLngBounds(
        max(latNorth, latLng.latitude),
        max(lonEast, latLng.longitude),
        min(latSouth, latLng.latitude),
        min(lonWest, latLng.longitude)
    )

    companion object {
        // Checks nothing, while MapLibre throws IllegalArgumentException for an out-of-range
        // latitude or a north below south.
        @JvmStatic
        fun from(latNorth: Double, lonEast: Double, latSouth: Double, lonWest: Double): LatLngBounds =
            LatLngBounds(latNorth, lonEast, latSouth, lonWest)
    }
}
