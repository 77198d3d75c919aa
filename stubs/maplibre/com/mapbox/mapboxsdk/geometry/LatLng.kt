// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: a geographic position in degrees.
package com.mapbox.mapboxsdk.geometry

/**
 * Accepts any latitude, unlike MapLibre's LatLng, which throws IllegalArgumentException for a
 * latitude outside -90 to 90.
 */
data class LatLng(val latitude: Double, val longitude: Double)
