// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: a style source, known by id.
package com.mapbox.mapboxsdk.style.sources

abstract class Source(val id: String)
