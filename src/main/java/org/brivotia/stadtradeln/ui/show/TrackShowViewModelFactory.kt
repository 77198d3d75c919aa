/*
 * Builds the track view screen's view model for a ViewModelProvider, passing on the track's local
 * id, the account manager, the three DAOs and the two file use cases it was given.
 */
package org.brivotia.stadtradeln.ui.show

import android.accounts.AccountManager
import android.content.res.Resources
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.brivotia.stadtradeln.data.AppSettingsDao
import org.brivotia.stadtradeln.data.TrackDao
import org.brivotia.stadtradeln.data.UinfoDao
import org.brivotia.stadtradeln.domain.usecases.GenerateGpxFileUseCase
import org.brivotia.stadtradeln.domain.usecases.SaveFileUseCase

class TrackShowViewModelFactory(
    private val trackLocalId: Long,
    private val accountManager: AccountManager,
    private val uinfoDao: UinfoDao,
    private val appSettingsDao: AppSettingsDao,
    private val trackDao: TrackDao,
    @Suppress("UNUSED_PARAMETER") resources: Resources,
    private val generateGpxFileUseCase: GenerateGpxFileUseCase,
    private val saveFileUseCase: SaveFileUseCase
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is true when the requested class is TrackShowViewModel or one of its
        // supertypes. Only such a request gets an instance, which makes the cast below sound, and
        // every call builds a fresh one.
        if (modelClass.isAssignableFrom(TrackShowViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return TrackShowViewModel(
                trackLocalId,
                accountManager,
                uinfoDao,
                appSettingsDao,
                trackDao,
                generateGpxFileUseCase,
                saveFileUseCase
            ) as T
        }
        // Any other requested class ends here with an exception.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
