package org.brivotia.stadtradeln.domain.repository

import java.io.File

/**
 * Files that the app makes for a track: kept in its cache, and copied out for the user.
 */
interface FileLocalRepository {
    /**
     * The file cached for the track, or null when none is recorded or it is gone from the cache.
     */
    suspend fun getCachedFile(trackId: Long): File?

    /**
     * Writes [content] to [fileName] in the cache directory and records it for the track.
     */
    suspend fun cacheFile(trackId: Long, fileName: String, content: String): File

    /**
     * Copies the file into the app's Downloads directory, replacing a file of the same name.
     */
    suspend fun saveToDownloads(file: File): File
}
