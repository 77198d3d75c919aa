/*
 * Holds one cycling route as a mutable record and builds, compares and merges such records. The
 * Builder starts from a default Track, and every setter ignores null, so a chain of calls changes
 * only the fields given a value. fromMeasurement fills distance, Movebis id and time from a
 * recorded measurement. DiffCallback lets a RecyclerView list tell moved rows from changed ones.
 * The companion merges local and remote lists by entry_id, preferring each remote field unless it
 * holds its default.
 */
package org.brivotia.stadtradeln.data

import androidx.recyclerview.widget.DiffUtil

import de.cyface.persistence.model.Measurement

import java.text.ParseException
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import org.brivotia.stadtradeln.movebis.MovebisServiceUtils
import org.brivotia.stadtradeln.ui.calendarFromMillisecondTimestamp
import org.brivotia.stadtradeln.ui.parseRouteDate
import org.brivotia.stadtradeln.ui.parseRouteTime

data class Track(
    var local_id: Long,
    var entry_id: Int?,
    var route_movebis_id: String?,
    var entry_date: Calendar,
    var route_time: Long,
    var route_distance: Float,
    var route_comment: String,
    var route_persons: Int,
    var user_id: Int,
    var route_tracks: Int
) {

    class Builder {
        /**
         * The builder changes this single instance in place, and build returns it as is, so
         * setters called after build also alter a Track already handed out.
         */
        private val inner = Track(
            local_id = 0L,
            entry_id = null,
            route_movebis_id = null,
            entry_date = Calendar.getInstance(),
            route_time = 0L,
            route_distance = 0.0f,
            route_comment = "",
            route_persons = 1,
            user_id = 0,
            route_tracks = 1
        )

        /**
         * Ignoring null is what lets merge call a setter twice per field: first with the local
         * value, then with a remote value that takeUnless has turned into null when it is a
         * default.
         */
        fun setLocalId(input: Long?) = this.also {
            if (input != null) {
                inner.local_id = input
            }
        }

        fun setEntryId(input: Int?) = this.also {
            if (input != null) {
                inner.entry_id = input
            }
        }

        fun setTracksNumber(input: Int?) = this.also {
            if (input != null) {
                inner.route_tracks = input
            }
        }

        fun setRouteMovebisId(input: String?) = this.also {
            if (input != null) {
                inner.route_movebis_id = input
            }
        }

        fun setEntryDate(input: Calendar?) = this.also {
            if (input != null) {
                inner.entry_date = input
            }
        }

        @Throws(ParseException::class)
        fun setEntryDate(input: String?) = this.also {
            if (input != null) {
                inner.entry_date = parseRouteDate(input)
            }
        }

        fun setRouteTime(input: Long?) = this.also {
            if (input != null) {
                inner.route_time = input
            }
        }

        /**
         * When parseRouteTime gives null, route_time keeps its earlier value, as if the input were
         * null.
         */
        fun setRouteTime(input: String?) = this.also {
            if (input != null) {
                parseRouteTime(input)?.let { inner.route_time = it }
            }
        }

        fun setRouteTime(input: Date?) = this.also {
            if (input != null) {
                inner.route_time = input.time
            }
        }

        /**
         * Stores epoch milliseconds, the same as the Date overload, so any time zone on the
         * Calendar is dropped.
         */
        fun setRouteTime(input: Calendar?) = this.also {
            if (input != null) {
                inner.route_time = input.timeInMillis
            }
        }

        fun setRouteDistance(input: Float?) = this.also {
            if (input != null) {
                inner.route_distance = input
            }
        }

        /**
         * The value is narrowed to Float, so digits beyond Float precision are lost.
         */
        fun setRouteDistance(input: Double?) = this.also {
            if (input != null) {
                inner.route_distance = input.toFloat()
            }
        }

        fun setUserId(input: Int?) = this.also {
            if (input != null) {
                inner.user_id = input
            }
        }

        fun setRouteComment(input: String?) = this.also {
            if (input != null) {
                inner.route_comment = input
            }
        }

        fun setRoutePersons(input: Int?) = this.also {
            if (input != null) {
                inner.route_persons = input
            }
        }

        fun fromMeasurement(measurement: Measurement) = this.also {
            setRouteDistance(measurement.distance)
            setRouteMovebisId(MovebisServiceUtils.formatDeviceMeasurementId(measurement.identifier))

            val timestamp = measurement.timestamp
            val utc = TimeZone.getTimeZone("UTC")
            val calendar = calendarFromMillisecondTimestamp(timestamp, utc)
            // Shift the UTC timestamp into the device's local time zone
            calendar.timeInMillis += TimeZone.getDefault().getOffset(calendar.timeInMillis)
            // After the shift the stored millis encode local wall-clock time, not the true
            // instant: with an offset of +2 h, timestamp 0 becomes 7200000. entry_date keeps this
            // same Calendar object, and route_time gets its millis.
            calendar.timeZone = TimeZone.getDefault()
            setEntryDate(calendar)
            setRouteTime(calendar)
        }

        /**
         * Returns the inner object itself, not a copy.
         */
        fun build() = inner
    }

    /**
     * Rows count as the same item when local_id matches; contents count as equal only when all ten
     * fields match, and Calendar equality also compares time zone and other settings besides the
     * millis.
     */
    object DiffCallback : DiffUtil.ItemCallback<Track>() {
        override fun areItemsTheSame(oldItem: Track, newItem: Track): Boolean {
            return oldItem.local_id == newItem.local_id
        }

        override fun areContentsTheSame(oldItem: Track, newItem: Track): Boolean {
            return oldItem.local_id == newItem.local_id
                    &&
                    oldItem.entry_id == newItem.entry_id
                    &&
                    oldItem.route_tracks == newItem.route_tracks
                    &&
                    oldItem.route_movebis_id == newItem.route_movebis_id
                    &&
                    oldItem.entry_date == newItem.entry_date
                    &&
                    oldItem.route_time == newItem.route_time
                    &&
                    oldItem.route_distance == newItem.route_distance
                    &&
                    oldItem.route_comment == newItem.route_comment
                    &&
                    oldItem.route_persons == newItem.route_persons
                    &&
                    oldItem.user_id == newItem.user_id
        }
    }

    companion object {
        /**
         * Each local track takes the first remaining remote track with an equal entry_id,
         * including two null ids. Removing that match keeps any remote track from being used
         * twice. Unmatched remote tracks go after the locals in their original order. Example:
         * local ids [1, 2] and remote [2, 3] give [1, merge of both 2s, 3].
         */
        fun merge(localList: List<Track>, remoteList: List<Track>): List<Track> {
            val localTracks: MutableList<Track> = localList.toMutableList()
            val remoteTracks: MutableList<Track> = remoteList.toMutableList()

            val merged = localTracks.map { track ->
                val remoteTrack = remoteTracks.firstOrNull { remoteTrack ->
                    remoteTrack.entry_id == track.entry_id
                }

                if (remoteTrack != null) {
                    remoteTracks.remove(remoteTrack)
                    merge(track, remoteTrack)
                } else {
                    track
                }
            }.toMutableList()

            merged.addAll(remoteTracks)

            return merged
        }

        /**
         * Each field is set from local first and then from remote, so a non-default remote value
         * wins, and zero, empty, null or epoch-0 remote values keep the local one. Example: local
         * distance 5.2 with remote 0 gives 5.2, and with remote 7.0 gives 7.0.
         */
        fun merge(local: Track, remote: Track): Track = Builder()
            .setLocalId(local.local_id)
            .setLocalId(remote.local_id.takeUnless { it == 0L })
            .setTracksNumber(local.route_tracks)
            .setTracksNumber(remote.route_tracks.takeUnless { it == 0 })
            .setEntryId(local.entry_id)
            .setEntryId(remote.entry_id.takeUnless { it == 0 })
            .setUserId(local.user_id)
            .setUserId(remote.user_id.takeUnless { it == 0 })
            .setEntryDate(local.entry_date)
            .setEntryDate(remote.entry_date.takeUnless { it.timeInMillis == 0L })
            .setRouteComment(local.route_comment)
            .setRouteComment(remote.route_comment.takeIf { it.isNotEmpty() })
            .setRouteTime(local.route_time)
            .setRouteTime(remote.route_time.takeUnless { it == 0L })
            .setRouteDistance(local.route_distance)
            .setRouteDistance(remote.route_distance.takeUnless { it == 0F })
            .setRoutePersons(local.route_persons)
            .setRoutePersons(remote.route_persons.takeUnless { it == 0 })
            .setRouteMovebisId(local.route_movebis_id)
            .setRouteMovebisId(remote.route_movebis_id.takeUnless { it.isNullOrEmpty() })
            .build()
    }
}
