package org.brivotia.stadtradeln.domain.model

import com.mapbox.geojson.Point

/**
 * One address found by the geocoder and its position, if it has one.
 */
data class Feature(val properties: FeatureProperties, val point: Point?)

data class FeatureProperties(
    val name: String?,
    val street: String?,
    val housenumber: String?,
    val postcode: String?,
    val city: String?,
    val country: String?
)
