/*
 * Robolectric tests of radar reporting on the map screen: nearby reports shown as coloured pins,
 * opening a report, placing a new report with address lookup, the radar web view's finishing
 * messages, and the helpers for cells, parsing and URLs. openMap signs in, selects the map tab and
 * waits until the map exists. dragTo moves the camera and calls the registered move listeners by
 * hand, and showReports builds on it to switch on all reports. Pins are told apart by the drawing
 * description each legacy-mode bitmap records, and coordinates, addresses and ids are the fixed
 * values the tests expect.
 */
package org.brivotia.stadtradeln

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.mapbox.android.gestures.AndroidGesturesManager
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import java.util.concurrent.TimeUnit
import org.brivotia.stadtradeln.data.MessageCategory
import org.brivotia.stadtradeln.data.RadarEntry
import org.brivotia.stadtradeln.data.dto.RadarMessagesDTO
import org.brivotia.stadtradeln.net.RadarApiRepository
import org.brivotia.stadtradeln.radar.GeocachingMap
import org.brivotia.stadtradeln.ui.map.MapFragment
import org.brivotia.stadtradeln.ui.profile.ProfileFragment
import org.brivotia.stadtradeln.ui.radar.RadarWebViewActivity
import org.brivotia.stadtradeln.ui.webview.SrJsInterface
import org.brivotia.stadtradeln.ui.webview.WebViewFragment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * Marker icons are told apart by the drawing each bitmap records (legacy graphics), since the
 * native graphics runtime is not available on every machine the tests run on.
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class RadarTest : AppTest() {
    /**
     * The commune UUID that the expected report URLs must carry.
     */
    private val uuid = "7c1e4b2a-5d3f-4e8a-9b61-2f0c8d7a4e15"
    private val res get() = app.resources

    private fun openMap(): Pair<MainActivity, MapFragment> {
        login("anna")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.bottomNav.selectedItemId = R.id.map
        var map: MapFragment? = null
        // The map is set up asynchronously. Each poll re-reads the fragment list until a
        // MapFragment exists and its map is ready.
        waitFor { map = main.supportFragmentManager.fragments.filterIsInstance<MapFragment>().firstOrNull(); map?.map != null }
        return main to map!!
    }

    /**
     * Sets the camera and then runs begin, move and end on every registered move listener, using a
     * detector from a fresh gestures manager, so the fragment handles the new centre as after a
     * drag. idle() then runs the work this queues.
     */
    private fun MapFragment.dragTo(lat: Double, lon: Double) {
        val m = map!!
        m.cameraPosition = CameraPosition(LatLng(lat, lon), 15.0, null)
        val detector = AndroidGesturesManager(app).moveGestureDetector
        m.onMoveListeners.forEach { it.onMoveBegin(detector); it.onMove(detector); it.onMoveEnd(detector) }
        idle()
    }

    /**
     * Centres on the reports' area, flips the switch and waits for the first markers. It then lets
     * 300 ms pass so that markers added later are also in the returned list.
     */
    private fun MapFragment.showReports(): List<Marker> {
        dragTo(51.9607, 7.6261)
        binding.reportsInclude.allReportsSwitch.performClick()
        waitFor { map!!.markers.isNotEmpty() }
        settle(300)
        return map!!.markers
    }

    /** Lets background work run for [ms] of real time. */
    private fun settle(ms: Long) {
        // The timeout passed to waitFor lies one second beyond ms, so the wait can reach the
        // deadline before it gives up.
        val end = System.currentTimeMillis() + ms
        waitFor(ms + 1_000) { System.currentTimeMillis() >= end }
    }

    /**
     * Renders the drawable resource to a bitmap and returns the description recorded by the
     * shadow, which serves as the pin's fingerprint.
     */
    private fun pin(drawable: Int) =
        shadowOf(bitmapFromDrawable(ResourcesCompat.getDrawable(res, drawable, null)!!)).description

    @Test
    fun allReportsSwitchShowsAPinPerNearbyReportColouredByStatus() {
        val (_, map) = openMap()
        val markers = map.showReports()
        val (red, yellow, green) = listOf(R.drawable.ic_pin_red, R.drawable.ic_pin_yellow, R.drawable.ic_pin_green).map { pin(it) }
        val (praise, white) = listOf(R.drawable.ic_pin_praise, R.drawable.ic_pin_white).map { pin(it) }
        // All five pin drawings must differ; otherwise the mapping below could not tell the
        // colours apart.
        assertEquals(5, setOf(red, yellow, green, praise, white).size)
        assertEquals(8, markers.size)
        // Keyed by latitude. All eight expected latitudes differ, so associate drops no marker.
        assertEquals(
            mapOf(51.9621 to red, 51.9598 to yellow, 51.9653 to green, 51.9574 to praise,
                51.9682 to white, 51.9541 to red, 51.9713 to yellow, 51.9502 to green),
            markers.associate { it.position.latitude to shadowOf(it.icon!!.bitmap).description }
        )
        // Switching off again must clear every marker.
        map.binding.reportsInclude.allReportsSwitch.performClick()
        idle()
        assertTrue(map.map!!.markers.isEmpty())
    }

    @Test
    fun tappingAMarkerOpensThatReport() {
        val (main, map) = openMap()
        // The report at latitude 51.9653 opens with reportId=3, together with language, UUID and
        // theme.
        val marker = map.showReports().single { it.position.latitude == 51.9653 }
        assertTrue(map.map!!.performMarkerClick(marker))
        val started = shadowOf(main).nextStartedActivity
        assertEquals(RadarWebViewActivity::class.java.name, started.component!!.className)
        assertEquals(
            res.getString(R.string.url_radarShowMessage) + "?target=view&lang=en&communeUuid=$uuid&theme=dark&reportId=3",
            started.getStringExtra("ManualUrlToLoad")
        )
    }

    @Test
    fun placingAReportFillsTheAddressOpensTheFormAndThanks() {
        val (main, map) = openMap()
        val b = map.binding
        val field = b.radarCreate.addressAutoComplete
        map.dragTo(51.9607, 7.6261)
        b.trackingStoppedInclude.radarTrackingButton.performClick()
        // The address field is filled from a lookup of the map centre, and the create panel
        // becomes visible.
        waitFor { field.text.toString() == "Rathausplatz 1, 48143 Musterstadt, Deutschland" }
        assertEquals(View.VISIBLE, b.radarCreate.root.visibility)
        // Gives a view's vertical centre on screen: its top from getLocationOnScreen plus half its
        // height. The pin and map centres must agree within 2 px.
        fun centreY(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }[1] + v.height / 2f
        fun assertPinOnMapCentre() = assertEquals(centreY(b.mainMapView), centreY(b.radarCreate.ivCenterPin), 2f)
        assertPinOnMapCentre()

        field.setText("Haupt")
        // Typing "Haupt" must bring up three suggestions; the click picks the one at position 1.
        waitFor { field.isPopupShowing && field.adapter.count == 3 }
        val list = shadowOf(app).latestListPopupWindow.listView!!
        list.performItemClick(list.getChildAt(1), 1, 1)
        waitFor { field.text.toString() == "Hauptstraße 48" }
        // After 500 ms the adapter still holds three suggestions.
        settle(500)
        assertEquals(3, field.adapter.count)

        b.radarCreate.radarPlacePin.performClick()
        val started = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(RadarWebViewActivity::class.java.name, started.component!!.className)
        // The address is form-encoded, with ß as %C3%9F and the space as +. lat and long come from
        // the map centre set by dragTo.
        assertEquals(
            res.getString(R.string.url_radarCreateMessage) +
                "?target=new&lang=en&communeUuid=$uuid&theme=dark&lat=51.9607&long=7.6261&address=Hauptstra%C3%9Fe+48",
            started.getStringExtra("ManualUrlToLoad")
        )
        // After RESULT_OK the thank-you splash is still hidden at 999 ms and shows its text 1 ms
        // later.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null)
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS)
        assertEquals(View.GONE, b.splashText.visibility)
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        assertTrue(b.splashText.text.contains("Thank you!"))
        assertEquals(View.VISIBLE, b.showReportButton.visibility)

        // The button opens the profile's "My reports" web view with its own title, and is hidden
        // again after five seconds.
        b.showReportButton.performClick()
        val profile = main.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().single()
        val web = profile.childFragmentManager.findFragmentByTag("profileWebView")!!.requireView().findViewById<WebView>(R.id.webView)
        waitFor { shadowOf(web).lastLoadedUrl == RadarApiRepository.getMyReportsWebViewUrl(uuid, "dark", res) }
        assertEquals(res.getString(R.string.profile_radar_my_reports), profile.requireView().findViewById<TextView>(R.id.title).text)
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals(View.GONE, b.showReportButton.visibility)

        // Reopening create mode with all reports on must keep the pin centred while the legend is
        // shown. Back then restores the tracking-stopped panel.
        main.binding.bottomNav.selectedItemId = R.id.map
        b.trackingStoppedInclude.radarTrackingButton.performClick()
        waitFor { b.radarCreate.root.visibility == View.VISIBLE }
        b.reportsInclude.allReportsSwitch.performClick()
        waitFor { b.reportsInclude.radarLegend.visibility == View.VISIBLE }
        assertPinOnMapCentre()
        b.radarCreate.radarBack.performClick()
        waitFor { b.radarCreate.root.visibility == View.GONE && b.trackingStoppedInclude.root.visibility == View.VISIBLE }

        // For a location where the lookup finds no address, a toast reports that.
        map.dragTo(50.0, 7.0)
        b.trackingStoppedInclude.radarTrackingButton.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == res.getString(R.string.radar_location_lookup_no_result) }
    }

    /**
     * Opens RadarWebViewActivity with the URL under "ManualUrlToLoad" and waits until the web view
     * has loaded it. It returns the activity and the JavaScript interface registered as "SrApp".
     */
    private fun radarWebView(url: String): Pair<RadarWebViewActivity, SrJsInterface> {
        val intent = Intent(app, RadarWebViewActivity::class.java).putExtra("ManualUrlToLoad", url)
        val activity = Robolectric.buildActivity(RadarWebViewActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container) as WebViewFragment
        val web = fragment.requireView().findViewById<WebView>(R.id.webView)
        waitFor { shadowOf(web).lastLoadedUrl == url }
        return activity to shadowOf(web).getJavascriptInterface("SrApp") as SrJsInterface
    }

    @Test
    fun radarWebViewShowsItsPageAndFinishesOnThePagesMessages() {
        val url = res.getString(R.string.url_radarShowMessage) + "?target=view&reportId=3"
        val (done, doneJs) = radarWebView(url)
        // A JSON message of type success finishes the screen with RESULT_OK, while "abort"
        // finishes it with RESULT_CANCELED.
        doneJs.postMessage("""{"type":"success"}""")
        waitFor { done.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(done).resultCode)

        val (aborted, abortedJs) = radarWebView(url)
        abortedJs.postMessage("abort")
        waitFor { aborted.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(aborted).resultCode)
    }

    @Test
    fun geocachingCellsFloorNegativeCoordinates() {
        // Points just below zero on both axes must share a cell with (-0.0004, -0.0004) but not
        // with (0.0001, 0.0001). This only holds if cells are found by flooring rather than by
        // rounding toward zero.
        GeocachingMap.set(Point.fromLngLat(-0.0001, -0.0001), 2000f, "south-west")
        assertFalse(GeocachingMap.has(Point.fromLngLat(0.0001, 0.0001), 2000f))
        assertEquals("south-west", GeocachingMap.get<String>(Point.fromLngLat(-0.0004, -0.0004), 2000f))
    }

    @Test
    fun statusKeysAndPartialReportsParse() {
        // An upper-case key maps to its category, and a key matching no category yields Unknown.
        assertEquals(MessageCategory.Processed, MessageCategory.fromString("PROCESSED"))
        assertEquals(MessageCategory.Unknown, MessageCategory.fromString("pending"))
        // A non-numeric latitude parses as 0.0 and missing fields take defaults. A string that is
        // not JSON gives an all-default entry.
        assertEquals(
            RadarEntry(7, 0.0, 7.5, 0, "", MessageCategory.Positive, 0),
            RadarEntry.fromJson(JSONObject("""{"id":7,"latitude":"north","longitude":7.5,"reportStatusKey":"positive"}"""))
        )
        assertEquals(RadarEntry(0, 0.0, 0.0, 0, "", MessageCategory.Unknown, 0), RadarEntry.fromJsonString("{broken"))
    }

    @Test
    fun messagePagesWithoutContentOrBrokenAreEmpty() {
        // A page without content yields an empty list but keeps the page numbers, and text that is
        // not JSON gives zeros.
        assertEquals(RadarMessagesDTO(listOf(), 2, 2), RadarMessagesDTO.fromJsonString("""{"number":2,"totalPages":2}"""))
        assertEquals(RadarMessagesDTO(listOf(), 0, 0), RadarMessagesDTO.fromJsonString("not json"))
    }

    @Test
    fun createUrlEncodesTheAddressAndLeavesOutWhatIsMissing() {
        // The address is form-encoded, with & as %26 and ? as %3F. A null point leaves out lat and
        // long, and an empty address leaves out the address parameter.
        val base = res.getString(R.string.url_radarCreateMessage) + "?target=new&lang=en&communeUuid=c-1&theme=light"
        assertEquals(
            "$base&address=Hauptstra%C3%9Fe+5+%26+Hof%3F",
            RadarApiRepository.getCreateWebViewUrl("c-1", null, "Hauptstraße 5 & Hof?", "light", res)
        )
        assertEquals(
            "$base&lat=51.5&long=7.25",
            RadarApiRepository.getCreateWebViewUrl("c-1", Point.fromLngLat(7.25, 51.5), "", "light", res)
        )
    }
}
