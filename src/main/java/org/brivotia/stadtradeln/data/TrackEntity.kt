/*
 * Maps a track table row to and from Track by copying all ten fields in constructor order.
 */
package org.brivotia.stadtradeln.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import java.util.Calendar

/**
 * The stored form of a Track. A local_id of 0 makes the insert generate a new id.
 */
@Entity(tableName = "track")
@TypeConverters(Converters::class)
data class TrackEntity(
    @PrimaryKey(autoGenerate = true) var local_id: Long,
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
    /**
     * Copies each field in order, so a local_id of 0 stays 0 and still asks the next insert for a
     * new id.
     */
    fun toTrack(): Track = Track(
        local_id, entry_id, route_movebis_id, entry_date, route_time, route_distance,
        route_comment, route_persons, user_id, route_tracks
    )

    companion object {
        // with(track) lets the arguments read Track's fields by name; adding a column means
        // updating this list and toTrack together.
        fun fromTrack(track: Track): TrackEntity = with(track) {
            TrackEntity(
                local_id, entry_id, route_movebis_id, entry_date, route_time, route_distance,
                route_comment, route_persons, user_id, route_tracks
            )
        }
    }
}
