/*
 * Robolectric tests of the launch screen and of MainActivity, built on AppTest's helpers. Timed
 * navigation is checked by advancing the main looper by fixed amounts and reading which activities
 * were started. Settings rows are written either through db or through the AppSettingsDao from the
 * global Koin context, and waitFor conditions then check that the UI has followed.
 */
package org.brivotia.stadtradeln

import android.widget.ImageView
import androidx.core.view.isVisible
import java.util.concurrent.TimeUnit.SECONDS
import kotlinx.coroutines.runBlocking
import org.brivotia.stadtradeln.data.AppSettings
import org.brivotia.stadtradeln.data.AppSettingsDao
import org.brivotia.stadtradeln.ui.map.MapFragment
import org.brivotia.stadtradeln.ui.profile.ProfileFragment
import org.brivotia.stadtradeln.ui.tracks.TrackFragment
import org.brivotia.stadtradeln.ui.webview.WebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.TimeUnit
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

class StartTest : AppTest() {
    /**
     * A getter, so each use looks the DAO up in the global Koin context at that moment rather than
     * once at construction.
     */
    private val koinSettings: AppSettingsDao get() = GlobalContext.get().get()

    @Test
    fun logoPageOpensMainActivityAfterTwoSeconds() {
        val startup = Robolectric.buildActivity(StartupActivity::class.java).setup().get()
        // After one second the logo is shown and nothing has been started yet. After the second
        // second, MainActivity has been started and the logo activity is finishing.
        ShadowLooper.idleMainLooper(1, SECONDS)
        assertTrue(startup.findViewById<ImageView>(R.id.startupLogo).isShown)
        assertNull(shadowOf(startup).nextStartedActivity)
        ShadowLooper.idleMainLooper(1, SECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(startup).nextStartedActivity.component?.className)
        assertTrue(startup.isFinishing)
    }

    @Test
    fun sponsorLogoPrefersVeloCityOverSchoolCampaignAndState() {
        db {
            // velocity_id as the city, set together with hasB2s and a state: the sponsor must
            // still be the VeloCity logo, so the city id wins over the other two.
            appSettingsDao().insert(AppSettings(lastCityId = app.resources.getInteger(R.integer.velocity_id),
                hasB2s = true, lastFstate = "Hessen"))
        }
        val startup = Robolectric.buildActivity(StartupActivity::class.java).setup().get()
        val sponsor = startup.findViewById<ImageView>(R.id.startupSponsor)
        // The sponsor appears only after the settings have been read, so the test waits for it
        // before checking which resource the drawable came from.
        waitFor { sponsor.isVisible }
        assertEquals(R.drawable.velo_city_logo, shadowOf(sponsor.drawable).createdFromResId)
        assertEquals(MainActivity::class.java.name, shadowOf(startup).nextStartedActivity.component?.className)
        // nextStartedActivity consumes the start checked above; if it is still null after three
        // more seconds, MainActivity was started only once.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertNull(shadowOf(startup).nextStartedActivity)
    }

    @Test
    fun bottomNavigationShowsEachPageAndIndicatorsHideOnceSettingsExist() {
        val main = mainActivity()
        val binding = main.binding
        // Swiping between pages is off, so only the bottom navigation changes the page.
        assertFalse(binding.viewPager.isUserInputEnabled)
        // Before any settings row exists, the beta indicator shows and the staging indicator does
        // not.
        assertTrue(!binding.stagingIndicator.isVisible && binding.betaIndicator.isVisible)
        val pages = listOf(R.id.map to MapFragment::class, R.id.tracks to TrackFragment::class,
            R.id.results to WebViewFragment::class, R.id.chat to WebViewFragment::class,
            R.id.profile to ProfileFragment::class)
        // Walks from the last position (4, profile) back to 0 (map), so every selection moves the
        // pager away from where the previous one left it.
        for ((position, page) in pages.withIndex().reversed()) {
            binding.bottomNav.selectedItemId = page.first
            waitFor { main.page(position).isResumed }
            assertEquals(position, binding.viewPager.currentItem)
            // Results and chat share WebViewFragment, so only the position check above tells them
            // apart.
            assertTrue(page.second.isInstance(main.page(position)))
        }
        // Inserting the default settings must hide both indicators.
        runBlocking { koinSettings.insert(AppSettings.default()) }
        waitFor { !binding.stagingIndicator.isVisible && !binding.betaIndicator.isVisible }
    }

    @Test
    fun mapStyleSwitchFlipsStoredThemeAndMapFollows() {
        runBlocking { koinSettings.insert(AppSettings(mapTheme = AppSettings.MapTheme.LIGHT)) }
        val map = mainActivity().page(0) as MapFragment
        // getMapAsync's callback fills uri only if it runs before the return. Otherwise this call
        // gives null, and the waitFor condition is false for that call.
        fun styleUri(): String? {
            var uri: String? = null
            map.binding.mainMapView.getMapAsync { uri = it.style?.uri }
            return uri
        }
        // A stored LIGHT theme gives a style URI containing "light" and a checked switch.
        waitFor { styleUri()?.contains("light") == true }
        assertTrue(map.binding.swSwitchMapStyle.isChecked)
        // Each click flips the stored theme, first LIGHT to DARK and then back to LIGHT. The
        // stored value is awaited before the map style, whose URI must contain the theme's value.
        for (theme in listOf(AppSettings.MapTheme.DARK, AppSettings.MapTheme.LIGHT)) {
            map.binding.swSwitchMapStyle.performClick()
            waitFor { runBlocking { koinSettings.get() }?.mapTheme == theme }
            waitFor { styleUri()?.contains(theme.value) == true }
            // The switch is checked exactly when the theme is LIGHT.
            assertEquals(theme == AppSettings.MapTheme.LIGHT, map.binding.swSwitchMapStyle.isChecked)
        }
    }
}
