/*
 * Loads one stored track by its local id on IO at construction and serves it to the display and
 * edit screens, along with its user's info and the app settings. When the track's movebis id names
 * a measurement recorded on this device, loadRecording reads the recorded lines and events. It
 * posts the distance, the highest altitude, the duration and the average speed. saveTrack stores
 * the shown track, and sendTrack sends it to the kilometre book and sets the error text. GPX
 * export turns trackMovebis into segments and returns the file through a callback.
 */
package org.brivotia.stadtradeln.ui.show

import android.accounts.AccountManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.brivotia.stadtradeln.SrActivity
import org.brivotia.stadtradeln.SrLog
import org.brivotia.stadtradeln.auth.getActiveSrAuthToken
import org.brivotia.stadtradeln.data.AppSettings
import org.brivotia.stadtradeln.data.AppSettingsDao
import org.brivotia.stadtradeln.data.flipMapTheme
import org.brivotia.stadtradeln.data.getOrDefault
import org.brivotia.stadtradeln.data.GpxPoint
import org.brivotia.stadtradeln.data.Track
import org.brivotia.stadtradeln.data.TrackDao
import org.brivotia.stadtradeln.data.Uinfo
import org.brivotia.stadtradeln.data.UinfoDao
import org.brivotia.stadtradeln.data.dto.AddEntryResponseDTO
import org.brivotia.stadtradeln.data.repository.SrTrackRepositoryImpl
import org.brivotia.stadtradeln.data.service.TrackService
import org.brivotia.stadtradeln.domain.usecases.GenerateGpxFileUseCase
import org.brivotia.stadtradeln.domain.usecases.SaveFileUseCase
import org.brivotia.stadtradeln.movebis.MovebisServiceUtils
import org.brivotia.stadtradeln.movebis.distanceFromTrack
import org.brivotia.stadtradeln.movebis.durationFromEvents
import org.brivotia.stadtradeln.movebis.splitDeviceMeasurementId

/**
 * The track of TrackDisplayActivity, loaded once from the database; the screens edit that one
 * object. For a track recorded on this device it also holds the recorded route and its figures.
 */
class TrackShowViewModel(
    private val trackLocalId: Long,
    private val accountManager: AccountManager,
    uinfoDao: UinfoDao,
    private val appSettingsDao: AppSettingsDao,
    trackDao: TrackDao,
    private val generateGpxFileUseCase: GenerateGpxFileUseCase,
    private val saveFileUseCase: SaveFileUseCase
) : ViewModel() {
    private val trackRepository = SrTrackRepositoryImpl(trackDao)

    private val trackData = MutableLiveData<Track>()

    /**
     * TrackDisplayActivity reads this as [track], the edit form as [getTrack]; the JVM name keeps
     * the two apart.
     */
    @get:JvmName("getTrackLiveData")
    val track: LiveData<Track> = trackData

    private val trackError = MutableLiveData("")

    /**
     * The query follows the track's user_id and starts when the first track is posted.
     */
    private val uinfo: LiveData<Uinfo?> = trackData.switchMap { uinfoDao.findByUidAsLiveData(it.user_id) }

    /**
     * A missing settings row reads as the defaults, so observers never get null here.
     */
    val appSettings: LiveData<AppSettings> =
        appSettingsDao.getAsLiveData().map { it ?: AppSettings.default() }

    /**
     * It stays unset for a track not recorded here, which also leaves generateFile with no
     * segments.
     */
    val trackMovebis = MutableLiveData<List<de.cyface.persistence.model.Track>>()
    val displayTime: LiveData<Long?> = trackData.map { it.route_time }
    val distanceManualCalculation = MutableLiveData<Float?>()
    val displayAltitude = MutableLiveData<Double?>()
    val displayDuration = MutableLiveData<Long?>()
    val displayAverageSpeed = MutableLiveData<Float?>()

    init {
        // It runs on IO because the database and the recording are read. A missing track posts
        // nothing, so everything derived from trackData stays empty.
        viewModelScope.launch(Dispatchers.IO) {
            trackRepository.getTrack(trackLocalId)?.let { track ->
                trackData.postValue(track)
                loadRecording(track)
            }
        }
    }

    /**
     * The measurement id of a track recorded on this device, else null.
     */
    private fun localMeasurementId(track: Track): Long? = try {
        // The movebis id splits into a pair. The first part must be a local identifier, and the
        // second part is the measurement id. Any exception while splitting counts as not local.
        track.route_movebis_id?.let { splitDeviceMeasurementId(it) }
            ?.takeIf { MovebisServiceUtils.isLocalIdentifier(it.first) }?.second
    } catch (e: Exception) {
        null
    }

    private fun loadRecording(track: Track) {
        // Tracks from elsewhere skip the whole recording step, so the figure LiveData stay unset.
        val measurementId = localMeasurementId(track) ?: return
        val tracks = MovebisServiceUtils.loadTracks(measurementId)
        // The map frames the route, which needs at least one line.
        if (tracks.isNotEmpty()) {
            trackMovebis.postValue(tracks)
        }
        // The distances of all lines are summed and posted even when there are none, giving 0.
        val distance = tracks.sumOf { distanceFromTrack(it).toDouble() }.toFloat()
        // postValue is used because this runs on the IO dispatcher.
        distanceManualCalculation.postValue(distance)
        // The highest altitude over all points of all lines; null when there are no points.
        displayAltitude.postValue(tracks.flatMap { it.geoLocations }.maxOfOrNull { it.altitude })
        val duration = durationFromEvents(MovebisServiceUtils.loadEvents(measurementId))
        // Example: 3000 m over 600000 ms is 3000 / 600 = 5 m/s. A duration of 0 posts null instead
        // of dividing by zero.
        displayDuration.postValue(duration)
        // m/s
        displayAverageSpeed.postValue(if (duration > 0) distance / (duration / 1000f) else null)
    }

    /**
     * The same object as [track]: the edit form changes its fields in place.
     */
    @Suppress("UNCHECKED_CAST")
    fun getTrack(): LiveData<Track?> = trackData as LiveData<Track?>

    /**
     * The message of the last failed send, "" when there is none.
     */
    fun getTrackError(): LiveData<String> = trackError

    /**
     * The stored user info of the track's user.
     */
    fun getUinfo(): LiveData<Uinfo?> = uinfo

    /**
     * Flips the theme in the stored settings; appSettings then delivers the change.
     */
    fun flipMapTheme() {
        viewModelScope.launch { appSettingsDao.flipMapTheme() }
    }

    /**
     * Hands the GPX file of the recorded route to [callback] on the main thread, null when it
     * could not be made.
     */
    fun generateFile(callback: (File?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val file = try {
                // Each recorded line becomes one segment of lat, lon and timestamp points; with no
                // recording the use case gets an empty list.
                val segments = (trackMovebis.value ?: emptyList()).map { track ->
                    track.geoLocations.map { GpxPoint(it.lat, it.lon, it.timestamp) }
                }
                // The local id goes to the use case together with the segments.
                generateGpxFileUseCase(trackLocalId, segments)
            } catch (e: Exception) {
                SrLog.w(TAG, "GPX file failed: ${e.message}")
                null
            }
            withContext(Dispatchers.Main) {
                callback(file)
            }
        }
    }

    fun downloadFile(file: File) {
        // Failures are only logged, and the caller gets no signal.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                saveFileUseCase(file)
            } catch (e: Exception) {
                SrLog.w(TAG, "saving the file failed: ${e.message}")
            }
        }
    }

    /**
     * Stores the track locally, then calls [callback] on the main thread.
     */
    fun saveTrack(track: Track, callback: () -> Unit) {
        viewModelScope.launch {
            // The callback runs only after the save returns, and not at all if it throws.
            trackRepository.saveTrack(track)
            callback()
        }
    }

    /**
     * Sends the track to the kilometre book. On failure the track error holds the exception's
     * message and [callback] gets null; it is called on the main thread after the error is set.
     */
    fun sendTrack(activity: SrActivity, track: Track, callback: (AddEntryResponseDTO?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // The default "" means a successful send clears the previous error.
            var error = ""
            val dto = try {
                val token = getActiveSrAuthToken(
                    accountManager,
                    activity,
                    appSettingsDao.getOrDefault()
                )
                // A missing access token is passed on as an empty string; TrackService decides
                // what that yields.
                TrackService.sendTrack(activity.applicationContext, token.accessToken ?: "", track)
            } catch (e: Exception) {
                SrLog.w(TAG, "sending the track failed: ${e.message}")
                // The exception's message, or its string form when it has none, becomes the error
                // text.
                error = e.message ?: e.toString()
                null
            }
            withContext(Dispatchers.Main) {
                // Set on Main before the callback, so the callback already sees the current error.
                trackError.value = error
                callback(dto)
            }
        }
    }

    companion object {
        const val TAG = "TrackShowViewModel"
    }
}
