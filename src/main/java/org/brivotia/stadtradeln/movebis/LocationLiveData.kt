/*
 * Holds the latest location as LiveData and also serves it through Mapbox's LocationEngine
 * interface. Every location passed to setValue reaches the observers first and then each
 * registered LocationListener. When the first observer becomes active, startUILocationUpdates is
 * posted to the main thread on the current service; when the last one leaves,
 * stopUILocationUpdates is posted. Registering a new consumer also posts a start. getLastLocation
 * answers from the value held at that moment.
 */
package org.brivotia.stadtradeln.movebis

import android.app.PendingIntent
import android.location.Location
import android.location.LocationListener
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import com.mapbox.mapboxsdk.location.engine.LocationEngine
import com.mapbox.mapboxsdk.location.engine.LocationEngineCallback
import com.mapbox.mapboxsdk.location.engine.LocationEngineRequest
import com.mapbox.mapboxsdk.location.engine.LocationEngineResult
import de.cyface.datacapturing.MovebisDataCapturingService

class LocationLiveData(dcs: MovebisDataCapturingService?) : LiveData<Location>(), LocationEngine {

    var dataCapturingService: MovebisDataCapturingService? = dcs
        set(v) {
            field = v
            // Only while observed; otherwise onActive starts the updates later. The posted block
            // reads the property when it runs, so a later reassignment wins.
            if (hasActiveObservers()) {
                Handler(Looper.getMainLooper()).post {
                    dataCapturingService?.startUILocationUpdates()
                }
            }
        }

    private val locationConsumers: MutableSet<LocationListener> = mutableSetOf()

    /**
     * The flag is stored only after the re-emit, so observers and consumers notified during it
     * still read the old value.
     */
    var fix: Boolean = false
        set(va) {
            // Re-emit the current location to observers and consumers
            value?.let {
                setValue(it)
            }
            field = va
        }

    override fun onActive() {
        super.onActive()
        Handler(Looper.getMainLooper()).post {
            dataCapturingService?.startUILocationUpdates()
        }
    }

    /**
     * Consumers do not keep updates running; the service is stopped even if some are still
     * registered.
     */
    override fun onInactive() {
        super.onInactive()
        Handler(Looper.getMainLooper()).post {
            dataCapturingService?.stopUILocationUpdates()
        }
    }

    /**
     * A duplicate registration is ignored and posts nothing.
     */
    fun registerLocationConsumer(locationConsumer: LocationListener) {
        if (!locationConsumers.contains(locationConsumer)) {
            locationConsumers.add(locationConsumer)
            Handler(Looper.getMainLooper()).post {
                dataCapturingService?.startUILocationUpdates()
            }
        }
    }

    /**
     * Removing a consumer never stops the service's updates; only onInactive does.
     */
    fun unRegisterLocationConsumer(locationConsumer: LocationListener) {
        if (locationConsumers.contains(locationConsumer)) {
            locationConsumers.remove(locationConsumer)
        }
    }

    /**
     * Public so that code outside the class can publish locations. The consumer set is copied
     * first, so a consumer may unregister itself inside onLocationChanged. A null value reaches
     * observers but no consumer.
     */
    public override fun setValue(value: Location?) {
        super.setValue(value)
        value?.let { loc ->
            locationConsumers.toList().forEach { it.onLocationChanged(loc) }
        }
    }

    /**
     * Fails with an exception until a first location has been set.
     */
    override fun getLastLocation(callback: LocationEngineCallback<LocationEngineResult>) {
        value?.let {
            callback.onSuccess(LocationEngineResult.create(value))
        } ?: run {
            callback.onFailure(Exception("no location yet"))
        }
    }

    override fun requestLocationUpdates(
        request: LocationEngineRequest,
        callback: LocationEngineCallback<LocationEngineResult>,
        looper: Looper?
    ) {
        callback.onSuccess(LocationEngineResult.create(value))
        TODO("Not yet implemented")
    }

    override fun requestLocationUpdates(request: LocationEngineRequest, pendingIntent: PendingIntent?) {
        TODO("Not yet implemented")
    }

    override fun removeLocationUpdates(callback: LocationEngineCallback<LocationEngineResult>) {
        TODO("Not yet implemented")
    }

    override fun removeLocationUpdates(pendingIntent: PendingIntent?) {
        TODO("Not yet implemented")
    }
}
