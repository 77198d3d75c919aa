/*
 * Being sealed, it lets callers branch exhaustively with when between a response on success and
 * the caught error.
 */
package org.brivotia.stadtradeln.domain.model

/**
 * Result of an address search or reverse lookup.
 */
sealed class GeocodeEvent {
    class Success(val geocodingResponse: GeocodingResponse) : GeocodeEvent()
    class Error(val cause: Throwable) : GeocodeEvent()
}
