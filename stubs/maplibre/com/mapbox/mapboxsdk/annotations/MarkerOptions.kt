// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: what MapboxMap.addMarker makes a marker from.
package com.mapbox.mapboxsdk.annotations

import com.mapbox.mapboxsdk.geometry.LatLng

class MarkerOptions {
    var position: LatLng? = null
        private set
    var icon: Icon? = null
        private set

    fun position(position: LatLng): MarkerOptions {
        this.position = position
        return this
    }

    fun icon(icon: Icon?): MarkerOptions {
        this.icon = icon
        return this
    }
}
