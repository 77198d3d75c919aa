/*
 * Lets Room store Calendar fields in INTEGER columns: toTimestamp keeps only the instant,
 * fromTimestamp builds a Calendar from it, and both pass null through unchanged.
 */
package org.brivotia.stadtradeln.data

import androidx.room.TypeConverter
import java.util.Calendar
import java.util.TimeZone
import org.brivotia.stadtradeln.ui.calendarFromMillisecondTimestamp

/**
 * Calendars are stored as epoch milliseconds and read back in the device's time zone.
 */
object Converters {
    @TypeConverter
    fun toTimestamp(calendar: Calendar?): Long? = calendar?.timeInMillis

    @TypeConverter
    fun fromTimestamp(value: Long?): Calendar? =
        value?.let { calendarFromMillisecondTimestamp(it, TimeZone.getDefault()) }
}
