/*
 * Wraps the repository's address search so that failures come back as GeocodeEvent.Error instead
 * of being thrown.
 */
package org.brivotia.stadtradeln.domain.usecases

import org.brivotia.stadtradeln.domain.model.GeocodeEvent
import org.brivotia.stadtradeln.domain.repository.SrGeocodeRepository

/**
 * Searches addresses matching the query near the given position.
 */
class GetGeocodeLocationUseCase(private val repository: SrGeocodeRepository) {
    suspend operator fun invoke(query: String, lat: Double, lon: Double): GeocodeEvent = try {
        GeocodeEvent.Success(repository.search(query, lat, lon))
    } catch (e: Exception) {
        // Only Exception subclasses are caught; an Error thrown by the repository still
        // propagates.
        GeocodeEvent.Error(e)
    }
}
