// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: keeps the activation, enabled flag and camera mode of the
// location puck.
package com.mapbox.mapboxsdk.location

import com.mapbox.mapboxsdk.location.modes.CameraMode

class LocationComponent internal constructor() {

    var isLocationComponentActivated: Boolean = false
        private set

    var locationComponentOptions: LocationComponentOptions? = null
        private set

    /** Throws IllegalStateException before activateLocationComponent. */
    var isLocationComponentEnabled: Boolean = false
        set(value) {
            // For this setter and cameraMode, MapLibre throws
            // LocationComponentNotInitializedException rather than IllegalStateException.
            check(isLocationComponentActivated) { "LocationComponent is not activated" }
            field = value
        }

    /** Throws IllegalStateException before activateLocationComponent. */
    var cameraMode: Int = CameraMode.NONE
        set(value) {
            check(isLocationComponentActivated) { "LocationComponent is not activated" }
            field = value
        }

    /** Throws IllegalStateException when the options' style has not fully loaded. */
    fun activateLocationComponent(activationOptions: LocationComponentActivationOptions) {
        check(activationOptions.style.isFullyLoaded) { "Style is not fully loaded" }
        locationComponentOptions = activationOptions.locationComponentOptions
        isLocationComponentActivated = true
    }
}
