/*
 * Implements the geocoding repository by passing each call straight to SrGeocodeApi, so its
 * IOExceptions reach the caller unchanged.
 */
package org.brivotia.stadtradeln.data.repository

import org.brivotia.stadtradeln.data.remote.SrGeocodeApi
import org.brivotia.stadtradeln.domain.model.GeocodingResponse
import org.brivotia.stadtradeln.domain.repository.SrGeocodeRepository

class SrGeocodeRepositoryImpl(private val api: SrGeocodeApi) : SrGeocodeRepository {
    /**
     * There is no caching or retry: every search is a fresh HTTP call.
     */
    override suspend fun search(query: String, lat: Double, lon: Double): GeocodingResponse =
        api.search(query, lat, lon)

    override suspend fun reverse(lat: Double, lon: Double): GeocodingResponse =
        api.reverse(lat, lon)
}
