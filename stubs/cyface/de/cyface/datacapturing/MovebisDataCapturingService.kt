// Stands in for the de.cyface data-capturing library, which is not available: records the GPS
// provider's locations into a PersistenceLayer while capturing runs, and hands UI location updates on.
package de.cyface.datacapturing

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import de.cyface.persistence.DefaultPersistenceBehaviour
import de.cyface.persistence.PersistenceLayer
import de.cyface.persistence.model.Event
import de.cyface.persistence.model.MeasurementStatus
import de.cyface.synchronization.MovebisAuthenticator

/**
 * Must be used on the main thread; location updates arrive on the main looper. A measurement left
 * open by an earlier process is captured on from construction.
 */
class MovebisDataCapturingService(
    context: Context,
    private val persistenceLayer: PersistenceLayer<DefaultPersistenceBehaviour>,
    private val uiListener: (Location) -> Unit
) {

    private val context = context.applicationContext
    private val locationManager = this.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var capturingMeasurementId = 0L
    private var uiUpdatesRunning = false

    /** One listener for both, so a location is stored before the UI hears of it. */
    private val locationListener = LocationListener { location ->
        if (capturingMeasurementId != 0L) persistenceLayer.storeLocation(capturingMeasurementId, location)
        if (uiUpdatesRunning) uiListener(location)
    }

    init {
        val open = persistenceLayer.loadCurrentMeasurementId()
        if (open != 0L && persistenceLayer.loadStatus(open) == MeasurementStatus.OPEN) capture(open)
    }

    /** The open or paused measurement, 0 when none. */
    val currentMeasurementId: Long
        get() = persistenceLayer.loadCurrentMeasurementId()

    /** The status of the current measurement, FINISHED when none is open or paused. */
    val status: MeasurementStatus
        get() = currentMeasurementId.let { if (it == 0L) MeasurementStatus.FINISHED else persistenceLayer.loadStatus(it)!! }

    /**
     * Starts a new measurement, or returns the open or paused one unchanged.
     */
    fun start(): Long {
        currentMeasurementId.let { if (it != 0L) return it }
        val now = System.currentTimeMillis()
        val id = persistenceLayer.newMeasurement(now)
        persistenceLayer.logEvent(id, Event.EventType.LIFECYCLE_START, now)
        capture(id)
        return id
    }

    /** Returns false when no measurement is running. */
    fun pause(): Boolean {
        if (status != MeasurementStatus.OPEN) return false
        val id = currentMeasurementId
        stopCapturing()
        persistenceLayer.setStatus(id, MeasurementStatus.PAUSED)
        persistenceLayer.logEvent(id, Event.EventType.LIFECYCLE_PAUSE, System.currentTimeMillis())
        return true
    }

    /** Opens a new track in the paused measurement; returns the resume time, or null when none is paused. */
    fun resume(): Long? {
        if (status != MeasurementStatus.PAUSED) return null
        val id = currentMeasurementId
        val now = System.currentTimeMillis()
        persistenceLayer.setStatus(id, MeasurementStatus.OPEN)
        persistenceLayer.logEvent(id, Event.EventType.LIFECYCLE_RESUME, now)
        capture(id)
        return now
    }

    /** Finishes the open or paused measurement and returns its id, 0 when there was none. */
    fun stop(): Long {
        val id = currentMeasurementId
        if (id == 0L) return 0L
        stopCapturing()
        persistenceLayer.setStatus(id, MeasurementStatus.FINISHED)
        persistenceLayer.logEvent(id, Event.EventType.LIFECYCLE_STOP, System.currentTimeMillis())
        return id
    }

    fun startUILocationUpdates() {
        uiUpdatesRunning = true
        updateRequest()
    }

    fun stopUILocationUpdates() {
        uiUpdatesRunning = false
        updateRequest()
    }

    /**
     * Keeps one account of type "de.cyface" for the user, holding the token.
     */
    fun registerJWTAuthToken(username: String, token: String) {
        val accountManager = AccountManager.get(context)
        accountManager.getAccountsByType(MovebisAuthenticator.ACCOUNT_TYPE).filter { it.name != username }
            .forEach { accountManager.removeAccountExplicitly(it) }
        val account = Account(username, MovebisAuthenticator.ACCOUNT_TYPE)
        accountManager.addAccountExplicitly(account, null, null)
        accountManager.setAuthToken(account, MovebisAuthenticator.AUTH_TOKEN_TYPE, token)
    }

    /**
     * Stops all location updates; the measurement keeps its status, so a new service captures on.
     */
    fun shutdown() {
        capturingMeasurementId = 0L
        stopUILocationUpdates()
    }

    private fun capture(measurementId: Long) {
        capturingMeasurementId = measurementId
        updateRequest()
    }

    private fun stopCapturing() {
        capturingMeasurementId = 0L
        updateRequest()
    }

    /** Asks the GPS provider for every location while capturing or UI updates run, else for none. */
    private fun updateRequest() {
        if (capturingMeasurementId != 0L || uiUpdatesRunning) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, locationListener, Looper.getMainLooper())
        } else {
            locationManager.removeUpdates(locationListener)
        }
    }
}
