/*
 * Geocoder results are modelled as a feature wrapping its address properties, every one of which
 * may be null.
 */
package org.brivotia.stadtradeln.domain.model

/**
 * One address found by the geocoder.
 */
data class Feature(val properties: FeatureProperties)

data class FeatureProperties(
    val name: String?,
    val street: String?,
    val housenumber: String?,
    val postcode: String?,
    val city: String?,
    val country: String?
)
