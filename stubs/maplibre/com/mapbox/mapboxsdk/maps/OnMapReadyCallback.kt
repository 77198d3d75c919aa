// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: receives the map of a MapView.
package com.mapbox.mapboxsdk.maps

fun interface OnMapReadyCallback {
    fun onMapReady(mapboxMap: MapboxMap)
}
