// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: makes marker images from bitmaps.
package com.mapbox.mapboxsdk.annotations

import android.content.Context
import android.graphics.Bitmap

class IconFactory private constructor() {

    fun fromBitmap(bitmap: Bitmap): Icon = Icon(bitmap)

    companion object {
        private val instance = IconFactory()

        @JvmStatic
        fun getInstance(context: Context): IconFactory = instance
    }
}
