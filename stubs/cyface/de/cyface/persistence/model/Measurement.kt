// Stands in for the de.cyface data-capturing library, which is not available: a recorded measurement.
package de.cyface.persistence.model

/**
 * [distance] is in metres, summed over the locations of each track; [timestamp] is the time of the
 * first start in epoch milliseconds.
 */
data class Measurement(val identifier: Long, val distance: Double, val timestamp: Long)
