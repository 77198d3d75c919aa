// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: keeps the camera, style, markers, listeners, UI settings and
// location component of one map.
package com.mapbox.mapboxsdk.maps

import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdate
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.LocationComponent

class MapboxMap internal constructor() {

    private val markerList = mutableListOf<Marker>()
    private val moveListeners = mutableListOf<OnMoveListener>()
    private var markerClickListener: OnMarkerClickListener? = null

    var cameraPosition: CameraPosition = CameraPosition(LatLng(0.0, 0.0), 0.0, null)

    var style: Style? = null
        private set

    val uiSettings = UiSettings()

    val locationComponent = LocationComponent()

    /** A copy, so callers may remove markers while iterating it. */
    val markers: List<Marker>
        get() = markerList.toList()

    /** Test hook: the registered move listeners, to simulate a drag by calling them. */
    val onMoveListeners: List<OnMoveListener>
        get() = moveListeners.toList()

    /** Replaces the style by a new one from the builder's uri, loaded at once, and calls back. */
    fun setStyle(builder: Style.Builder, callback: Style.OnStyleLoaded) {
        val newStyle = Style(builder.uri)
        newStyle.isFullyLoaded = true
        style = newStyle
        callback.onStyleLoaded(newStyle)
    }

    /** Sets the camera at once; nothing is animated. */
    fun animateCamera(update: CameraUpdate) {
        cameraPosition = update.getCameraPosition(this)
    }

    /**
     * Listeners are only stored and nothing here calls them, unlike MapLibre, which calls them
     * during the user's drag gestures.
     */
    fun addOnMoveListener(listener: OnMoveListener) {
        moveListeners.add(listener)
    }

    fun removeOnMoveListener(listener: OnMoveListener) {
        moveListeners.remove(listener)
    }

    fun addMarker(markerOptions: MarkerOptions): Marker {
        val position = checkNotNull(markerOptions.position) { "Marker has no position" }
        val marker = Marker(position, markerOptions.icon)
        markerList.add(marker)
        return marker
    }

    fun removeMarker(marker: Marker) {
        markerList.remove(marker)
    }

    /**
     * Only stored, unlike MapLibre, which calls it on a tap; here only performMarkerClick calls
     * it.
     */
    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    /** Test hook: a tap on the marker; returns what the click listener returns (false without one). */
    fun performMarkerClick(marker: Marker): Boolean =
        markerClickListener?.onMarkerClick(marker) ?: false

    interface OnMoveListener {
        fun onMoveBegin(detector: MoveGestureDetector)
        fun onMove(detector: MoveGestureDetector)
        fun onMoveEnd(detector: MoveGestureDetector)
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }
}
