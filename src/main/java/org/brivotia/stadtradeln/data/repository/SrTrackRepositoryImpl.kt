/*
 * Maps between the Track objects the app works with and the TrackEntity rows of TrackDao, and
 * reads, saves and deletes tracks by their local id.
 */
package org.brivotia.stadtradeln.data.repository

import org.brivotia.stadtradeln.data.Track
import org.brivotia.stadtradeln.data.TrackDao
import org.brivotia.stadtradeln.data.TrackEntity

/**
 * The locally stored tracks, as Track objects.
 */
class SrTrackRepositoryImpl(private val trackDao: TrackDao) {

    /**
     * Gives null when no track has this local id.
     */
    suspend fun getTrack(localId: Long): Track? = trackDao.get(localId)?.toTrack()

    suspend fun getTracks(userId: Int): List<Track> = trackDao.getAll(userId).map { it.toTrack() }

    /**
     * Inserts the track, or replaces the stored one with the same local id, and returns the local
     * id. A local id of 0 gets a new one; the track object itself is not changed.
     */
    suspend fun saveTrack(track: Track): Long = trackDao.insert(TrackEntity.fromTrack(track))

    suspend fun deleteTrack(localId: Long) = trackDao.delete(localId)
}
