// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: how the location puck would be shown.
package com.mapbox.mapboxsdk.location

import android.content.Context

class LocationComponentOptions private constructor(
    val trackingGesturesManagement: Boolean,
    val accuracyColor: Int
) {

    class Builder internal constructor() {
        private var trackingGesturesManagement = false
        private var accuracyColor = 0

        fun trackingGesturesManagement(trackingGesturesManagement: Boolean): Builder {
            this.trackingGesturesManagement = trackingGesturesManagement
            return this
        }

        fun accuracyColor(accuracyColor: Int): Builder {
            this.accuracyColor = accuracyColor
            return this
        }

        fun build(): LocationComponentOptions =
            LocationComponentOptions(trackingGesturesManagement, accuracyColor)
    }

    companion object {
        /**
         * Ignores the context, while MapLibre's builder takes its defaults from the app theme's
         * location component style.
         */
        @JvmStatic
        fun builder(context: Context): Builder = Builder()
    }
}
