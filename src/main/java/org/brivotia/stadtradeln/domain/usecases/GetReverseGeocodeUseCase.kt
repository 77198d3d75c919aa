/*
 * Wraps the repository's reverse lookup so callers get Success or Error instead of an exception.
 */
package org.brivotia.stadtradeln.domain.usecases

import org.brivotia.stadtradeln.domain.model.GeocodeEvent
import org.brivotia.stadtradeln.domain.repository.SrGeocodeRepository

/**
 * Looks up the address at the given position.
 */
class GetReverseGeocodeUseCase(private val repository: SrGeocodeRepository) {
    suspend operator fun invoke(lat: Double, lon: Double): GeocodeEvent = try {
        GeocodeEvent.Success(repository.reverse(lat, lon))
    } catch (e: Exception) {
        // Any Exception from the lookup lands in Error, with the exception kept as cause.
        GeocodeEvent.Error(e)
    }
}
