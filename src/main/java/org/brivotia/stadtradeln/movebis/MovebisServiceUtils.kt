package org.brivotia.stadtradeln.movebis

import android.location.Location
import android.location.LocationManager
import com.mapbox.geojson.Point
import de.cyface.persistence.model.Event
import de.cyface.persistence.model.GeoLocation
import de.cyface.persistence.model.Track
import java.security.InvalidParameterException
import java.util.Calendar

const val MOVEBIS_TAG = "MOVEBIS_SERVICE_UTILS"

/**
 * Only accuracy, position, speed and time are copied; the provider is always GPS.
 */
fun locationFromGeolocation(geoLocation: GeoLocation): Location {
    val location = Location(LocationManager.GPS_PROVIDER)
    location.accuracy = geoLocation.accuracy
    location.latitude = geoLocation.lat
    location.longitude = geoLocation.lon
    location.speed = geoLocation.speed.toFloat()
    location.time = geoLocation.timestamp
    return location
}

fun pointFromGeolocation(geoLocation: GeoLocation): Point {
    val point = Point.fromLngLat(geoLocation.lon, geoLocation.lat)
    return point
}

fun listOfPointsFromTrack(track: Track): List<Point> {
    // Tracks with fewer than two locations get a fixed line from (0,0) to (0.1,0.1) instead of
    // their own points.
    if (track.geoLocations.size < 2) return listOf(Point.fromLngLat(0.0, 0.0), Point.fromLngLat(0.1, 0.1))
    return track.geoLocations.map { pointFromGeolocation(it) }
}

/**
 * Sums straight-line meters between consecutive locations; an empty or one-point track gives 0.
 */
fun distanceFromTrack(track: Track): Float {
    var locations = track.geoLocations.map { locationFromGeolocation(it) }
    var distance = 0f
    var last: Location? = null
    locations.forEach {
        distance += last?.distanceTo(it) ?: 0f
        last = it
    }
    return distance
}

// Sums the time between a start/resume event and the following stop/pause event;
// a phase that is still running counts up to now.
fun durationFromEvents(events: List<Event>): Long {
    var duration = 0L
    var start: Long = 0L
    var lastState: Event.EventType? = null
    events.forEach { event ->
        if (event.type == Event.EventType.LIFECYCLE_START || event.type == Event.EventType.LIFECYCLE_RESUME) {
            start = event.timestamp
            lastState = event.type
        }
        if (event.type == Event.EventType.LIFECYCLE_STOP || event.type == Event.EventType.LIFECYCLE_PAUSE) {
            // A stop or pause with no running phase, such as a repeated pause, adds nothing.
            // Example: start 1000, pause 4000, resume 6000, stop 9000 gives 6000 ms.
            if ((lastState == Event.EventType.LIFECYCLE_START || lastState == Event.EventType.LIFECYCLE_RESUME))
                duration += event.timestamp - start
            start = event.timestamp
            lastState = event.type
        }
    }
    if (lastState == Event.EventType.LIFECYCLE_START || lastState == Event.EventType.LIFECYCLE_RESUME) {
        // Uses the current clock, so repeated calls return growing values.
        duration += Calendar.getInstance().timeInMillis - start
    }
    return duration
}

/**
 * Expects "ID_<device>:<number>", e.g. "ID_abc:42" gives ("abc", 42); without a colon or with a
 * non-numeric number this throws.
 */
fun splitDeviceMeasurementId(deviceMeasurementId: String): Pair<String, Long> {
    if (!deviceMeasurementId.startsWith("ID_")) throw InvalidParameterException("Not a correctly Formatted DeviceMeasurementId")
    val list = deviceMeasurementId.substring(3).split(':')
    return Pair(list[0], list[1].toLong())
}
