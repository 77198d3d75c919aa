/*
 * Exposes the stored app settings as LiveData read straight from the DAO; the type is nullable, so
 * observers must handle a missing row.
 */
package org.brivotia.stadtradeln.ui.startup

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import org.brivotia.stadtradeln.data.AppSettings
import org.brivotia.stadtradeln.data.AppSettingsDao

class StartupActivityViewModel(appSettingsDao: AppSettingsDao) : ViewModel() {
    val appSettings: LiveData<AppSettings?> = appSettingsDao.getAsLiveData()
}
