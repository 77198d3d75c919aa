/*
 * Builds TrackViewModel instances with the given TrackDao for a ViewModelProvider. A request for
 * any other class throws IllegalArgumentException.
 */
package org.brivotia.stadtradeln.ui.tracks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.brivotia.stadtradeln.data.TrackDao

class TrackViewModelFactory(val trackDao: TrackDao) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype of TrackViewModel.
        if (modelClass.isAssignableFrom(TrackViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return TrackViewModel(
                trackDao
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
