/*
 * Room access to the settings row, plus two extensions. getOrDefault falls back to new defaults
 * when the table is empty; flipMapTheme reads the theme, toggles it and writes the row back.
 */
package org.brivotia.stadtradeln.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AppSettingsDao {
    @Query("SELECT * FROM appsettings LIMIT 1")
    suspend fun get(): AppSettings?

    @Query("SELECT * FROM appsettings LIMIT 1")
    fun getAsLiveData(): LiveData<AppSettings?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(appSettings: AppSettings)
}

/**
 * The stored settings, or the default ones while none are stored.
 */
suspend fun AppSettingsDao.getOrDefault(): AppSettings = get() ?: AppSettings.default()

/**
 * Switches the stored map theme between light and dark.
 */
suspend fun AppSettingsDao.flipMapTheme() = insert(getOrDefault().apply {
    // On an empty table the default DARK is flipped, so the first call stores LIGHT with every
    // other field at its default.
    mapTheme = when (mapTheme) {
        AppSettings.MapTheme.LIGHT -> AppSettings.MapTheme.DARK
        AppSettings.MapTheme.DARK -> AppSettings.MapTheme.LIGHT
    }
})
