/*
 * The list of address features that one geocoding call returns.
 */
package org.brivotia.stadtradeln.domain.model

data class GeocodingResponse(val features: List<Feature>)
