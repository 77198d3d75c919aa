// Stands in for the de.cyface data-capturing library, which is not available: one captured location.
package de.cyface.persistence.model

/**
 * [speed] is in m/s, [accuracy] in metres and [timestamp] in epoch milliseconds.
 */
data class GeoLocation(
    val lat: Double,
    val lon: Double,
    val altitude: Double,
    val timestamp: Long,
    val speed: Double,
    val accuracy: Float
)
