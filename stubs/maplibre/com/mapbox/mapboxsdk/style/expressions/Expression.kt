// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: a style expression, kept as its operator and arguments.
package com.mapbox.mapboxsdk.style.expressions

class Expression private constructor(val operator: String, val arguments: List<Any>) {

    companion object {
        /** Reads the feature property named key. */
        @JvmStatic
        fun get(key: String): Expression = Expression("get", listOf(key))
    }
}
