package org.brivotia.stadtradeln.movebis

import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mapbox.geojson.Point
import de.cyface.datacapturing.MovebisDataCapturingService
import de.cyface.persistence.DefaultPersistenceBehaviour
import de.cyface.persistence.PersistenceLayer
import de.cyface.persistence.model.Event
import de.cyface.persistence.model.GeoLocation
import de.cyface.persistence.model.Measurement
import de.cyface.persistence.model.MeasurementStatus
import de.cyface.persistence.model.Track
import java.security.InvalidParameterException
import java.util.Calendar
import org.brivotia.stadtradeln.SrActivity
import org.brivotia.stadtradeln.SrApplication
import org.brivotia.stadtradeln.SrLog
import org.brivotia.stadtradeln.checkAndRequestPermissions
import org.brivotia.stadtradeln.data.Uinfo
import org.brivotia.stadtradeln.net.SrApiRepository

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
    return Point.fromLngLat(geoLocation.lon, geoLocation.lat)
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
            if (lastState == Event.EventType.LIFECYCLE_START || lastState == Event.EventType.LIFECYCLE_RESUME)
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

/**
 * The app's access to the data-capturing service. The service calls (start, stop, pause, resume,
 * checkRunning, registerToken, deinitService) run on the main thread (posted there when called
 * from another one), and so do their callbacks; the loads run on the caller's thread.
 */
object MovebisServiceUtils {

    enum class TrackingState { RUNNUNG, PAUSED, STOPPED }

    /** Null until initService has location permission and has created the service. */
    var dataCapturingService: MovebisDataCapturingService? = null

    private var layer: PersistenceLayer<DefaultPersistenceBehaviour>? = null

    /** Created by initService before the permission check, so stored rides can be read without it. */
    val persistenceLayer: PersistenceLayer<DefaultPersistenceBehaviour>?
        get() = layer

    val locationLiveData = LocationLiveData(null)

    private val currentMeasurementIdData = MutableLiveData(0L)

    /** The open or paused measurement, 0 when none; set again whenever the service is created. */
    val currentMeasurementId: LiveData<Long> = currentMeasurementIdData

    private val mainHandler = Handler(Looper.getMainLooper())

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    /**
     * The target would choose the server that measurements are uploaded to; the service records
     * only, so it is not used.
     */
    @Suppress("UNUSED_PARAMETER")
    fun initService(
        activity: SrActivity,
        permissionLauncher: ActivityResultLauncher<Array<String>>,
        app: SrApplication,
        target: SrApiRepository.Target,
        uinfo: Uinfo?
    ) {
        val pl = layer ?: PersistenceLayer(app, DefaultPersistenceBehaviour()).also { layer = it }
        checkAndRequestPermissions(activity, permissionLauncher) {
            if (dataCapturingService == null) {
                val service = MovebisDataCapturingService(app, pl) { location -> locationLiveData.value = location }
                dataCapturingService = service
                locationLiveData.dataCapturingService = service
                currentMeasurementIdData.value = service.currentMeasurementId
            }
            uinfo?.let { registerToken(it.username, it.token) }
        }
    }

    /**
     * Stops the service's location updates and drops it; an open measurement is captured on by the
     * next initService.
     */
    fun deinitService() = onMain {
        dataCapturingService?.shutdown()
        dataCapturingService = null
        layer = null
        locationLiveData.dataCapturingService = null
        currentMeasurementIdData.value = 0L
    }

    fun registerToken(username: String, token: String) = onMain {
        dataCapturingService?.registerJWTAuthToken(username, token)
    }

    /** Without a service nothing starts and the callback is not called. */
    fun startTracking(callback: () -> Unit) = onMain {
        val service = dataCapturingService
        if (service == null) {
            SrLog.w(MOVEBIS_TAG, "startTracking without an initialized service")
        } else {
            currentMeasurementIdData.value = service.start()
            callback()
        }
    }

    /** The callback gets the stopped measurement's id, 0 when none was open or paused. */
    fun stopTracking(callback: (Long) -> Unit) = onMain {
        val id = dataCapturingService?.stop() ?: 0L
        currentMeasurementIdData.value = 0L
        callback(id)
    }

    /** The callback is called only when a running measurement was paused. */
    fun pauseTracking(callback: () -> Unit) = onMain {
        if (dataCapturingService?.pause() == true) callback()
    }

    /** The callback gets the resume time; it is called only when a paused measurement was resumed. */
    fun resumeTracking(callback: (Long) -> Unit) = onMain {
        dataCapturingService?.resume()?.let(callback)
    }

    fun checkRunning(callback: (TrackingState) -> Unit) = onMain {
        callback(
            when (dataCapturingService?.status) {
                MeasurementStatus.OPEN -> TrackingState.RUNNUNG
                MeasurementStatus.PAUSED -> TrackingState.PAUSED
                else -> TrackingState.STOPPED
            }
        )
    }

    fun loadMeasurement(id: Long): Measurement? = layer?.loadMeasurement(id)

    fun loadTracks(measurementId: Long): List<Track> = layer?.loadTracks(measurementId) ?: listOf()

    fun loadEvents(measurementId: Long): List<Event> = layer?.loadEvents(measurementId) ?: listOf()

    /** The device part of this installation's measurement ids, null before initService. */
    fun getLocalIdentifier(): String? = layer?.restoreOrCreateDeviceIdentifier()

    fun isLocalIdentifier(identifier: String): Boolean = identifier == getLocalIdentifier()

    /** Example: device "abc" and measurement 42 give "ID_abc:42", which splitDeviceMeasurementId reads back. */
    fun formatDeviceMeasurementId(measurementId: Long): String = "ID_${getLocalIdentifier()}:$measurementId"
}
