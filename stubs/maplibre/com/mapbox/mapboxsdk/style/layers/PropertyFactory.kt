// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: builds layer properties under their style names. Colours stay
// colour ints.
package com.mapbox.mapboxsdk.style.layers

import androidx.annotation.ColorInt
import com.mapbox.mapboxsdk.style.expressions.Expression

object PropertyFactory {

    @JvmStatic
    fun lineColor(@ColorInt value: Int) = PropertyValue("line-color", value)

    @JvmStatic
    fun lineWidth(value: Float) = PropertyValue("line-width", value)

    @JvmStatic
    fun iconImage(value: String) = PropertyValue("icon-image", value)

    @JvmStatic
    fun iconImage(expression: Expression) = PropertyValue("icon-image", expression)

    @JvmStatic
    fun iconHaloColor(@ColorInt value: Int) = PropertyValue("icon-halo-color", value)

    @JvmStatic
    fun iconIgnorePlacement(value: Boolean) = PropertyValue("icon-ignore-placement", value)

    @JvmStatic
    fun iconAllowOverlap(value: Boolean) = PropertyValue("icon-allow-overlap", value)

    @JvmStatic
    fun iconAnchor(value: String) = PropertyValue("icon-anchor", value)

    @JvmStatic
    fun visibility(value: String) = PropertyValue("visibility", value)
}
