/*
 * Groups a user's tracks into display weeks and lets a RecyclerView diff lists of them.
 * buildFromTrackList turns each track's entry date into a UTC epoch day and assigns it a WeekKey.
 * That key is either a seven-day slice counted from the campaign's first day or the Monday-based
 * ISO week around the day. It then builds one TrackWeek per key, with start and end calendars at
 * local midnight.
 */
package org.brivotia.stadtradeln.data

import androidx.recyclerview.widget.DiffUtil
import java.util.Calendar
import java.util.TimeZone
import org.brivotia.stadtradeln.ui.calendarFromMillisecondTimestamp

/**
 * The tracks of one week. A campaign week counts from the campaign start (week 1 starts on the
 * campaign's first day); a week outside the campaign is the calendar week (Monday to Sunday) of
 * its tracks. weekNumber is the campaign week's number or else the calendar week's. start and end
 * are the first and last day, at midnight of the device's time zone.
 */
data class TrackWeek(
    val weekNumber: Int,
    val isCampaignWeek: Boolean,
    val start: Calendar,
    val end: Calendar,
    val tracks: List<Track>
) {
    /**
     * Summed distance of the week's tracks in metres.
     */
    val distance: Float
        get() = tracks.sumOf { it.route_distance.toDouble() }.toFloat()

    /**
     * The calendar week (ISO numbering) of the first day.
     */
    val calendarWeek: Int
        get() = isoCalendar(start.timeZone, start.timeInMillis).get(Calendar.WEEK_OF_YEAR)

    object DiffCallback : DiffUtil.ItemCallback<TrackWeek>() {
        // Identity is the week kind plus the start instant, so a campaign week and a calendar week
        // that start on the same day stay separate items.
        override fun areItemsTheSame(oldItem: TrackWeek, newItem: TrackWeek): Boolean {
            return oldItem.isCampaignWeek == newItem.isCampaignWeek &&
                    oldItem.start.timeInMillis == newItem.start.timeInMillis
        }

        override fun areContentsTheSame(oldItem: TrackWeek, newItem: TrackWeek): Boolean {
            // Data class equality covers the five constructor properties, tracks included, so any
            // changed track redraws the week; distance and calendarWeek take no part in it.
            return oldItem == newItem
        }
    }

    companion object {
        private const val DAY_MILLIS = 86400000L

        /**
         * Groups the tracks into weeks, newest week first, each week's tracks newest first. Only
         * weeks that hold a track are listed. A track's day is its entry date read in UTC, as
         * routeDateFormat shows it; the campaign days are read from the calendars' own fields.
         */
        fun buildFromTrackList(
            tracks: List<Track>,
            campaignStart: Calendar,
            campaignEnd: Calendar
        ): List<TrackWeek> {
            // The campaign bounds become the epoch days of their calendar dates, and the range
            // check below includes the whole last day.
            val firstDay = epochDayOfFields(campaignStart)
            val lastDay = epochDayOfFields(campaignEnd)

            // Tracks with equal WeekKeys share one week; each week's tracks then sort by day and
            // then by route_time modulo a day (90000000 ranks as 3600000), and weeks sort by
            // start, with the campaign week first on a tie.
            return tracks.groupBy { track ->
                val day = epochDayOfTrack(track)
                if (day in firstDay..lastDay) {
                    // A track 9 days after the first day gives 9 / 7 + 1 = week 2, which starts at
                    // firstDay + 7.
                    val number = ((day - firstDay) / 7 + 1).toInt()
                    val weekStart = firstDay + (number - 1) * 7L
                    // The last campaign week is cut at lastDay, so it may hold fewer than seven
                    // days.
                    WeekKey(true, number, weekStart, minOf(weekStart + 6, lastDay))
                } else {
                    // Uses midnight UTC of the track's day, so DAY_OF_WEEK and WEEK_OF_YEAR
                    // describe that date itself.
                    val calendar = isoCalendar(TimeZone.getTimeZone("UTC"), day * DAY_MILLIS)
                    // DAY_OF_WEEK counts Sunday as 1, so Monday gives 0 days back.
                    val weekStart = day - (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7
                    // A Wednesday has DAY_OF_WEEK 4, and (4 + 5) % 7 = 2 puts the week start two
                    // days earlier; a Sunday goes back 6.
                    WeekKey(false, calendar.get(Calendar.WEEK_OF_YEAR), weekStart, weekStart + 6)
                }
            }.map { (key, weekTracks) ->
                TrackWeek(
                    weekNumber = key.number,
                    isCampaignWeek = key.isCampaignWeek,
                    start = localCalendarOfDay(key.startDay),
                    end = localCalendarOfDay(key.endDay),
                    tracks = weekTracks.sortedWith(
                        compareByDescending<Track> { epochDayOfTrack(it) }
                            .thenByDescending { Math.floorMod(it.route_time, DAY_MILLIS) }
                    )
                )
            }.sortedWith(
                compareByDescending<TrackWeek> { it.start.timeInMillis }
                    .thenByDescending { it.isCampaignWeek }
            )
        }

        private data class WeekKey(
            val isCampaignWeek: Boolean,
            val number: Int,
            val startDay: Long,
            val endDay: Long
        )

        /**
         * Weeks from Monday, week 1 being the first with four days in the year.
         */
        private fun isoCalendar(zone: TimeZone, millis: Long): Calendar =
            Calendar.getInstance(zone).apply {
                /**
                 * With Monday-first weeks and a four-day minimum, a year that begins on a Friday
                 * puts its first three days in the previous year's last week.
                 */
                firstDayOfWeek = Calendar.MONDAY
                minimalDaysInFirstWeek = 4
                timeInMillis = millis
            }

        /**
         * floorDiv keeps instants before 1970 on the right day: -1 ms gives day -1, not 0.
         */
        private fun epochDayOfTrack(track: Track): Long =
            Math.floorDiv(track.entry_date.timeInMillis, DAY_MILLIS)

        private fun epochDayOfFields(calendar: Calendar): Long {
            // clear() drops the time fields, so the rebuilt UTC calendar is midnight of the source
            // calendar's own date, whatever zone that calendar uses.
            val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
                clear()
                set(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
                )
            }
            return Math.floorDiv(utc.timeInMillis, DAY_MILLIS)
        }

        private fun localCalendarOfDay(day: Long): Calendar {
            val utc = calendarFromMillisecondTimestamp(day * DAY_MILLIS)
            // clear() followed by set(year, month, day) on a calendar in the default zone gives
            // local midnight of the same calendar date.
            return Calendar.getInstance().apply {
                clear()
                set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH))
            }
        }
    }
}
