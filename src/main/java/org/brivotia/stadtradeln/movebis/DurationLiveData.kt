/*
 * Publishes the duration of one measurement, loaded from the persistence layer. Setting the
 * measurement id or the layer reloads at once, and each activation reloads again. An id of 0 means
 * no measurement, so nothing is loaded.
 */
package org.brivotia.stadtradeln.movebis

import androidx.lifecycle.LiveData
import de.cyface.persistence.DefaultPersistenceBehaviour
import de.cyface.persistence.PersistenceLayer

class DurationLiveData(pl: PersistenceLayer<DefaultPersistenceBehaviour>?) : LiveData<Long>() {

    companion object {
        const val TAG = "movebis:DurationLiveData"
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
     * Reloading here picks up time recorded while no observer was active.
     */
    override fun onActive() {
        super.onActive()
        if (measurementId != 0L) load()
    }

    fun load() {
        val mid = measurementId
        if (mid != 0L) {
            persistenceLayer?.let {
                // setValue must run on the main thread, so load and both setters need to be called
                // there.
                setValue(it.loadDuration(mid))
            }
        }
    }

}
