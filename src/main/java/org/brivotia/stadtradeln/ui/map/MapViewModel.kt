/*
 * Holds the map screen's state: the camera point, the live recording's track, events, duration and
 * distance, the radar reports around the camera, and geocoding results. The recording comes from
 * MovebisServiceUtils. init attaches forever-observers to the current measurement id and the
 * location, and onCleared removes them. A location update reloads the track and, while the state
 * is CENTER_ON_LOCATION, moves cameraLocation, which drives the radar fetch that initGeocachingMap
 * sets up. Geocoding answers go out through shared flows, while saving and sending a track report
 * back through callbacks.
 */
package org.brivotia.stadtradeln.ui.map

import android.accounts.AccountManager
import android.content.res.Resources
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.mapbox.geojson.Point
import de.cyface.persistence.model.Track
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.brivotia.stadtradeln.SrActivity
import org.brivotia.stadtradeln.SrLog
import org.brivotia.stadtradeln.auth.getActiveSrAuthToken
import org.brivotia.stadtradeln.data.AppSettings
import org.brivotia.stadtradeln.data.AppSettingsDao
import org.brivotia.stadtradeln.data.getOrDefault
import org.brivotia.stadtradeln.data.RadarEntry
import org.brivotia.stadtradeln.data.TrackDao
import org.brivotia.stadtradeln.data.dto.AddEntryResponseDTO
import org.brivotia.stadtradeln.data.repository.SrTrackRepositoryImpl
import org.brivotia.stadtradeln.data.service.TrackService
import org.brivotia.stadtradeln.domain.model.GeocodeEvent
import org.brivotia.stadtradeln.domain.usecases.GetGeocodeLocationUseCase
import org.brivotia.stadtradeln.domain.usecases.GetReverseGeocodeUseCase
import org.brivotia.stadtradeln.movebis.EventsLiveData
import org.brivotia.stadtradeln.movebis.MovebisServiceUtils
import org.brivotia.stadtradeln.movebis.TrackLiveData
import org.brivotia.stadtradeln.movebis.distanceFromTrack
import org.brivotia.stadtradeln.movebis.durationFromEvents
import org.brivotia.stadtradeln.net.RadarRepository
import org.brivotia.stadtradeln.net.SrApiRepository
import org.brivotia.stadtradeln.radar.Transformations

class MapViewModel(
    private val appSettingsDao: AppSettingsDao,
    private val trackDao: TrackDao,
    private val accountManager: AccountManager,
    private val resources: Resources,
    private val getReverseGeocodeUseCase: GetReverseGeocodeUseCase,
    private val getGeocodeLocationUseCase: GetGeocodeLocationUseCase
) : ViewModel() {

    /**
     * Kept observed while the view model lives, so its value is current for readers.
     */
    val appSettings: LiveData<AppSettings?> = appSettingsDao.getAsLiveData()

    /**
     * The point at the centre of the map: set while the map is dragged, and follows the location
     * while the map is centred on it.
     */
    val cameraLocation = MutableLiveData<Point>()
    /**
     * It starts in CENTER_ON_LOCATION, so the first location fix moves the camera.
     */
    val mapLocationState = MutableLiveData(MapFragment.MapLocationStates.CENTER_ON_LOCATION)

    val radarActive = MutableLiveData(false)
    val radarEntries = MediatorLiveData<List<RadarEntry>>()
    /**
     * Entries are only added or replaced by id, never removed, so reports outside the current area
     * can still be looked up.
     */
    private val radarLookupById = mutableMapOf<Long, RadarEntry>()

    /**
     * Every radar entry received so far, by id.
     */
    val radarLookup: Map<Long, RadarEntry> = radarLookupById

    /**
     * Radius in metres of the radar reports fetched around the camera.
     */
    private val radarRadius = MutableLiveData(RADAR_RADIUS)
    /**
     * This guards against adding the source to radarEntries twice, since MediatorLiveData rejects
     * the same source with a second observer.
     */
    private var geocachingMapInitialized = false
    /**
     * Read for every radar fetch; setTarget replaces it for the fetches after.
     */
    private var target: SrApiRepository.Target = SrApiRepository.Target.valueOfFlavour()

    val location: LiveData<Location> = MovebisServiceUtils.locationLiveData
    val currentTrack = TrackLiveData(MovebisServiceUtils.persistenceLayer)
    val currentEvents = EventsLiveData(MovebisServiceUtils.persistenceLayer)
    val currentDuration: LiveData<Long> = currentEvents.map { durationFromEvents(it) }
    /**
     * The distances of all track pieces of the measurement are added, so an empty list gives 0.0.
     */
    val currentDistance: LiveData<Double?> =
        currentTrack.map<List<Track>, Double?> { tracks -> tracks.sumOf { distanceFromTrack(it).toDouble() } }

    /**
     * extraBufferCapacity 1 lets one event wait for a slow collector instead of suspending emit;
     * with no collector at all, emitted events are dropped.
     */
    private val reverseGeocodeFlow = MutableSharedFlow<GeocodeEvent>(extraBufferCapacity = 1)
    val reverseGeocodeEvent: SharedFlow<GeocodeEvent> = reverseGeocodeFlow
    private val geocodeLocationFlow = MutableSharedFlow<GeocodeEvent>(extraBufferCapacity = 1)
    val geocodeLocationEvent: SharedFlow<GeocodeEvent> = geocodeLocationFlow

    /**
     * It does nothing, and exists only so that observeForever keeps appSettings active.
     */
    private val appSettingsObserver = Observer<AppSettings?> {}

    /**
     * The id is set again whenever the service is created, so the layer is taken along here.
     */
    private val measurementIdObserver = Observer<Long> { id ->
        currentTrack.persistenceLayer = MovebisServiceUtils.persistenceLayer
        currentEvents.persistenceLayer = MovebisServiceUtils.persistenceLayer
        // The layers are set before the ids, so a new id is never read through the old layer.
        currentTrack.measurementId = id
        currentEvents.measurementId = id
    }

    private val locationObserver = Observer<Location?> { location ->
        currentTrack.load()
        // Without a fix, or in any other map state, the camera stays where it is.
        if (location != null && mapLocationState.value == MapFragment.MapLocationStates.CENTER_ON_LOCATION) {
            // fromLngLat takes longitude first.
            cameraLocation.value = Point.fromLngLat(location.longitude, location.latitude)
        }
    }

    init {
        appSettings.observeForever(appSettingsObserver)
        MovebisServiceUtils.currentMeasurementId.observeForever(measurementIdObserver)
        location.observeForever(locationObserver)
    }

    /**
     * Forever observers would otherwise stay on the service's LiveData after the view model is
     * gone.
     */
    override fun onCleared() {
        appSettings.removeObserver(appSettingsObserver)
        MovebisServiceUtils.currentMeasurementId.removeObserver(measurementIdObserver)
        location.removeObserver(locationObserver)
        super.onCleared()
    }

    fun setTarget(target: SrApiRepository.Target) {
        this.target = target
    }

    /**
     * Builds the source of radarEntries on the first call: the reports around the camera, cached
     * per grid cell, handed on only while the radar is active. Each later call fetches again for
     * the current camera, so the entries show when the radar is switched on.
     */
    @Suppress("UNUSED_PARAMETER")
    fun initGeocachingMap(activity: SrActivity) {
        if (geocachingMapInitialized) {
            // Setting the same value still dispatches a change, which starts the new fetch.
            radarRadius.value = radarRadius.value
            return
        }
        geocachingMapInitialized = true
        val entries = Transformations.geocachingMap(
            viewModelScope,
            cameraLocation,
            radarRadius,
            { point, radius -> fetchRadarEntries(point, radius) },
            { entries ->
                entries.forEach { radarLookupById[it.id] = it }
                entries
            }
        )
        radarEntries.addSource(entries) {
            // Drawing adds markers, so the same list is not handed on twice in a row.
            if (radarActive.value == true && it != radarEntries.value) radarEntries.value = it
        }
    }

    /**
     * Fetches every page of reports around the point; nothing while the radar is off.
     */
    private suspend fun fetchRadarEntries(point: Point, radius: Float): List<RadarEntry> {
        // The flag is checked when the fetch runs, so nothing is requested while the radar is off.
        if (radarActive.value != true) return listOf()
        // A new repository per fetch picks up the current target.
        val repository = RadarRepository(target, resources)
        val entries = mutableListOf<RadarEntry>()
        // Pages count from 0, and the loop runs until page reaches the totalPages of the latest
        // reply. For example, totalPages 3 fetches pages 0, 1 and 2, and totalPages 0 still
        // fetches page 0 once.
        var page = 0
        do {
            val messages = repository.getMessagesByLatLng(point.latitude(), point.longitude(), radius, page)
            entries.addAll(messages.entries)
            page++
        } while (page < messages.totalPages)
        return entries
    }

    fun reverseGeocode(lon: Double, lat: Double) {
        viewModelScope.launch {
            // The arguments are passed by name, so the use case receives lat and lon the right way
            // round.
            reverseGeocodeFlow.emit(getReverseGeocodeUseCase(lat = lat, lon = lon))
        }
    }

    fun autoCompleteSearch(query: String, lon: Double, lat: Double) {
        viewModelScope.launch {
            geocodeLocationFlow.emit(getGeocodeLocationUseCase(query, lat = lat, lon = lon))
        }
    }

    /**
     * Stores the track and hands its local id to the callback on the main thread.
     */
    fun saveTrack(track: org.brivotia.stadtradeln.data.Track, callback: (Long) -> Unit) {
        // A fresh repository over the same DAO; the callback runs on the main thread once
        // saveTrack returns.
        viewModelScope.launch { callback(SrTrackRepositoryImpl(trackDao).saveTrack(track)) }
    }

    /**
     * Sends the track to the kilometre book. The callback gets the answer on the main thread, or
     * null when there is no token or the sending fails.
     */
    fun sendTrack(
        activity: SrActivity,
        track: org.brivotia.stadtradeln.data.Track,
        callback: (AddEntryResponseDTO?) -> Unit
    ) {
        // The token lookup and the send run on IO; only the callback moves to Main.
        viewModelScope.launch(Dispatchers.IO) {
            val response = try {
                val settings = appSettingsDao.getOrDefault()
                // Without an access token nothing is sent and the callback gets null.
                getActiveSrAuthToken(accountManager, activity, settings).accessToken?.let { token ->
                    TrackService.sendTrack(activity.applicationContext, token, track)
                }
            } catch (e: Exception) {
                SrLog.e(TAG, "sendTrack failed: ${e.message}")
                null
            }
            withContext(Dispatchers.Main) { callback(response) }
        }
    }

    companion object {
        const val TAG = "MapViewModel"
        /**
         * 2000 metres is the radius of the radar fetches.
         */
        private const val RADAR_RADIUS = 2000f
    }
}
