/*
 * Room entity for the settings row. It holds the splash and data-protection flags, when login was
 * dismissed, the server target, the last fstate and city, the map theme and hasB2s.
 */
package org.brivotia.stadtradeln.data

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import java.util.Calendar
import org.brivotia.stadtradeln.net.SrApiRepository

/**
 * A single row (id 0) that is replaced on every write. The enums are stored by name.
 */
@Entity(tableName = "appsettings")
@TypeConverters(Converters::class)
data class AppSettings(
    @PrimaryKey var id: Int = 0,
    var dismissedSplash: Boolean = false,
    var disabledSplash: Boolean = false,
    var acceptedDataprotection: Boolean = false,
    var dismissedLogin: Calendar = Calendar.getInstance().apply { timeInMillis = 0L },
    var targetInstance: SrApiRepository.Target? = SrApiRepository.Target.valueOfFlavour(),
    var lastFstate: String? = null,
    var mapTheme: MapTheme = MapTheme.DARK,
    var lastCityId: Int? = null,
    var hasB2s: Boolean = false
) {
    enum class MapTheme(val value: String) {
        LIGHT("light"),
        DARK("dark")
    }

    companion object {
        /**
         * Builds a new instance on every call, so callers may change it freely. dismissedLogin
         * starts at epoch 0 and targetInstance at Target.valueOfFlavour().
         */
        fun default(): AppSettings = AppSettings()
    }
}
