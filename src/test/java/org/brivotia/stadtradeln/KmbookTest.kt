/*
 * UI and rule tests for the kilometre book. The UI tests cover the track list by weeks, the edit
 * form, swipe deletion and sync against the test server: they log in, wait for the sync that login
 * starts, then drive MainActivity's tracks tab or TrackDisplayActivity and read what the views
 * show. The rule tests cover what those screens rest on: merging local and remote tracks, building
 * weeks, parsing and formatting values, reading responses, and the limit filter. Helpers turn the
 * nested week and track lists into text, so one assertion can compare a whole screen.
 */
package org.brivotia.stadtradeln

import android.app.Activity
import android.content.DialogInterface
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import java.util.concurrent.TimeUnit
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.brivotia.stadtradeln.auth.SrPreferences
import org.brivotia.stadtradeln.data.Track
import org.brivotia.stadtradeln.data.TrackEntity
import org.brivotia.stadtradeln.data.TrackWeek
import org.brivotia.stadtradeln.data.dto.AddEntryResponseDTO
import org.brivotia.stadtradeln.data.dto.AddEntryResponseDTO.Achievement
import org.brivotia.stadtradeln.data.dto.KmbookResponseDTO
import org.brivotia.stadtradeln.data.service.TrackService
import org.brivotia.stadtradeln.databinding.FragmentTrackListBinding
import org.brivotia.stadtradeln.databinding.TrackEditFragmentBinding
import org.brivotia.stadtradeln.ui.award.AwardsDialogFragment
import org.brivotia.stadtradeln.ui.parseRouteDistance
import org.brivotia.stadtradeln.ui.parseRouteTime
import org.brivotia.stadtradeln.ui.routeDateFormat
import org.brivotia.stadtradeln.ui.routeDistanceFormat
import org.brivotia.stadtradeln.ui.routeDurationFormat
import org.brivotia.stadtradeln.ui.show.TrackEditFragment
import org.brivotia.stadtradeln.ui.weekDateFormat
import org.brivotia.stadtradeln.ui.tracks.TrackFragment
import org.brivotia.stadtradeln.ui.tracks.TrackRecyclerViewAdapter
import org.brivotia.stadtradeln.ui.tracks.TrackWeekRecyclerViewAdapter
import org.brivotia.stadtradeln.util.text.EditTextLimitFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * A tall screen lets every week and track row be laid out; holders returns only holders that
 * exist, so rows off screen would be missing.
 */
@Config(qualifiers = "h1500dp")
class KmbookTest : AppTest() {

    /**
     * Distances are given in km and stored in metres, so the default 3 km becomes 3000. Every
     * track gets the time 17:05.
     */
    private fun track(userId: Int, entryId: Int?, date: String, km: Float = 3f, comment: String = "") =
        Track.Builder().setUserId(userId).setEntryId(entryId).setEntryDate(date).setRouteTime("17:05")
            .setRouteDistance(km * 1000).setRouteComment(comment).build()

    /**
     * Returns the new row's local id.
     */
    private fun store(track: Track) = db { trackDao().insert(TrackEntity.fromTrack(track)) }

    private fun stored(localId: Long) = db { trackDao().get(localId) }

    /** Logs in and waits for the sync that the login starts. */
    private fun loginSynced(user: String) =
        login(user).also { waitFor { it.lifecycleScope.coroutineContext.job.children.none() } }

    /** No refresh, sync or delete of the page's view model is running. */
    private fun MainActivity.settled() = mainActivityViewModel.viewModelScope.coroutineContext.job.children.none()

    /**
     * Also returns the controller, so tests can pause and resume the activity to start a refresh.
     */
    private fun tracksPage(): Pair<ActivityController<MainActivity>, TrackFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Setting the selected item runs the navigation listener, as a tap would.
        main.get().binding.bottomNav.selectedItemId = R.id.tracks
        var fragment: TrackFragment? = null
        waitFor {
            // Only a fragment with a view counts, and the page must also be settled, so the list
            // shows the finished refresh.
            fragment = main.get().supportFragmentManager.fragments.filterIsInstance<TrackFragment>()
                .firstOrNull { it.view != null }
            fragment != null && main.get().settled()
        }
        return main to fragment!!
    }

    /**
     * Holders for positions without a laid-out view come back null and are dropped.
     */
    private fun holders(list: RecyclerView) =
        (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it) }

    /**
     * Week holders come first, then the track holders of each week's nested list, in screen order.
     */
    private fun rows(fragment: TrackFragment) = holders(FragmentTrackListBinding.bind(fragment.requireView()).list)
        .flatMap { holders((it as TrackWeekRecyclerViewAdapter.ViewHolder).binding.weekTracksList) }
        .map { it as TrackRecyclerViewAdapter.ViewHolder }

    /** Each week as "number dates" with its rows as "day date time distance unit icon". */
    private fun shown(fragment: TrackFragment) = holders(FragmentTrackListBinding.bind(fragment.requireView()).list).map {
        val week = (it as TrackWeekRecyclerViewAdapter.ViewHolder).binding
        "${week.includeTrackingWeek.weekNumber.text} ${week.includeTrackingWeek.weekDate.text}" to
            holders(week.weekTracksList).map { holder ->
                with(holder as TrackRecyclerViewAdapter.ViewHolder) {
                    // createdFromResId names the drawable resource the icon was loaded from; "?"
                    // marks any other icon.
                    val icon = when (shadowOf(syncIcon.drawable).createdFromResId) {
                        R.drawable.ic_track_synced -> "synced"
                        R.drawable.ic_track_sync_pending -> "pending"
                        R.drawable.ic_track_sync_skipped -> "skipped"
                        else -> "?"
                    }
                    "${day.text} ${date.text} ${time.text} ${distanceText.text} ${distanceUnit.text} $icon"
                }
            }
    }

    private fun editForm(localId: Long): Pair<TrackDisplayActivity, TrackEditFragmentBinding> =
        editForm(Robolectric.buildActivity(TrackDisplayActivity::class.java,
            TrackDisplayActivity.createIntent(app, localId)).setup().get())

    private fun editForm(display: TrackDisplayActivity): Pair<TrackDisplayActivity, TrackEditFragmentBinding> {
        // Both waits are needed: first for the edit fragment's view, then for the stored track to
        // be loaded into the form, which shows as a filled distance field.
        waitFor { display.supportFragmentManager.findFragmentById(R.id.container)?.view != null }
        val fragment = display.supportFragmentManager.findFragmentById(R.id.container) as TrackEditFragment
        val form = TrackEditFragmentBinding.bind(fragment.requireView())
        waitFor { form.routeDistanceInput.text.isNotEmpty() }
        return display to form
    }

    /** Swipes the row away as a finger does and confirms the dialog that this opens. */
    private fun swipeAndDelete(row: View) {
        // Remembered so that the assertion below proves a new dialog opened.
        val earlier = ShadowAlertDialog.getLatestAlertDialog()
        val list = row.parent as RecyclerView
        val y = row.top + row.height / 2f
        val down = SystemClock.uptimeMillis()
        // Each event is followed by 50 ms of main looper time, so ItemTouchHelper sees a rightward
        // drag from 5 px to the right edge spread over time and counts it as a swipe.
        listOf(MotionEvent.ACTION_DOWN to 5f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_MOVE to 150f,
            MotionEvent.ACTION_MOVE to list.width - 5f, MotionEvent.ACTION_UP to list.width - 5f).forEach { (action, x) ->
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0))
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        }
        // Lets the swipe animation end, so that onSwiped runs and the delete dialog opens.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertNotSame(earlier, dialog)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun trackListShowsCampaignWeeksWithSyncState() {
        loginSynced("anna")
        // A track with entry id -1 gets the skipped icon. At 0.4 km it is below 1000 m, so it
        // shows as "400 m".
        store(track(1001, -1, "2026-12-31", 0.4f))
        val (main, fragment) = tracksPage()
        // The page reads user info only when the tracks change: they are shown again once it is there.
        waitFor { fragment.activityViewModel.uinfo.value != null }
        main.pause().resume()
        waitFor { main.get().settled() && rows(fragment).size == 3 }
        // Newest week first, and newest ride first within each week; the two synced rows come from
        // the book, and the third row is the stored track.
        assertEquals(listOf(
            "35 25.12 - 31.12.26" to listOf("Thu 31.12.2026 17:05 400 m skipped"),
            "33 11.12 - 17.12.26" to listOf("Mon 14.12.2026 00:30 8.2 km synced", "Sun 13.12.2026 00:45 12.5 km synced")
        ), shown(fragment))
        assertEquals(View.GONE, FragmentTrackListBinding.bind(fragment.requireView()).tvEmptyTrackList.visibility)

        // The book no longer knows the session: a new ride stays pending.
        store(track(1001, null, "2026-12-30"))
        server.reset()
        // Resuming starts a refresh and a sync; the sync fails, so the new track gets no entry id.
        main.pause().resume()
        waitFor { main.get().settled() && rows(fragment).size == 4 }
        // It sorts after the later ride of the same week, so it is the second row of the first
        // week.
        assertEquals("Wed 30.12.2026 17:05 3.0 km pending", shown(fragment)[0].second[1])
    }

    @Test
    fun editingClosedHidesCreateButtonAndEmptyListSaysSo() {
        loginSynced("carla")
        val (_, fragment) = tracksPage()
        // Both values must have arrived before the visibilities below reflect this user.
        waitFor { fragment.activityViewModel.uinfo.value != null && fragment.activityViewModel.allTracks.value != null }
        val page = FragmentTrackListBinding.bind(fragment.requireView())
        // This user has editing closed and no entries, so there is no create button, and the
        // empty-list text replaces the list.
        assertEquals(View.GONE, page.createEntryButton.visibility)
        assertEquals(View.VISIBLE, page.tvEmptyTrackList.visibility)
        assertEquals(View.GONE, page.list.visibility)
    }

    @Test
    fun newEntryIsEditedSentAndItsAwardsShowInTheList() {
        loginSynced("anna")
        val (main, fragment) = tracksPage()
        val page = FragmentTrackListBinding.bind(fragment.requireView())
        waitFor { page.createEntryButton.visibility == View.VISIBLE }
        page.createEntryButton.performClick()
        var started: IntentForResult? = null
        waitFor {
            // Polls the started activities, dropping any that is not TrackDisplayActivity, until
            // the start made by the create button appears.
            started = shadowOf(main.get()).nextStartedActivityForResult
                ?.takeIf { it.intent.component?.className == TrackDisplayActivity::class.java.name }
            started != null
        }

        val (display, form) = editForm(Robolectric.buildActivity(TrackDisplayActivity::class.java, started!!.intent).setup().get())
        form.routeDateInput.setText("15.12.2026")
        form.routeDistanceInput.setText("5")
        form.saveButton.performClick()
        waitFor { display.isFinishing }
        // The book's two entries plus the new one.
        assertEquals(3, server.entryCount(1001))
        assertEquals(Activity.RESULT_OK, shadowOf(display).resultCode)
        val awards = shadowOf(display).resultIntent.getStringArrayExtra(TrackDisplayActivity.AWARDS)!!.toList()
        // The server's answer to the new entry names these two achievements, and they come back in
        // the result intent.
        assertEquals(listOf("KM25", "STREAK3"), awards)

        // Hands the result to MainActivity as the framework would, and MainActivity then shows the
        // awards dialog.
        shadowOf(main.get()).receiveResult(started!!.intent, shadowOf(display).resultCode, shadowOf(display).resultIntent)
        waitFor { main.get().supportFragmentManager.findFragmentByTag("AwardsDialogFragment") is AwardsDialogFragment }
    }

    @Test
    fun editFormFillsLimitsAndSavesAsAddThenEdit() {
        loginSynced("bernd")
        // A track without an entry id, with two persons and route_tracks 2, for a user whose
        // account has two persons.
        val localId = store(track(1002, null, "2026-06-02", 12.5f, "Schulweg").apply { route_tracks = 2; route_persons = 2 })
        var (display, form) = editForm(localId)
        // The spinner becomes visible only after loading, so it is awaited before its position is
        // read.
        waitFor { form.numPersonsSpin.visibility == View.VISIBLE }
        assertEquals(listOf("02.06.2026", "17:05", "12.5", "2", "Schulweg"), listOf(form.routeDateInput, form.routeTimeInput,
            form.routeDistanceInput, form.tracksNumberInput, form.routeCommentInput).map { it.text.toString() })
        // Position 1 stands for the stored route_persons of 2.
        assertEquals(1, form.numPersonsSpin.selectedItemPosition)

        // Starting from "25", appending "3" would give 253 and is refused, "2" gives 252 and is
        // kept, and "0" would give 2520 and is refused.
        form.tracksNumberInput.setText("25")
        form.tracksNumberInput.text.append("3")
        form.tracksNumberInput.text.append("2")
        form.tracksNumberInput.text.append("0")
        assertEquals("252", form.tracksNumberInput.text.toString())
        // The distance field holds at most 300, so 350 is shown as 300 and stored as 300000 m.
        form.routeDistanceInput.setText("350")
        assertEquals("300", form.routeDistanceInput.text.toString())
        form.saveButton.performClick()
        waitFor { display.isFinishing }
        // The first save adds the entry and stores its new entry id locally.
        assertEquals(1, server.entryCount(1002))
        val entryId = stored(localId)!!.entry_id
        assertNotNull(entryId)
        assertEquals(300000f, stored(localId)!!.route_distance)

        editForm(localId).let { display = it.first; form = it.second }
        form.routeCommentInput.setText("Schulweg und zurück")
        // The second save of the same track edits the entry: the count stays 1, and the book shows
        // the same entry id with the new comment and route_tracks 252.
        form.saveButton.performClick()
        waitFor { display.isFinishing }
        assertEquals(1, server.entryCount(1002))
        val book = runBlocking { TrackService.getEntries(app, SrPreferences.getAccessToken("bernd"), 1002) }.single()
        assertEquals(listOf(entryId, "Schulweg und zurück", 252), listOf(book.entry_id, book.route_comment, book.route_tracks))
    }

    @Test
    fun unauthorizedAnswerShowsNotAllowedAndKeepsTheForm() {
        loginSynced("anna")
        val localId = store(track(1001, null, "2026-12-15"))
        // After the reset the server no longer knows the login's session, so the save is refused.
        server.reset()
        val (display, form) = editForm(localId)
        form.saveButton.performClick()
        waitFor { form.errorDisplay.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.error_track_edit_now_allowed), form.errorDisplay.text.toString())
        // The activity does not finish, and the input stays in the form.
        assertFalse(display.isFinishing)
    }

    @Test
    fun swipeAsksAndDeletesFromBookOrToastsWhenItFails() {
        loginSynced("anna")
        // Entry id 9999 is unknown to the server, so deleting this track fails later.
        store(track(1001, 9999, "2026-12-20"))
        val (_, fragment) = tracksPage()
        // The book's two entries plus this track.
        waitFor { rows(fragment).size == 3 }

        // A track from the book is deleted on the server and locally: the server count drops to 1,
        // and two rows remain, newest first.
        swipeAndDelete(rows(fragment).first { it.date.text == "13.12.2026" }.itemView)
        waitFor { rows(fragment).size == 2 }
        assertEquals(1, server.entryCount(1001))
        assertEquals(listOf("20.12.2026", "14.12.2026"), rows(fragment).map { it.date.text.toString() })

        // Deleting the unknown entry fails, so a toast shows the unknown-error text and the row
        // stays.
        swipeAndDelete(rows(fragment).first { it.date.text == "20.12.2026" }.itemView)
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.unknown_error) }
        assertEquals(2, rows(fragment).size)
    }

    @Test
    fun syncSendsUnsyncedTracksAfterLoginAndOnResumeAndPullsTheBook() {
        // Stored before login, so the sync that login starts sends it and records its entry id.
        val early = store(track(1001, null, "2026-12-10"))
        loginSynced("anna")
        waitFor { stored(early)?.entry_id != null }
        val late = store(track(1001, null, "2026-12-11"))
        // Opening the tracks page resumes MainActivity, whose sync sends the second track.
        val (_, fragment) = tracksPage()
        val list = FragmentTrackListBinding.bind(fragment.requireView()).list.adapter as TrackWeekRecyclerViewAdapter
        waitFor { stored(late)?.entry_id != null && list.currentList.sumOf { it.tracks.size } == 4 }
        assertEquals(4, server.entryCount(1001))
        val local = db { trackDao().getAll(1001) }.map { it.entry_id }
        // Four distinct entry ids show the merge did not duplicate the sent tracks as book rows;
        // the book's ids 5001 and 5002 are among them.
        assertEquals(4, local.toSet().size)
        assertTrue(local.containsAll(listOf(5001, 5002)))
    }

    // ---- rules the jobs rest on

    @Test
    fun mergePairsByEntryIdAndRemoteWinsUnlessEmpty() {
        val local = track(1001, 7, "2026-12-01", 1f, "mine").apply { local_id = 3 }
        val unsynced = track(1001, null, "2026-12-02").apply { local_id = 4 }
        val remote = track(0, 7, "2026-12-03", 2f, "").apply { route_time = 0 }
        val other = track(0, 8, "2026-12-04")
        // Local tracks keep their order and their local ids, and remote tracks without a partner
        // follow with local id 0. The first remote with entry id 7 pairs with the local one; the
        // later remote with the same id stays unpaired and is appended.
        val merged = Track.merge(listOf(local, unsynced), listOf(other, remote, track(0, 7, "2026-12-05")))
        assertEquals(listOf(3L, 4L, 0L, 0L), merged.map { it.local_id })
        assertEquals(listOf(7, null, 8, 7), merged.map { it.entry_id })
        // The pair takes the remote date and distance (2 km as 2000 m) but keeps the local
        // comment, user id and time, because the remote's are empty, 0 and 0.
        with(merged[0]) {
            assertEquals(listOf("03.12.2026", "mine", 2000f, 1001, local.route_time),
                listOf(routeDateFormat(entry_date), route_comment, route_distance, user_id, route_time))
        }
        assertEquals("05.12.2026", routeDateFormat(merged[3].entry_date))
    }

    @Test
    fun weeksCountFromCampaignStartAndFallBackToCalendarWeeks() {
        fun day(d: Int) = Calendar.getInstance().apply { clear(); set(2026, Calendar.MAY, d) }
        val dates = listOf("2026-04-30", "2026-05-01", "2026-05-07", "2026-05-08", "2026-05-20", "2026-05-21")
        val weeks = TrackWeek.buildFromTrackList(dates.map { track(1, 1, it) }, day(1), day(20))
        // Campaign weeks count 7-day blocks from day(1): days 1 to 7 are week 1, days 8 to 14 are
        // week 2, and week 3 is cut at the campaign end on day 20. Tracks before the start or
        // after the end fall into calendar weeks, which are flagged false and numbered by calendar
        // week, even where such a week overlaps the campaign.
        assertEquals(listOf(
            "21 false 18.05 - 24.05.26 [21.05.2026]",
            "3 true 15.05 - 20.05.26 [20.05.2026]",
            "2 true 08.05 - 14.05.26 [08.05.2026]",
            "1 true 01.05 - 07.05.26 [07.05.2026, 01.05.2026]",
            "18 false 27.04 - 03.05.26 [30.04.2026]"
        ), weeks.map { w ->
            "${w.weekNumber} ${w.isCampaignWeek} ${weekDateFormat(w.start, w.end)} ${w.tracks.map { routeDateFormat(it.entry_date) }}"
        })
        // Week 1 holds two tracks of 3000 m each.
        assertEquals(6000f, weeks[3].distance)
    }

    @Test
    fun parsingAndFormattingOfRouteValues() {
        // 1:30 is 90 minutes, or 5_400_000 ms; the form with seconds adds 15_000 ms.
        assertEquals(5_400_000L, parseRouteTime("1:30"))
        assertEquals(5_415_000L, parseRouteTime("1:30:15"))
        assertNull(parseRouteTime("1:x"))
        // A comma is read as the decimal sign, and text that is no number gives 0 rather than
        // null.
        assertEquals(12.5f, parseRouteDistance("12,5"))
        assertEquals(0f, parseRouteDistance("viel"))
        // Below 1000 m the value stays in metres; from 1000 m on it is km with one decimal, and
        // forceKm switches to km earlier.
        assertEquals("999" to "m", routeDistanceFormat(999f))
        assertEquals("1.0" to "km", routeDistanceFormat(1000f))
        assertEquals("0.5" to "km", routeDistanceFormat(500f, forceKm = true))
        // Durations are cut, not rounded: 307_900 ms is 5 min 7.9 s and shows as "05:07". Hours
        // appear only when there is at least one, as in 1 h 2 min 3.5 s.
        assertEquals("05:07", routeDurationFormat(307_900))
        assertEquals("01:02:03", routeDurationFormat(3_723_500))
    }

    @Test
    fun emptyKmbookAnswerHasNoEntriesAndUnknownAchievementsAreSkipped() {
        // An empty body parses to an empty entry list instead of failing.
        assertEquals(emptyList<Track>(), KmbookResponseDTO.fromJsonString("").entries)
        // The unknown "KM9000" is dropped, and the known achievements keep their order.
        assertEquals(AddEntryResponseDTO(9, listOf(Achievement.KM25, Achievement.STREAK3)),
            AddEntryResponseDTO.fromJsonString("""{"entry_id":9,"achievements":["KM25","KM9000","STREAK3"]}"""))
        assertEquals(AddEntryResponseDTO(null, emptyList()), AddEntryResponseDTO.fromJsonString(null))
    }

    @Test
    fun limitFilterAllowsClearingButNotBelowTheMinimum() {
        // Clearing gives "", which the filter accepts. A lone "0" is below the minimum of 1, so
        // the empty replaced range is returned and the text stays "".
        val text = SpannableStringBuilder("25").apply { filters = arrayOf(EditTextLimitFilter(1, 252)) }
        text.clear()
        assertEquals("", text.toString())
        text.append("0")
        assertEquals("", text.toString())
    }
}
