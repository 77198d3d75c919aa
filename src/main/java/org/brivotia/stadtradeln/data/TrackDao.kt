/*
 * Declares the Room queries on the track table as suspending calls: list one user's tracks, and
 * fetch, write or delete one track by local_id.
 */
package org.brivotia.stadtradeln.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface TrackDao {
    @Query("SELECT * FROM track WHERE user_id = :userId ORDER BY entry_date DESC, route_time DESC")
    suspend fun getAll(userId: Int): List<TrackEntity>

    @Query("SELECT * FROM track WHERE local_id = :localId")
    suspend fun get(localId: Long): TrackEntity?

    /**
     * Replaces any row with the same local_id and returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(track: TrackEntity): Long

    /**
     * Deleting a local_id that has no row changes nothing and raises no error.
     */
    @Query("DELETE FROM track WHERE local_id = :localId")
    suspend fun delete(localId: Long)
}
