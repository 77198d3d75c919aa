// Stands in for the de.cyface data-capturing library, which is not available: the lifecycle state of a measurement.
package de.cyface.persistence.model

enum class MeasurementStatus { OPEN, PAUSED, FINISHED }
