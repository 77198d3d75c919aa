package org.brivotia.stadtradeln

import android.accounts.AccountManager
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.viewModels
import androidx.viewpager2.widget.ViewPager2
import org.brivotia.stadtradeln.data.AppSettingsDao
import org.brivotia.stadtradeln.data.SrDatabase
import org.brivotia.stadtradeln.data.UinfoDao
import org.brivotia.stadtradeln.databinding.ActivityStartupBinding
import org.brivotia.stadtradeln.net.OauthRepository
import org.brivotia.stadtradeln.net.SrApiRepository
import org.brivotia.stadtradeln.ui.startup.StartupActivityViewModel
import org.brivotia.stadtradeln.ui.startup.StartupActivityViewModelFactory
import org.brivotia.stadtradeln.ui.startup.StartupPagerAdapter

/**
 * App startup activity
 *
 * Shows logo/gdpr information and redirects to [MainActivity]
 *
 */
class StartupActivity : SrActivity() {
    /**
     * Databinding
     */
    private lateinit var binding: ActivityStartupBinding

    /**
     * Fullscreen enabled / disabled
     */
    private var isFullscreen = false

    private lateinit var viewPager: ViewPager2

    /**
     * Runnable/Delay logic
     */
    private val hideHandler = Handler(Looper.getMainLooper())
    /**
     * Runs UI_ANIMATION_DELAY (300 ms) after hide(), so the action bar is gone before the status
     * and navigation bars are removed.
     */
    private val hidePart2Runnable = Runnable {
        // Delayed removal of status and navigation bar
        viewPager.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }
    private val showPart2Runnable = Runnable {
        supportActionBar?.show()
    }
    private val switchLogoRunnable = Runnable {
        switchView(StartupPagerAdapter.INDEX_LOGO)
    }
    private val switchGdprRunnable = Runnable {
        switchToMain()
    }
    private val hideRunnable = Runnable { hide() }

    /**
     * ViewModel + Dependencies
     */
    private val viewModel: StartupActivityViewModel by viewModels {
        // Runs lazily on the first viewModel access, which is the observe call in onCreate, after
        // the application context exists.
        val db = SrDatabase.createSrDatabase(applicationContext)
        val appSettingsDao: AppSettingsDao = db.appSettingsDao()
        val uinfoDao: UinfoDao = db.uinfoDao()
        val accountManager: AccountManager = AccountManager.get(applicationContext)

        val apiTarget: SrApiRepository.Target = SrApiRepository.Target.valueOfFlavour()
        val applicationResources: Resources = applicationContext.resources
        val oAuthRepository = OauthRepository(apiTarget, applicationResources)

        StartupActivityViewModelFactory(
            appSettingsDao,
            uinfoDao,
            accountManager,
            oAuthRepository
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityStartupBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // toggle() calls hide() while this is true. hide() clears it and show() sets it, so taps
        // alternate between the two.
        isFullscreen = AUTO_HIDE

        viewPager = binding.startupViewpager
        // Set up the user interaction to manually show or hide the system UI.
        viewPager.setOnClickListener { toggle() }

        viewPager.adapter = StartupPagerAdapter(this)
        viewPager.setCurrentItem(StartupPagerAdapter.INDEX_LOGO)

        // Check appsettings (gdpr)
        viewModel.appSettings.observe(this) { appSettings ->
            appSettings?.let {
                switchToMain()
            }
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Switch to the main screen once the logo has been shown
        delayedSwitchGdpr(LOGO_DISPLAY_TIME)
    }


    private fun toggle() {
        if (isFullscreen) {
            hide()
        } else {
            show()
        }
    }

    private fun hide() {
        // Hide UI first
        supportActionBar?.hide()
        isFullscreen = false

        // Schedule a runnable to remove the status and navigation bar after a delay
        hideHandler.removeCallbacks(showPart2Runnable)
        // Cancelling the pending show first means only the most recent of hide() or show() takes
        // effect.
        hideHandler.postDelayed(hidePart2Runnable, UI_ANIMATION_DELAY.toLong())
    }

    private fun show() {
        // Show the system bar
        viewPager.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        isFullscreen = true

        // Schedule a runnable to display UI elements after a delay
        hideHandler.removeCallbacks(hidePart2Runnable)
        hideHandler.postDelayed(showPart2Runnable, UI_ANIMATION_DELAY.toLong())
    }

    /**
     * Schedules a call to hide() in [delayMillis], canceling any
     * previously scheduled calls.
     */
    private fun delayedHide(delayMillis: Int) {
        // Removing first keeps at most one pending call, and each new call restarts the delay.
        hideHandler.removeCallbacks(hideRunnable)
        hideHandler.postDelayed(hideRunnable, delayMillis.toLong())
    }

    private fun delayedSwitchGdpr(delayMillis: Int) {
        // Same reset rule: the switch fires LOGO_DISPLAY_TIME (2000 ms) after the last call,
        // unless switchToMain has run meanwhile.
        hideHandler.removeCallbacks(switchGdprRunnable)
        hideHandler.postDelayed(switchGdprRunnable, delayMillis.toLong())
    }

    /**
     * Switch the current view
     */
    private fun switchView(index: Int) {
        viewPager.currentItem = index
    }

    /**
     * Switch to [MainActivity]
     */
    fun switchToMain() {
        hideHandler.removeCallbacks(switchGdprRunnable)
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Finishing drops this screen from the back stack, so Back from MainActivity does not
        // return to the logo.
        finish()
    }

    companion object {
        /**
         * Initial fullscreen state
         */
        private const val AUTO_HIDE = true

        private const val AUTO_HIDE_DELAY_MILLIS = 3000

        /**
         * Delay between action bar changes and the change of the status
         * and navigation bar.
         */
        private const val UI_ANIMATION_DELAY = 300

        /**
         * Logo diplay time
         */
        private const val LOGO_DISPLAY_TIME = 2000
    }
}
