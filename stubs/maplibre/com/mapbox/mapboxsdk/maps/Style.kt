// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: a map style that keeps its uri and its sources, layers and images
// by id.
package com.mapbox.mapboxsdk.maps

import android.graphics.Bitmap
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.sources.Source

class Style internal constructor(val uri: String) {

    private val sources = LinkedHashMap<String, Source>()
    private val layers = LinkedHashMap<String, Layer>()
    private val images = HashMap<String, Bitmap>()

    var isFullyLoaded: Boolean = false
        internal set

    /** Throws IllegalStateException when the style already has a source with this id. */
    fun addSource(source: Source) {
        // For a duplicate id MapLibre throws CannotAddSourceException rather than
        // IllegalStateException.
        check(source.id !in sources) { "Source ${source.id} already exists" }
        sources[source.id] = source
    }

    fun getSource(id: String): Source? = sources[id]

    @Suppress("UNCHECKED_CAST")
    fun <T : Source> getSourceAs(id: String): T? = sources[id] as T?

    /** Throws IllegalStateException when the style already has a layer with this id. */
    fun addLayer(layer: Layer) {
        // For a duplicate id MapLibre throws CannotAddLayerException rather than
        // IllegalStateException.
        check(layer.id !in layers) { "Layer ${layer.id} already exists" }
        layers[layer.id] = layer
    }

    fun getLayer(id: String): Layer? = layers[id]

    @Suppress("UNCHECKED_CAST")
    fun <T : Layer> getLayerAs(id: String): T? = layers[id] as T?

    fun addImage(name: String, image: Bitmap) {
        images[name] = image
    }

    class Builder {
        internal var uri: String = ""
            private set

        fun fromUri(uri: String): Builder {
            this.uri = uri
            return this
        }
    }

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }
}
