// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: a marker image.
package com.mapbox.mapboxsdk.annotations

import android.graphics.Bitmap

class Icon internal constructor(val bitmap: Bitmap)
