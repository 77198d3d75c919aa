// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: a style layer that keeps its properties by name.
package com.mapbox.mapboxsdk.style.layers

abstract class Layer(val id: String) {

    private val values = LinkedHashMap<String, PropertyValue<*>>()

    fun setProperties(vararg properties: PropertyValue<*>) {
        properties.forEach { values[it.name] = it }
    }
}
