// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: a plain view in a placeholder colour that holds one MapboxMap.
package com.mapbox.mapboxsdk.maps

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

class MapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val mapboxMap = MapboxMap()

    init {
        if (background == null) {
            setBackgroundColor(Color.rgb(0xCF, 0xD8, 0xDC))
        }
    }

    /** Hands the map to the callback at once, on the calling thread. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        callback.onMapReady(mapboxMap)
    }

    /**
     * These four do nothing, unlike MapLibre, where they drive and release the map's renderer.
     */
    fun onStart() {}

    fun onStop() {}

    fun onLowMemory() {}

    fun onDestroy() {}
}
