/*
 * The geocoding source the use cases call; any Exception it throws becomes GeocodeEvent.Error
 * there.
 */
package org.brivotia.stadtradeln.domain.repository

import org.brivotia.stadtradeln.domain.model.GeocodingResponse

interface SrGeocodeRepository {
    suspend fun search(query: String, lat: Double, lon: Double): GeocodingResponse

    suspend fun reverse(lat: Double, lon: Double): GeocodingResponse
}
