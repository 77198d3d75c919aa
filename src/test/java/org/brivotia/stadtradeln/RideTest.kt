/*
 * Drives the app's ride recording end to end under Robolectric: location permission and GPS state,
 * starting, feeding, pausing and stopping a measurement, then saving, sending, showing, sharing
 * and downloading the resulting track. The `mapPage` helper sets up the main activity and gives a
 * `Ride` holding the activity controller, map fragment and user id. `start` and `record` act on
 * that `Ride` and fill in its measurement id. `feed` pushes simulated GPS fixes, and `started`
 * scans the activities the app launched. The last tests call the track helpers directly with fixed
 * numbers.
 */
package org.brivotia.stadtradeln

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Environment
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.MultiLineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import de.cyface.persistence.model.Event
import de.cyface.persistence.model.Event.EventType.LIFECYCLE_PAUSE
import de.cyface.persistence.model.Event.EventType.LIFECYCLE_RESUME
import de.cyface.persistence.model.Event.EventType.LIFECYCLE_START
import de.cyface.persistence.model.Event.EventType.LIFECYCLE_STOP
import de.cyface.persistence.model.GeoLocation
import de.cyface.persistence.model.Measurement
import de.cyface.persistence.model.MeasurementStatus
import java.io.File
import java.security.InvalidParameterException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.brivotia.stadtradeln.data.AppSettings
import org.brivotia.stadtradeln.data.SrDatabase
import org.brivotia.stadtradeln.data.Track
import org.brivotia.stadtradeln.movebis.MovebisServiceUtils
import org.brivotia.stadtradeln.movebis.distanceFromTrack
import org.brivotia.stadtradeln.movebis.durationFromEvents
import org.brivotia.stadtradeln.movebis.listOfPointsFromTrack
import org.brivotia.stadtradeln.movebis.splitDeviceMeasurementId
import org.brivotia.stadtradeln.ui.award.AwardsDialogFragment
import org.brivotia.stadtradeln.ui.map.MapFragment
import org.brivotia.stadtradeln.ui.profile.ProfileFragment
import org.brivotia.stadtradeln.ui.routeDateApiFormat
import org.brivotia.stadtradeln.ui.routeDurationFormat
import org.brivotia.stadtradeln.ui.routeTimeApiFormat
import org.brivotia.stadtradeln.ui.show.TrackShowFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

class RideTest : AppTest() {
    /**
     * A getter rather than a stored value, so each use asks the current application for its
     * `LocationManager`.
     */
    private val lm get() = app.getSystemService(LocationManager::class.java)
    /**
     * Kept as a `Lazy` so `closeDatabase` can tell whether any test opened the database, and close
     * it only then.
     */
    private val database = lazy { SrDatabase.createSrDatabase(app) }
    private val db by database

    @After
    fun closeDatabase() {
        // Tests that never touch `db` never create it, so nothing is opened just to be closed.
        if (database.isInitialized()) db.close()
    }

    /**
     * `measurementId` stays 0 until `start` reads the id of the measurement the service opened.
     */
    private class Ride(val main: ActivityController<MainActivity>, val map: MapFragment, val userId: Int) {
        var measurementId = 0L
    }

    /** MainActivity with location granted and GPS on or off, and its map page; logged in as [user] if given. */
    private fun mapPage(gps: Boolean = true, user: String? = null): Ride {
        // Logging in comes before the activity is built, so the activity starts with the user
        // already known.
        user?.let { login(it) }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        var map: MapFragment? = null
        // Waits until the map fragment is attached and, when a user was given, until the view
        // model has loaded that user's info; without a user, only the fragment is needed.
        waitFor { map = fragment(main.get()); map != null && (user == null || main.get().mainActivityViewModel.uinfo.value != null) }
        // The user id is 0 when nobody is logged in, and `record` then looks up tracks under user
        // 0.
        return Ride(main, map!!, main.get().mainActivityViewModel.uinfo.value?.user_id ?: 0)
    }

    /**
     * Gives the first attached fragment of type `F`, or null while none is attached yet.
     */
    private inline fun <reified F : Fragment> fragment(activity: androidx.fragment.app.FragmentActivity): F? =
        activity.supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull()

    private fun Ride.start() {
        // Pressing the start button only asks for a start, so the running panel becomes visible
        // after some looper work.
        map.binding.trackingStoppedInclude.btnTracking.performClick()
        waitFor { map.binding.trackingRunningInclude.root.visibility == View.VISIBLE }
        // The id is read only after the running panel shows, when the service has published the
        // new measurement.
        measurementId = MovebisServiceUtils.currentMeasurementId.value!!
    }

    /**
     * The speed is in metres per second, so the default of 5 is shown as 18.0 km/h.
     */
    private fun feed(lat: Double, lon: Double, speed: Float = 5f, altitude: Double = 0.0) {
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            // Each fix gets the current wall-clock time, so fixes fed one after another have
            // rising timestamps.
            latitude = lat; longitude = lon; this.altitude = altitude; time = System.currentTimeMillis(); this.speed = speed
        })
        // Idling lets the app's location listener and UI updates handle the fix before the next
        // one is fed.
        idle()
    }

    /** Records a ride through the given points and stops it; gives the track saved for it, if any. */
    private fun Ride.record(vararg points: Pair<Double, Double>, altitude: (Int) -> Double = { 0.0 }): Track? {
        start()
        points.forEachIndexed { i, p -> feed(p.first, p.second, altitude = altitude(i)) }
        map.binding.trackingRunningInclude.stopButton.performClick()
        idle()
        // A measurement of 100 m or less leaves no track, so the method returns null instead of
        // waiting for one that never comes.
        return if (MovebisServiceUtils.loadMeasurement(measurementId)!!.distance <= 100) null else {
            var track: Track? = null
            // Polls the stored tracks of the ride's user until one has a movebis id, which marks a
            // track made from a measurement.
            waitFor { track = runBlocking { db.trackDao().getAll(userId) }.firstOrNull { it.route_movebis_id != null }?.toTrack(); track != null }
            track
        }
    }

    /** The next started activity that [match]es, skipping others the app started on the way. */
    private fun started(match: (Intent) -> Boolean): Intent {
        var found: Intent? = null
        // `generateSequence` pops started intents until none are left, and `firstOrNull` stops at
        // the first match, so intents started before it are dropped.
        waitFor { found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull(match); found != null }
        return found!!
    }

    private fun TextView.str() = text.toString()
    private fun View.text(id: Int) = findViewById<TextView>(id).str()

    @Test
    fun locationPermissionIsAskedOnceAndTheServiceStartsWhenGranted() {
        // Notifications denied before do not keep the location request from being asked.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val request = shadowOf(main.get()).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            request.requestedPermissions.toList())
        // Swaps in a handler that collects uncaught exceptions during `resume`, so a crash there
        // fails through the empty-list check instead of escaping.
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        val errors = mutableListOf<Throwable>()
        thread.setUncaughtExceptionHandler { _, e -> errors += e }
        main.resume()
        thread.uncaughtExceptionHandler = handler
        assertEquals(listOf<Throwable>(), errors)
        // The same request object means resuming did not ask for location a second time.
        assertSame(request, shadowOf(main.get()).lastRequestedPermission)
        assertNull(MovebisServiceUtils.dataCapturingService)

        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // Both results are 0, which is `PERMISSION_GRANTED`.
        main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0, 0))
        // Once the result has arrived, `locationRequestLock` is expected to be free again.
        assertFalse(locationRequestLock.isLocked)
        // The service is checked after a pause and resume cycle, with the permissions now granted.
        main.pause().resume()
        assertNotNull(MovebisServiceUtils.dataCapturingService)
    }

    @Test
    fun startWithGpsOffShowsTheGnssDialogAndDoesNotStart() {
        val ride = mapPage(gps = false)
        ride.map.binding.trackingStoppedInclude.btnTracking.performClick()
        idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Location is off", shadowOf(dialog).title)
        assertEquals(View.GONE, ride.map.binding.trackingRunningInclude.root.visibility)
        // An id of 0 means no measurement was opened.
        assertEquals(0L, MovebisServiceUtils.currentMeasurementId.value)
    }

    @Test
    fun startFeedPauseResumeStop() {
        val ride = mapPage()
        ride.start()
        val running = ride.map.binding.trackingRunningInclude
        feed(50.0, 8.0)
        feed(50.001, 8.0, speed = 5f)
        // One thousandth of a degree of latitude is about 111 m, which is the text expected after
        // two fixes.
        assertEquals("111 m", running.distanceText.str())
        // The last fix's 5 m/s times 3.6 gives 18.0 km/h.
        assertEquals("18.0 km/h", running.speedText.str())
        val duration = running.durationText.str()
        // Real time passes and the looper moves on a second, so the duration text has a later
        // value to show.
        Thread.sleep(1_100)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertNotEquals(duration, running.durationText.str())

        running.pauseButton.performClick()
        idle()
        // While paused, the pause button shows the start icon.
        assertEquals(R.drawable.ic_start, shadowOf(running.pauseButton.drawable).createdFromResId)
        assertEquals(MeasurementStatus.PAUSED, MovebisServiceUtils.dataCapturingService!!.status)
        running.pauseButton.performClick()
        idle()
        assertEquals(R.drawable.ic_pause, shadowOf(running.pauseButton.drawable).createdFromResId)
        assertEquals(MeasurementStatus.OPEN, MovebisServiceUtils.dataCapturingService!!.status)

        running.stopButton.performClick()
        idle()
        // Stopping finishes the measurement in the persistence layer and resets the current id to
        // 0.
        assertEquals(MeasurementStatus.FINISHED, MovebisServiceUtils.persistenceLayer!!.loadStatus(ride.measurementId))
        assertEquals(0L, MovebisServiceUtils.currentMeasurementId.value)
    }

    @Test
    fun rideOver100mIsSavedSentAndCanBeShown() {
        val ride = mapPage(user = "anna")
        // Moving 0.00135 degrees of latitude is about 150 m, enough to pass the 100 m limit in
        // `record`.
        val track = ride.record(50.0 to 8.0, 50.00135 to 8.0)!!
        // The track is saved first and gets its `entry_id` only after it has been sent, so the
        // test waits for that.
        waitFor { runBlocking { db.trackDao().get(track.local_id) }?.entry_id != null }
        val stored = runBlocking { db.trackDao().get(track.local_id) }!!.toTrack()
        // The stored id has the form `ID_<local identifier>:<measurement id>`, the form
        // `splitDeviceMeasurementId` parses.
        assertEquals("ID_${MovebisServiceUtils.getLocalIdentifier()}:${ride.measurementId}", stored.route_movebis_id)
        assertEquals(app.getString(R.string.default_track_comment), stored.route_comment)
        assertEquals(1001, stored.user_id)
        assertEquals(3, server.entryCount(1001))

        val measurement = MovebisServiceUtils.loadMeasurement(ride.measurementId)!!
        val uinfo = ride.main.get().mainActivityViewModel.uinfo.value!!
        // Counts as inside the campaign only when the start is strictly after `campaign_start` and
        // before `campaign_end`, since `until` leaves the end out.
        val inside = measurement.timestamp in uinfo.campaign_start.timeInMillis + 1 until uinfo.campaign_end.timeInMillis
        val distance = "${measurement.distance.toInt()} m"
        // The credited splash text also names the city; the other variant gives only the distance.
        val splash = if (inside) app.getString(R.string.splash_tracking_done_credited, distance, uinfo.cityname)
        else app.getString(R.string.splash_tracking_done, distance)
        // `fromHtml` turns the resource's markup into plain text, which is what the `TextView`
        // shows.
        assertEquals(HtmlCompat.fromHtml(splash, 0).toString(), ride.map.binding.splashText.str())
        assertEquals(View.VISIBLE, ride.map.binding.splashText.visibility)

        ride.map.binding.showTrackButton.performClick()
        // Other activities the app started in between are skipped until `TrackDisplayActivity` is
        // found.
        val next = started { it.component?.className == TrackDisplayActivity::class.java.name }
        assertEquals(track.local_id, next.getLongExtra(TrackDisplayActivity.ID, 0))
    }

    @Test
    fun rideOf100mOrLessSavesNothing() {
        val ride = mapPage()
        // 0.0008 degrees of latitude is about 89 m, so nothing is saved and `record` gives null.
        assertNull(ride.record(50.0 to 8.0, 50.0008 to 8.0))
        idle()
        assertEquals(View.VISIBLE, ride.map.binding.trackingStoppedInclude.root.visibility)
        assertEquals(View.GONE, ride.map.binding.trackingRunningInclude.root.visibility)
        assertEquals(View.GONE, ride.map.binding.splashText.visibility)
        assertTrue(runBlocking { db.trackDao().getAll(0) }.isEmpty())
    }

    @Test
    fun awardsOfTheAnswerAreShownOneByOneAndOpenTheProfileAwards() {
        val ride = mapPage(user = "anna")
        // About 0.27 degrees of latitude, roughly 30 km in one step.
        ride.record(50.0 to 8.0, 50.27 to 8.0)
        var dialog: AwardsDialogFragment? = null
        waitFor { dialog = fragment(ride.main.get()); dialog?.view != null }
        // The test only requires that both names are among the awards the dialog got.
        val names = dialog!!.requireArguments().getStringArrayList("awards")!!
        assertTrue(names.containsAll(listOf("KM25", "KM50")))
        val view = dialog!!.requireView()
        val res = app.resources
        // The dialog shows the awards from the end of the list backwards, one page at a time.
        names.reversed().forEachIndexed { i, name ->
            assertEquals(app.getString(res.getIdentifier("${name.lowercase()}_award", "string", app.packageName)), view.text(R.id.tvAwardsTitle))
            assertEquals(app.getString(R.string.awards_title), view.text(R.id.tvAwardsDescription))
            assertEquals(app.getString(R.string.my_awards), view.text(R.id.btnShowAwards))
            val raw = res.getIdentifier(name.lowercase(), "raw", app.packageName)
            val animation = view.findViewById<LottieAnimationView>(R.id.animationView)
            // The resource id is read by reflection from a private field of the Lottie view.
            assertEquals(raw, ReflectionHelpers.getField<Int>(animation, "animationResId"))
            waitFor { animation.composition != null }
            val last = i == names.size - 1
            // Every page but the last offers "next", and the last one offers "close".
            assertEquals(app.getString(if (last) R.string.close else R.string.next), view.text(R.id.btnNext))
            if (!last) view.findViewById<View>(R.id.btnNext).performClick()
        }
        view.findViewById<View>(R.id.btnShowAwards).performClick()
        waitFor { dialog!!.isRemoving || !dialog!!.isAdded }
        assertEquals(R.id.profile, ride.main.get().binding.bottomNav.selectedItemId)
        val profile = fragment<ProfileFragment>(ride.main.get())!!
        val web = profile.requireView().findViewById<WebView>(R.id.webView)
        // The profile's web view ends up on the awards page.
        waitFor { shadowOf(web).lastLoadedUrl?.endsWith("/web/profile/awards?lang=1") == true }
    }

    @Test
    fun recordedTrackIsShownSharedDownloadedAndLeft() {
        val ride = mapPage()
        val points = listOf(Triple(50.0, 8.0, 120.0), Triple(50.001, 8.0, 135.0), Triple(50.001, 8.002, 128.0))
        // The altitude lambda gets the index of each fix, so each point gets its own height.
        val track = ride.record(*points.map { it.first to it.second }.toTypedArray()) { points[it].third }!!

        val show = Robolectric.buildActivity(TrackDisplayActivity::class.java, TrackDisplayActivity.createIntent(app, track.local_id)).setup()
        val activity = show.get()
        waitFor { fragment<TrackShowFragment>(activity)?.view != null }
        val root = fragment<TrackShowFragment>(activity)!!.requireView()
        var source: GeoJsonSource? = null
        waitFor {
            root.findViewById<MapView>(R.id.displayMapView).getMapAsync { source = it.style?.getSourceAs("current-track") }
            source != null
        }
        // The `current-track` source holds one feature whose geometry is a `MultiLineString`.
        val line = (source!!.geoJson as FeatureCollection).features()!![0].geometry() as MultiLineString
        // All three points are drawn as one line, in the order they were fed.
        assertEquals(listOf(points.map { it.first to it.second }), line.coordinates().map { l -> l.map { it.latitude() to it.longitude() } })

        // The track map follows the theme that its switch flips in the stored settings.
        root.findViewById<View>(R.id.sw_switch_map_style).performClick()
        var uri: String? = null
        waitFor {
            root.findViewById<MapView>(R.id.displayMapView).getMapAsync { uri = it.style?.uri }
            uri?.contains("light") == true
        }
        // The switch also stores the light theme in the app settings.
        assertEquals(AppSettings.MapTheme.LIGHT, runBlocking { db.appSettingsDao().get() }!!.mapTheme)

        val measurement = MovebisServiceUtils.loadMeasurement(ride.measurementId)!!
        val duration = durationFromEvents(MovebisServiceUtils.loadEvents(ride.measurementId))
        assertEquals(SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(measurement.timestamp)), root.text(R.id.displayTimeText))
        assertEquals("${Math.round(measurement.distance)} m", root.text(R.id.displayDistanceText))
        // The greatest of the fed altitudes 120, 135 and 128 is shown.
        assertEquals("135 m", root.text(R.id.displayAltitudeText))
        assertEquals(routeDurationFormat(duration), root.text(R.id.displayDurationText))
        // Average speed is metres divided by seconds, times 3.6. For example, about 254 m over 60
        // s gives 15.2 km/h.
        assertEquals("\u00f8 %.1f km/h".format(measurement.distance.toFloat() / (duration / 1000f) * 3.6f), root.text(R.id.displaySpeedText))

        root.findViewById<View>(R.id.btnShare).performClick()
        // Sharing goes through a chooser whose inner intent carries a content URI from the app's
        // file provider.
        val chooser = started { it.action == Intent.ACTION_CHOOSER }
        val stream = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            .getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", stream.scheme)
        assertEquals("org.brivotia.stadtradeln.provider", stream.authority)
        val cached = runBlocking { db.fileDao().get(track.local_id) }!!
        // Splitting on `<trkpt ` gives one more piece than there are track points, so the count
        // should be the three fed fixes.
        assertEquals(3, File(cached.localPath).readText().split("<trkpt ").size - 1)

        root.findViewById<View>(R.id.btnDownload).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.done) }
        // The download copies the cached file into the app's external Downloads folder under the
        // same name.
        waitFor { File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), cached.fileName).exists() }

        root.findViewById<View>(R.id.displayBackButton).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun durationFromEventsSumsTheRunningPhases() {
        fun events(vararg e: Pair<Event.EventType, Long>) = e.map { Event(it.first, it.second) }
        // The running phases are 1000 to 4000 and 6000 to 9000, which makes 3000 + 3000 = 6000.
        assertEquals(6000L, durationFromEvents(events(LIFECYCLE_START to 1000, LIFECYCLE_PAUSE to 4000, LIFECYCLE_RESUME to 6000, LIFECYCLE_STOP to 9000)))
        // A second pause before the resume changes nothing, so the phases still add up to 6000.
        assertEquals(6000L, durationFromEvents(events(LIFECYCLE_START to 1000, LIFECYCLE_PAUSE to 4000, LIFECYCLE_PAUSE to 5000,
            LIFECYCLE_RESUME to 6000, LIFECYCLE_STOP to 9000)))
        val now = Date().time
        // A ride without a stop runs until now, and the upper bound leaves a second for the call
        // to run.
        assertTrue(durationFromEvents(events(LIFECYCLE_START to now - 5000)) in 5000L..6000L)
    }

    @Test
    fun trackGeometrySumsDistancesAndFallsBackForShortTracks() {
        fun track(vararg p: Pair<Double, Double>) = de.cyface.persistence.model.Track().apply {
            p.forEach { geoLocations.add(GeoLocation(it.first, it.second, 0.0, 0L, 0.0, 1f)) }
        }
        val d = FloatArray(1)
        // `distanceBetween` writes the metres into the array's first slot, so the array is reused
        // for both legs.
        Location.distanceBetween(50.0, 8.0, 50.001, 8.0, d)
        val a = d[0]
        Location.distanceBetween(50.001, 8.0, 50.001, 8.002, d)
        assertEquals(a + d[0], distanceFromTrack(track(50.0 to 8.0, 50.001 to 8.0, 50.001 to 8.002)), 0.01f)
        // A single point has no leg, which gives 0.
        assertEquals(0f, distanceFromTrack(track(50.0 to 8.0)))

        val fallback = listOf(Point.fromLngLat(0.0, 0.0), Point.fromLngLat(0.1, 0.1))
        // A track with one point yields the two fixed fallback points.
        assertEquals(fallback, listOfPointsFromTrack(track(50.0 to 8.0)))
        // Points are built longitude first, so latitude 50 and longitude 8 become `fromLngLat(8.0,
        // 50.0)`.
        assertEquals(listOf(Point.fromLngLat(8.0, 50.0), Point.fromLngLat(8.1, 50.1)), listOfPointsFromTrack(track(50.0 to 8.0, 50.1 to 8.1)))
    }

    @Test
    fun deviceMeasurementIdIsSplitOrRejected() {
        assertEquals("3f2a-77" to 42L, splitDeviceMeasurementId("ID_3f2a-77:42"))
        // Without the `ID_` prefix the id is rejected.
        assertThrows(InvalidParameterException::class.java) { splitDeviceMeasurementId("3f2a-77:42") }
    }

    @Test
    fun trackFromMeasurementCarriesTheLocalTimeOfTheRide() {
        val before = TimeZone.getDefault()
        // The default zone is changed for this test and put back in `finally`, so other tests keep
        // their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        try {
            val timestamp = 1_780_356_600_000L // 2026-06-01 23:30 UTC
            val track = Track.Builder().fromMeasurement(Measurement(7, 1234.5, timestamp)).build()
            assertEquals(1234.5f, track.route_distance)
            // `route_time` is the timestamp shifted by the zone's offset at that instant, two
            // hours here. This pushes the ride past midnight, so the local date and time differ
            // from UTC.
            assertEquals(timestamp + 2 * 3600_000, track.route_time)
            assertEquals("01:30", routeTimeApiFormat(track.route_time))
            assertEquals("02.06.2026", routeDateApiFormat(track.entry_date))
        } finally {
            TimeZone.setDefault(before)
        }
    }
}
