/*
 * Publishes the tracks of one measurement from a persistence layer to observers. Both setters and
 * onActive go through load, which reads the tracks synchronously on the calling thread.
 */
package org.brivotia.stadtradeln.movebis

import androidx.lifecycle.LiveData
import de.cyface.persistence.DefaultPersistenceBehaviour
import de.cyface.persistence.PersistenceLayer
import de.cyface.persistence.model.Track

/**
 * Holds the tracks of one measurement, one per start or resume; an id of 0 empties the list, and
 * nothing loads until a layer is set.
 */
class TrackLiveData(pl: PersistenceLayer<DefaultPersistenceBehaviour>?) : LiveData<List<Track>>() {

    companion object {
        const val TAG = "movebis:TrackLiveData"
    }

    var measurementId: Long = 0L
        set(v) {
            field = v
            load()
        }

    /**
     * Assigned at construction without running the setter, so nothing loads until an id or layer
     * is set.
     */
    var persistenceLayer: PersistenceLayer<DefaultPersistenceBehaviour>? = pl
        set(pp) {
            field = pp
            load()
        }


    override fun onActive() {
        super.onActive()
        if (measurementId != 0L) load()
    }

    /**
     * setValue requires the main thread, so this and both setters must be called on it.
     */
    fun load() {
        val mid = measurementId
        if (mid == 0L) {
            // Emits an empty list only when something was shown: a value still null stays null,
            // and setting 0 twice emits once.
            if (!value.isNullOrEmpty()) setValue(listOf())
            return
        }
        persistenceLayer?.let {
            setValue(it.loadTracks(mid))
        }
    }

}
