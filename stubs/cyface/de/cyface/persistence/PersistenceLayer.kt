// Stands in for the de.cyface data-capturing library, which is not available: keeps measurements,
// their locations and lifecycle events in an SQLite database in the app's private storage.
package de.cyface.persistence

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.location.Location
import de.cyface.persistence.model.Event
import de.cyface.persistence.model.GeoLocation
import de.cyface.persistence.model.Measurement
import de.cyface.persistence.model.MeasurementStatus
import de.cyface.persistence.model.Track
import java.util.UUID

/**
 * Each start and each resume opens a new track, so locations are stored with the index of their
 * track (the number of start and resume events before them, minus one). Measurement ids start at 1.
 */
class PersistenceLayer<B>(context: Context, @Suppress("UNUSED_PARAMETER") persistenceBehaviour: B) {

    private val context = context.applicationContext
    private val helper = DatabaseHelper(this.context)

    fun newMeasurement(timestamp: Long): Long = helper.writableDatabase.insertOrThrow(MEASUREMENT, null, ContentValues().apply {
        put("status", MeasurementStatus.OPEN.name)
        put("distance", 0.0)
        put("timestamp", timestamp)
    })

    fun loadMeasurement(measurementId: Long): Measurement? =
        helper.readableDatabase.query(MEASUREMENT, arrayOf("distance", "timestamp"), "_id = ?", arrayOf(measurementId.toString()), null, null, null).use {
            if (it.moveToFirst()) Measurement(measurementId, it.getDouble(0), it.getLong(1)) else null
        }

    fun loadStatus(measurementId: Long): MeasurementStatus? =
        helper.readableDatabase.query(MEASUREMENT, arrayOf("status"), "_id = ?", arrayOf(measurementId.toString()), null, null, null).use {
            if (it.moveToFirst()) MeasurementStatus.valueOf(it.getString(0)) else null
        }

    fun setStatus(measurementId: Long, status: MeasurementStatus) {
        helper.writableDatabase.update(MEASUREMENT, ContentValues().apply { put("status", status.name) }, "_id = ?", arrayOf(measurementId.toString()))
    }

    /**
     * The open or paused measurement, or 0 when every measurement is finished.
     */
    fun loadCurrentMeasurementId(): Long =
        helper.readableDatabase.query(MEASUREMENT, arrayOf("_id"), "status != ?", arrayOf(MeasurementStatus.FINISHED.name), null, null, "_id DESC", "1").use {
            if (it.moveToFirst()) it.getLong(0) else 0L
        }

    fun logEvent(measurementId: Long, type: Event.EventType, timestamp: Long) {
        helper.writableDatabase.insertOrThrow(EVENT, null, ContentValues().apply {
            put("measurement_id", measurementId)
            put("type", type.name)
            put("timestamp", timestamp)
        })
    }

    fun loadEvents(measurementId: Long): List<Event> =
        helper.readableDatabase.query(EVENT, arrayOf("type", "timestamp"), "measurement_id = ?", arrayOf(measurementId.toString()), null, null, "_id").use {
            val events = mutableListOf<Event>()
            while (it.moveToNext()) events.add(Event(Event.EventType.valueOf(it.getString(0)), it.getLong(1)))
            events
        }

    /**
     * Stores the location in the current track and adds its distance from the track's previous
     * location to the measurement.
     */
    fun storeLocation(measurementId: Long, location: Location) {
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            val track = countTracks(db, measurementId) - 1
            val previous = db.query(LOCATION, arrayOf("lat", "lon"), "measurement_id = ? AND track = ?",
                arrayOf(measurementId.toString(), track.toString()), null, null, "_id DESC", "1").use {
                if (it.moveToFirst()) Location(location.provider).apply { latitude = it.getDouble(0); longitude = it.getDouble(1) } else null
            }
            db.insertOrThrow(LOCATION, null, ContentValues().apply {
                put("measurement_id", measurementId)
                put("track", track)
                put("lat", location.latitude)
                put("lon", location.longitude)
                put("altitude", location.altitude)
                put("timestamp", location.time)
                put("speed", location.speed.toDouble())
                put("accuracy", location.accuracy)
            })
            if (previous != null) {
                db.execSQL("UPDATE $MEASUREMENT SET distance = distance + ? WHERE _id = ?",
                    arrayOf<Any>(previous.distanceTo(location).toDouble(), measurementId))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun loadTracks(measurementId: Long): List<Track> {
        val db = helper.readableDatabase
        val tracks = List(countTracks(db, measurementId)) { Track() }
        db.query(LOCATION, arrayOf("track", "lat", "lon", "altitude", "timestamp", "speed", "accuracy"), "measurement_id = ?",
            arrayOf(measurementId.toString()), null, null, "_id").use {
            while (it.moveToNext()) {
                tracks.getOrNull(it.getInt(0))?.geoLocations?.add(
                    GeoLocation(it.getDouble(1), it.getDouble(2), it.getDouble(3), it.getLong(4), it.getDouble(5), it.getFloat(6))
                )
            }
        }
        return tracks
    }

    /**
     * Sums the time from each start or resume to the following pause or stop; a phase still
     * running counts up to now.
     */
    fun loadDuration(measurementId: Long): Long {
        var duration = 0L
        var runningSince: Long? = null
        loadEvents(measurementId).forEach { event ->
            when (event.type) {
                Event.EventType.LIFECYCLE_START, Event.EventType.LIFECYCLE_RESUME -> runningSince = event.timestamp
                Event.EventType.LIFECYCLE_PAUSE, Event.EventType.LIFECYCLE_STOP -> {
                    runningSince?.let { duration += event.timestamp - it }
                    runningSince = null
                }
            }
        }
        runningSince?.let { duration += System.currentTimeMillis() - it }
        return duration
    }

    /**
     * The identifier of this installation: a random UUID, created once and kept in the app's
     * preferences.
     */
    fun restoreOrCreateDeviceIdentifier(): String {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        return preferences.getString(DEVICE_IDENTIFIER, null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString(DEVICE_IDENTIFIER, it).apply()
        }
    }

    private fun countTracks(db: SQLiteDatabase, measurementId: Long): Int =
        db.rawQuery("SELECT COUNT(*) FROM $EVENT WHERE measurement_id = ? AND type IN (?, ?)",
            arrayOf(measurementId.toString(), Event.EventType.LIFECYCLE_START.name, Event.EventType.LIFECYCLE_RESUME.name)).use {
            it.moveToFirst()
            it.getInt(0)
        }

    private class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, "cyface.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE $MEASUREMENT (_id INTEGER PRIMARY KEY AUTOINCREMENT, status TEXT NOT NULL, distance REAL NOT NULL, timestamp INTEGER NOT NULL)")
            db.execSQL("CREATE TABLE $EVENT (_id INTEGER PRIMARY KEY AUTOINCREMENT, measurement_id INTEGER NOT NULL, type TEXT NOT NULL, timestamp INTEGER NOT NULL)")
            db.execSQL("CREATE TABLE $LOCATION (_id INTEGER PRIMARY KEY AUTOINCREMENT, measurement_id INTEGER NOT NULL, track INTEGER NOT NULL, " +
                    "lat REAL NOT NULL, lon REAL NOT NULL, altitude REAL NOT NULL, timestamp INTEGER NOT NULL, speed REAL NOT NULL, accuracy REAL NOT NULL)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    private companion object {
        const val MEASUREMENT = "measurement"
        const val EVENT = "event"
        const val LOCATION = "location"
        const val PREFERENCES = "de.cyface"
        const val DEVICE_IDENTIFIER = "device_identifier"
    }
}
