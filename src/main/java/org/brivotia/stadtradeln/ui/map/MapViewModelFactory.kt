/*
 * Builds MapViewModel instances from the data access objects, account manager, resources and
 * geocoding use cases passed to its constructor, and rejects every other requested class.
 */
package org.brivotia.stadtradeln.ui.map

import android.accounts.AccountManager
import android.content.res.Resources
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.brivotia.stadtradeln.data.AppSettingsDao
import org.brivotia.stadtradeln.data.TrackDao
import org.brivotia.stadtradeln.domain.usecases.GetGeocodeLocationUseCase
import org.brivotia.stadtradeln.domain.usecases.GetReverseGeocodeUseCase

class MapViewModelFactory(private val appSettingsDao: AppSettingsDao,
                                  private val trackDao: TrackDao,
                                  private val accountManager: AccountManager,
                                  private val resources: Resources,
                                  private val getGeocodeLocationUseCase: GetGeocodeLocationUseCase,
                                  private val getReverseGeocodeUseCase: GetReverseGeocodeUseCase
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The check passes when modelClass is MapViewModel or any supertype of it, so asking for
        // ViewModel::class.java also yields a MapViewModel.
        if (modelClass.isAssignableFrom(MapViewModel::class.java)) {
            // Each call constructs a new instance that shares the same injected dependencies; the
            // unchecked cast relies on the check above.
            return MapViewModel(appSettingsDao, trackDao, accountManager, resources, getReverseGeocodeUseCase, getGeocodeLocationUseCase) as T
        }
        // A class unrelated to MapViewModel, or a subclass of it, ends up here.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
