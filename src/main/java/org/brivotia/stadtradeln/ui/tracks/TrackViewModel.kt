/*
 * Saves a track through a repository built on the given DAO and reports the stored row's local id
 * back through a callback.
 */
package org.brivotia.stadtradeln.ui.tracks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.brivotia.stadtradeln.data.Track
import org.brivotia.stadtradeln.data.TrackDao
import org.brivotia.stadtradeln.data.repository.SrTrackRepositoryImpl

class TrackViewModel(trackDao: TrackDao) : ViewModel() {
    private val trackRepository = SrTrackRepositoryImpl(trackDao)

    /**
     * Stores the track and hands its local id to [callback] on the main thread.
     */
    fun saveTrack(track: Track, callback: (Long) -> Unit) {
        // The coroutine belongs to viewModelScope, so it is cancelled when the view model is
        // cleared, and the callback is then not called.
        viewModelScope.launch { callback(trackRepository.saveTrack(track)) }
    }
}
