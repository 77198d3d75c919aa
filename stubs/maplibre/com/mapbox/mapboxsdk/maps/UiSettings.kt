// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: the switches of the map's own controls.
package com.mapbox.mapboxsdk.maps

/**
 * These are plain flags, while in MapLibre setting one shows or hides that control.
 */
class UiSettings internal constructor() {
    var isCompassEnabled: Boolean = true
    var isLogoEnabled: Boolean = true
    var isAttributionEnabled: Boolean = true
}
