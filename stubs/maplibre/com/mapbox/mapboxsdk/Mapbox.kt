// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: the one library instance the application asks for at start.
package com.mapbox.mapboxsdk

import android.content.Context

class Mapbox private constructor() {

    companion object {
        private val instance = Mapbox()

        /**
         * Ignores the context, which MapLibre uses to initialise the library.
         */
        @JvmStatic
        fun getInstance(context: Context): Mapbox = instance
    }
}
