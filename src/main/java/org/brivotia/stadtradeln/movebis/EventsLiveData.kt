/*
 * Feeds observers the events of one measurement, read from a Cyface persistence layer. Setting
 * measurementId or persistenceLayer reloads at once, and onActive reloads when an observer starts;
 * every path goes through load.
 */
package org.brivotia.stadtradeln.movebis

import androidx.lifecycle.LiveData
import de.cyface.persistence.DefaultPersistenceBehaviour
import de.cyface.persistence.PersistenceLayer
import de.cyface.persistence.model.Event

/**
 * Holds the lifecycle events of one measurement; an id of 0 or a null layer means nothing is
 * loaded.
 */
class EventsLiveData(pl: PersistenceLayer<DefaultPersistenceBehaviour>?) : LiveData<List<Event>>() {

    companion object {
        const val TAG = "movebis:EventsLiveData"
    }

    var measurementId: Long = 0L
        set(v) {
            field = v
            load()
        }

    /**
     * The constructor value is assigned without running the setter, so creating the object loads
     * nothing.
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
        // Unlike TrackLiveData, an id of 0 leaves the previous list in place rather than clearing
        // it.
        if (mid != 0L) {
            persistenceLayer?.let {
                setValue(it.loadEvents(mid))
            }
        }
    }

    /**
     * Reloads once a second (MapFragment's tick), so a duration computed from the events up to
     * now grows while a measurement runs.
     */
    fun tick() = load()

}
