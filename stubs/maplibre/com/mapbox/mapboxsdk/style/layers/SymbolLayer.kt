// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: a symbol layer drawn from a source.
package com.mapbox.mapboxsdk.style.layers

class SymbolLayer(id: String, val sourceId: String) : Layer(id)
