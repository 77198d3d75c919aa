package org.brivotia.stadtradeln.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A file generated for a track and kept in the cache directory; one per track.
 */
@Entity(tableName = "cache_files")
data class CacheFile(
    @PrimaryKey var trackId: Long,
    var fileName: String,
    var localPath: String
)
