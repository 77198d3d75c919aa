// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: a line layer drawn from a source.
package com.mapbox.mapboxsdk.style.layers

class LineLayer(id: String, val sourceId: String) : Layer(id) {

    fun withProperties(vararg properties: PropertyValue<*>): LineLayer {
        setProperties(*properties)
        return this
    }
}
