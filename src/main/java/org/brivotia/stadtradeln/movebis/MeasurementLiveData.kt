/*
 * Publishes one measurement loaded from the persistence layer. Setting the measurement id or the
 * layer reloads at once, and each activation reloads again. An id of 0 means no measurement, so
 * nothing is loaded.
 */
package org.brivotia.stadtradeln.movebis

import androidx.lifecycle.LiveData
import de.cyface.persistence.DefaultPersistenceBehaviour
import de.cyface.persistence.PersistenceLayer
import de.cyface.persistence.model.Measurement

class MeasurementLiveData(pl: PersistenceLayer<DefaultPersistenceBehaviour>?) : LiveData<Measurement>() {

    companion object {
        const val TAG = "movebis:MeasurementLiveData"
    }

    var measurementId: Long = 0L
        set(v) {
            field = v
            load()
        }

    var persistenceLayer: PersistenceLayer<DefaultPersistenceBehaviour>? = pl
        set(pp) {
            field = pp
            load()
        }


    /**
     * Reloading here picks up changes to the measurement made while no observer was active.
     */
    override fun onActive() {
        super.onActive()
        if (measurementId != 0L) load()
    }

    fun load() {
        val mid = measurementId
        if (mid != 0L) {
            persistenceLayer?.let {
                // Runs on the caller's thread, and setValue requires the main thread.
                setValue(it.loadMeasurement(mid))
            }
        }
    }

}
