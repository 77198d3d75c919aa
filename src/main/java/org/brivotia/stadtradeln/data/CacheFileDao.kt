/*
 * Room access to cached-file rows: get finds a track's entry or returns null, and insert adds an
 * entry or replaces the track's existing one.
 */
package org.brivotia.stadtradeln.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CacheFileDao {
    @Query("SELECT * FROM cache_files WHERE trackId = :trackId")
    suspend fun get(trackId: Long): CacheFile?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(cacheFile: CacheFile)
}
