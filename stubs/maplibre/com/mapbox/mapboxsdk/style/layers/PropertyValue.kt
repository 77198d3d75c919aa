// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: one named layer property and its value.
package com.mapbox.mapboxsdk.style.layers

class PropertyValue<T>(val name: String, val value: T)
