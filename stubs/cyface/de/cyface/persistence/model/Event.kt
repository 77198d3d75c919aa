// Stands in for the de.cyface data-capturing library, which is not available: a lifecycle event of a measurement.
package de.cyface.persistence.model

data class Event(val type: EventType, val timestamp: Long) {
    enum class EventType { LIFECYCLE_START, LIFECYCLE_PAUSE, LIFECYCLE_RESUME, LIFECYCLE_STOP }
}
