/*
 * Sends locally recorded tracks to the kilometre book, edits and deletes their entries there, and
 * merges the book's entries back into the local database. The entry id links a local track to its
 * book entry; null means it has not been sent yet. Each call opens its own database through
 * withTracks and closes it at the end. sync and sendTrack hold sendLock; deleteTrack and
 * getEntries run without it.
 */
package org.brivotia.stadtradeln.data.service

import android.content.Context
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.brivotia.stadtradeln.SrActivity
import org.brivotia.stadtradeln.SrLog
import org.brivotia.stadtradeln.data.SrDatabase
import org.brivotia.stadtradeln.data.Track
import org.brivotia.stadtradeln.data.dto.AddEntryResponseDTO
import org.brivotia.stadtradeln.data.repository.SrTrackRepositoryImpl
import org.brivotia.stadtradeln.net.KmbookRepository
import org.brivotia.stadtradeln.net.SrApiRepository

/**
 * Keeps the local tracks and the user's kilometre book in step.
 */
object TrackService {
    private const val TAG = "TRACK_SERVICE"

    /**
     * Held while tracks are sent, so a sync and a send never both add the same track.
     */
    private val sendLock = Mutex()

    /**
     * A new repository for every call: KmbookRepository keeps one stored request builder.
     */
    private fun kmbook(context: Context, token: String) =
        KmbookRepository(SrApiRepository.Target.valueOfFlavour(), context.resources).apply {
            accessToken = token
        }

    /**
     * Opens a fresh database for block and closes it afterwards, also when block throws, so block
     * must finish all its DAO calls before it returns.
     */
    private suspend fun <T> withTracks(context: Context, block: suspend (SrTrackRepositoryImpl) -> T): T {
        val database = SrDatabase.createSrDatabase(context.applicationContext)
        try {
            return block(SrTrackRepositoryImpl(database.trackDao()))
        } finally {
            database.close()
        }
    }

    /**
     * Adds each local track of the user that has no entry id yet to the book, then merges the
     * local tracks with the book's entries, stores the merged tracks (entries new to this device
     * get a local id) and returns them. A local track whose entry is gone from the book is kept
     * as it is.
     */
    suspend fun sync(context: Context, accessToken: String, userId: Int): List<Track> =
        sendLock.withLock {
            // Unsent tracks go first, so their entries are already in the book when it is read. An
            // addEntry answer without an entry id leaves the track unsent until the next sync.
            withTracks(context) { repository ->
                repository.getTracks(userId).filter { it.entry_id == null }.forEach { track ->
                    kmbook(context, accessToken).addEntry(track).entryId?.let {
                        track.entry_id = it
                        repository.saveTrack(track)
                    }
                }
                // The local tracks are read again after the uploads, so the new entry ids take
                // part in the merge.
                val merged = Track.merge(
                    repository.getTracks(userId),
                    getEntries(context, accessToken, userId)
                )
                // Saving every merged track gives entries new to this device a local id and writes
                // that id back into each object before the list is returned.
                merged.onEach { it.local_id = repository.saveTrack(it) }
            }
        }

    /**
     * Runs [sync] in the background, also after the activity is finished; a failure is only logged.
     */
    fun triggerSync(activity: SrActivity, accessToken: String?, userId: Int) {
        // Without a token nothing is sent and no sync runs.
        if (accessToken.isNullOrEmpty()) {
            return
        }
        val context = activity.applicationContext
        // NonCancellable keeps the sync running when the lifecycle scope is cancelled; only the
        // application context is captured, not the activity.
        activity.lifecycleScope.launch(Dispatchers.IO + NonCancellable) {
            try {
                sync(context, accessToken, userId)
            } catch (e: Exception) {
                SrLog.w(TAG, "sync failed: ${e.message}")
            }
        }
    }

    /**
     * Adds the track to the book when it has no entry id, else edits its entry, and stores the
     * entry id with the track (in the object and locally).
     */
    suspend fun sendTrack(context: Context, accessToken: String, track: Track): AddEntryResponseDTO =
        sendLock.withLock {
            withTracks(context) { repository ->
                if (track.entry_id == null) {
                    // A sync may have added this track since the caller read it.
                    track.entry_id = repository.getTrack(track.local_id)?.entry_id
                }
                val dto = if (track.entry_id == null) {
                    kmbook(context, accessToken).addEntry(track)
                } else {
                    kmbook(context, accessToken).editEntry(track)
                }
                // An answer without an entry id keeps the id the track already had.
                dto.entryId?.let { track.entry_id = it }
                // Saving returns the local id, which is a new one for a track with local id 0.
                track.local_id = repository.saveTrack(track)
                dto
            }
        }

    /**
     * Deletes the track's entry from the book (when it has one) and then the local track. Gives
     * false, and keeps the local track, when the book could not be reached.
     */
    suspend fun deleteTrack(context: Context, accessToken: String, track: Track): Boolean {
        val entryId = track.entry_id
        // An entry id of 0 or below counts as no entry, so only the local track is deleted.
        if (entryId != null && entryId > 0) {
            kmbook(context, accessToken).deleteEntry(track) ?: return false
        }
        withTracks(context) { it.deleteTrack(track.local_id) }
        return true
    }

    /**
     * The entries of the user's kilometre book as tracks of that user.
     */
    suspend fun getEntries(context: Context, accessToken: String, userId: Int): List<Track> =
        kmbook(context, accessToken).getEntries(userId).entries.onEach { it.user_id = userId }
}
