// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: builds camera changes.
package com.mapbox.mapboxsdk.camera

import com.mapbox.mapboxsdk.geometry.LatLngBounds

object CameraUpdateFactory {

    @JvmStatic
    fun newCameraPosition(cameraPosition: CameraPosition): CameraUpdate =
        CameraUpdate { cameraPosition }

    /**
     * Centres on the centre of the bounds and keeps the map's zoom (there is no rendered
     * viewport to fit); the padding in pixels is kept on the position.
     */
    @JvmStatic
    fun newLatLngBounds(
        bounds: LatLngBounds,
        paddingLeft: Int,
        paddingTop: Int,
        paddingRight: Int,
        paddingBottom: Int
    ): CameraUpdate = CameraUpdate { map ->
        CameraPosition(
            bounds.center,
            map.cameraPosition.zoom,
            doubleArrayOf(
                paddingLeft.toDouble(),
                paddingTop.toDouble(),
                paddingRight.toDouble(),
                paddingBottom.toDouble()
            )
        )
    }
}
