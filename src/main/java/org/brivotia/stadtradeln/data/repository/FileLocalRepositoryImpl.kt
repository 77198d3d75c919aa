/*
 * Stores track files in the app's cache directory and keeps a CacheFileDao row that links each
 * track id to its file path. It also copies files into the app-specific Downloads folder. All file
 * and database work runs on the IO dispatcher.
 */
package org.brivotia.stadtradeln.data.repository

import android.content.Context
import android.os.Environment
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.brivotia.stadtradeln.data.CacheFile
import org.brivotia.stadtradeln.data.CacheFileDao
import org.brivotia.stadtradeln.domain.repository.FileLocalRepository

class FileLocalRepositoryImpl(
    private val cacheDao: CacheFileDao,
    private val context: Context
) : FileLocalRepository {

    override suspend fun getCachedFile(trackId: Long): File? = withContext(Dispatchers.IO) {
        // A row whose file no longer exists gives null; the row itself is left in place.
        cacheDao.get(trackId)?.let { File(it.localPath) }?.takeIf { it.exists() }
    }

    override suspend fun cacheFile(trackId: Long, fileName: String, content: String): File =
        withContext(Dispatchers.IO) {
            val file = File(context.cacheDir, fileName)
            file.writeText(content)
            cacheDao.insert(CacheFile(trackId, fileName, file.absolutePath))
            file
        }

    override suspend fun saveToDownloads(file: File): File = withContext(Dispatchers.IO) {
        val downloads = checkNotNull(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)) {
            "no external storage"
        }
        // A file of the same name is overwritten; the copy is returned, not the source.
        file.copyTo(File(downloads, file.name), overwrite = true)
    }
}
