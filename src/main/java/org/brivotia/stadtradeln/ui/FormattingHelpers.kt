package org.brivotia.stadtradeln.ui

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.pow
import org.brivotia.stadtradeln.SrLog

// used tag for log messages in this file
const val FORMATTING_TAG = "FORMATTING_PARSING"

// --- formatting functions for ui elements showing route data from storage
/**
 * returns a time difference in the format hrs:mins:secs
 */
fun routeDurationFormat(timestamp: Long): String {
    // Integer division drops the sub-second part: 3723500 ms becomes 3723 s, shown as "01:02:03".
    val totalSeconds = timestamp / 1000

    val hours = totalSeconds / 3600
    var secondsLeft = totalSeconds - (hours * 3600)

    val minutes = secondsLeft / 60
    secondsLeft -= minutes * 60

    // Hours are left out when zero, so 307 s shows as "05:07".
    return if (hours == 0L) {
        "%02d:%02d".format(minutes, secondsLeft)
    } else {
        "%02d:%02d:%02d".format(hours, minutes, secondsLeft)
    }
}


/**
 * transforms a given millisecond timestamp into a human readable time string
 */
fun routeTimeFormat(timestamp: Long, tz: TimeZone = TimeZone.getDefault()): String {
    val calendar = calendarFromMillisecondTimestamp(timestamp, tz)
    return SimpleDateFormat("HH:mm", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }.format(calendar.time)
}

/**
 * transforms a given millisecond timestamp into a human readable time string
 */
fun routeTimeApiFormat(timestamp: Long, tz: TimeZone = TimeZone.getDefault()): String {
    val calendar = calendarFromMillisecondTimestamp(timestamp, tz)
    return SimpleDateFormat("HH:mm", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }.format(calendar.time)
}

/**
 * transforms a given distance of float into a human readable string
 */
fun routeDistanceFormat(distance: Float, forceKm: Boolean = false): Pair<String, String> {
    // Below 1000 m the value is shown in whole metres unless forceKm is set. 1500 gives "1.5" km,
    // with the decimal sign of the default locale.
    return if (distance < 1000 && !forceKm) {
        String.format(Locale.getDefault(), "%.0f", distance) to "m"
    } else {
        String.format(Locale.getDefault(), "%.1f", distance / 1000) to "km"
    }
}

/**
 * transforms a given date into a human readable date string
 */
fun routeDateFormat(date: Calendar): String {

    val calendar = calendarFromMillisecondTimestamp(date.timeInMillis, TimeZone.getTimeZone("UTC"))

    return SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }.format(calendar.time)
}

/**
 * transforms a given date into a human readable date string
 */
fun routeDateApiFormat(date: Calendar): String {

    val calendar = calendarFromMillisecondTimestamp(date.timeInMillis, TimeZone.getTimeZone("UTC"))

    return SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }.format(calendar.time)
}

/**
 * transforms a given speed into a human readable string
 */
fun routeSpeedFormat(speed: Float): String {
    return "%.1f km/h".format(speed)
}

/**
 * transforms a given speed into a human readable string (signed)
 */
fun routeSpeedFormatSigned(speed: Float): String {
    return "\u00f8 %.1f km/h".format(speed)
}

/**
 * transforms a given weekly co2 emissions into a human readable string
 */
fun weekCo2Format(co2: Float): String {
    // The value is divided by 1000 before it is labelled kg: 2500 gives "2.5 kg CO₂".
    return "%.1f kg CO\u2082".format(co2 / 1000.0f)
}

/**
 * transforms a given week into a human readable string
 */
fun weekDateFormat(start: Calendar, end: Calendar): String {
    // The start date has no year and the end date has a two-digit year.
    val startString = SimpleDateFormat("dd.MM", Locale.getDefault()).format(start.time)
    val endString = SimpleDateFormat("dd.MM.yy", Locale.getDefault()).format(end.time)

    return "$startString - $endString"
}

// --- functions to parse ui input into ints and longs for db storage

/**
 * parses a given time string into a time in milliseconds (used for manual route entries)
 */
fun parseRouteTime(string: String): Long? {
    return try {
        val parts = string.split(':')

        var millis = 0L
        parts.forEachIndexed { i, s ->
            try {
                // Each part is weighted by 60 to the power of its distance from the end: "1:30:15"
                // gives 3600 + 1800 + 15 = 5415.
                millis += (60.0.pow(parts.size - 1 - i)).toLong() * s.toLong()
            } catch (nfe: NumberFormatException) {
                SrLog.v(FORMATTING_TAG, nfe.message ?: "")
                // forEachIndexed is inline, so this returns null from parseRouteTime itself. An
                // empty string fails here, because "" cannot be parsed as a Long.
                return null
            }
        }

        // Two parts are read as hours:minutes, so they shift by one more factor of 60: "1:30"
        // gives 90 × 60 = 5400 s. A single part counts as seconds.
        if (parts.size == 2) {
            millis *= 60
        }

        millis *= 1000

        millis
    } catch (nfe: NumberFormatException) {
        SrLog.v(FORMATTING_TAG, nfe.message ?: "")
        null
    }
}

/**
 * parses a given yyyy-MM-dd date string into a calendar
 */
@Throws(ParseException::class)
fun parseRouteDate(string: String): Calendar {
    val instance = Calendar.getInstance().also { it.clear() }
    SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }.parse(string)?.let {
        instance.time = it
    } ?: throw IllegalArgumentException("not a valid entry_date string representation")
    return instance
}

/**
 * parses a given date string into a date (used for manual route entries)
 */
fun parseHumanRouteDate(string: String): Calendar? {
    return try {
        SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.parse(string)?.let {
            Calendar.getInstance().also { calendar ->
                calendar.clear()
                calendar.time = it
            }
        }
    } catch (pe: ParseException) {
        SrLog.v(FORMATTING_TAG, pe.message ?: "")
        null
    }
}

/**
 * parses a given distance string into a distance in meters (used for manual route entries)
 */
fun parseRouteDistance(string: String): Float {
    return try {
        NumberFormat.getNumberInstance(Locale.US).apply {
            maximumFractionDigits = 2
        }.parse(string.replace(',', '.')).toFloat()
    } catch (e: Exception) {
        0.0f
    }
}

// --- helpers for handling timestamps

/**
 * returns the current time in hh:mm:ss format
 *
 * useful for displaying current location update interval
 */
fun getCurrentTime(): String {
    // This uses the default locale and default time zone.
    val sdf = SimpleDateFormat("HH:mm:ss")
    return sdf.format(Date())
}

/**
 * returns a calendar from a given millisecond unix timestamp
 */
fun calendarFromMillisecondTimestamp(ts: Long, tz: TimeZone = TimeZone.getTimeZone("UTC")): Calendar {
    val cal = Calendar.getInstance(tz)
    cal.timeInMillis = ts
    return cal
}

/**
 * returns a calendar from a given unix timestamp in seconds
 */
fun calendarFromUnixTimestamp(ts: Long): Calendar {
    val cal = Calendar.getInstance()
    cal.clear()
    // Seconds are scaled to milliseconds: 1 becomes 1000.
    cal.timeInMillis = ts * 1000
    return cal
}

/**
 * returns a calendar from a given unix timestamp in seconds
 */
fun calendarFromUnixTimestamp(ts: Int) = calendarFromUnixTimestamp(ts.toLong())


// syntactic sugar for editable text fields

inline fun EditText.afterTextChanged(crossinline afterTextChanged: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            afterTextChanged.invoke(editable.toString())
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    })
}
