// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: layer property constants.
package com.mapbox.mapboxsdk.style.layers

object Property {
    const val NONE = "none"
    const val VISIBLE = "visible"
}
