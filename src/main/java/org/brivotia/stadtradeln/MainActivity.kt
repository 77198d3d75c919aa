/*
 * Hosts the app's main screen, where a bottom navigation bar drives a ViewPager2 with swiping
 * turned off, so pages change only through the navigation handler. A Koin-provided view model
 * feeds the chat badge, user info and settings through LiveData. It is refreshed on every page
 * change and on resume, where the MoveBIS service is also initialised and a sync is triggered.
 * Other screens reach the webview or login flow by building an intent with the companion builders,
 * which arrives in onNewIntent and is relaunched through the inherited result launcher. Results
 * come back in onResultReceived, which branches on a request code carried in the result data.
 */
package org.brivotia.stadtradeln

import android.accounts.AccountManager
import android.accounts.NetworkErrorException
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import de.cyface.energy_settings.TrackingSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.brivotia.stadtradeln.auth.CODE_LOGIN
import org.brivotia.stadtradeln.auth.CODE_REACTIVATE_REQUEST
import org.brivotia.stadtradeln.auth.CODE_WEBVIEW
import org.brivotia.stadtradeln.auth.FIELD_CODE
import org.brivotia.stadtradeln.auth.LoginRequiredException
import org.brivotia.stadtradeln.auth.SrPreferences
import org.brivotia.stadtradeln.auth.getActiveSrAuthToken
import org.brivotia.stadtradeln.auth.ui.login.LoginActivity
import org.brivotia.stadtradeln.data.AppSettings
import org.brivotia.stadtradeln.databinding.ActivityMainBinding
import org.brivotia.stadtradeln.movebis.MovebisServiceUtils
import org.brivotia.stadtradeln.net.SrApiRepository
import org.brivotia.stadtradeln.ui.main.BottomNavInteractionHandler
import org.brivotia.stadtradeln.ui.main.MainActivityViewModel
import org.brivotia.stadtradeln.ui.main.MenuPagerAdapter
import org.brivotia.stadtradeln.ui.profile.ProfileFragment
import org.brivotia.stadtradeln.ui.webview.WebViewActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : SrActivity(), NavigationHandler {
    lateinit var binding: ActivityMainBinding
    val mainActivityViewModel by viewModel<MainActivityViewModel>()
    /**
     * Stays null until onCreate has built the pager, nav view and adapter that it wraps.
     */
    private var bottomNavigationInteractionHandler: BottomNavInteractionHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val navView = binding.bottomNav
        val menu = navView.menu
        val pagerAdapter = MenuPagerAdapter(menu, this)
        val viewPager = binding.viewPager
        viewPager.isUserInputEnabled = false
        // Keeps up to five pages on each side of the current one, so switching tabs does not
        // recreate their fragments.
        viewPager.offscreenPageLimit = 5
        bottomNavigationInteractionHandler = BottomNavInteractionHandler(viewPager, navView, pagerAdapter)

        // The badge is created on first use and reused afterwards. A count of 0 hides it, and a
        // count of 3 shows it with "3".
        mainActivityViewModel.chatUnread.observe(this) { chatUnreadNumber ->
            with(navView.getOrCreateBadge(R.id.chat)) {
                isVisible = chatUnreadNumber > 0
                number = chatUnreadNumber
            }
        }
        // A null user info is ignored. When the service is not yet initialised, the token reaches
        // it later through movebisServiceInit, which passes the current uinfo value.
        mainActivityViewModel.uinfo.observe(this) { uInfo ->
            uInfo?.let { info ->
                MovebisServiceUtils.dataCapturingService?.let {
                    // Only updates the MoveBIS service if it is initialized
                    MovebisServiceUtils.registerToken(info.username, info.token)
                }

                // Populates the splash screen with the user information
                mainActivityViewModel.updateSplashInfo(info)
            }
        }
        // Any non-null settings value hides both indicators, while a null value leaves their
        // visibility unchanged.
        mainActivityViewModel.appSettings.observe(this) {
            it?.let {
                binding.stagingIndicator.visibility = View.GONE
                binding.betaIndicator.visibility = View.GONE
            }
        }

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Each newly selected page triggers a view model refresh, because the pager only
                // changes pages through navigation.
                mainActivityViewModel.refresh(this@MainActivity)
            }
        })

        SrPreferences.get(applicationContext)

        // disabling default back press for app closing
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // The callback is always enabled, so back presses are consumed on every page.
                    // Only page index 3 finishes the activity, and on any other page the press
                    // does nothing.
                    if (viewPager.currentItem == 3) {
                        finish()
                    }
                }
            },
        )
    }

    /**
     * If both extras are present, both intents are launched, the webview one first and then the
     * login one.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // verifying the intent has a value for notification intent launch
        if (intent.hasExtra(INTENT_KEY_LAUNCH_WEBVIEW)) {
            val webviewIntent: Intent?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                webviewIntent =
                    intent.getParcelableExtra(INTENT_KEY_LAUNCH_WEBVIEW, Intent::class.java)
            } else {
                @Suppress("DEPRECATION")
                webviewIntent = intent.getParcelableExtra(INTENT_KEY_LAUNCH_WEBVIEW)
            }
            // hasExtra only proves that the key exists, so the non-null assertion relies on the
            // builder having stored an Intent under it.
            activityResultLauncher.launch(webviewIntent!!)
        }
        if (intent.hasExtra(INTENT_KEY_LAUNCH_LOGIN)) {
            val loginIntent: Intent?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                loginIntent =
                    intent.getParcelableExtra(INTENT_KEY_LAUNCH_LOGIN, Intent::class.java)
            } else {
                @Suppress("DEPRECATION")
                loginIntent = intent.getParcelableExtra(INTENT_KEY_LAUNCH_LOGIN)
            }
            activityResultLauncher.launch(loginIntent!!)
        }
    }

    override fun onResume() {
        super.onResume()
        mainActivityViewModel.refresh(this)
        // Runs after refresh and before the sync. It receives whatever user info the view model
        // holds at this moment, which may still be null.
        movebisServiceInit()
        mainActivityViewModel.triggerSync(this)
    }

    /**
     * Created during construction with empty callbacks for both outcomes, and handed to the
     * MoveBIS initialisation on each resume.
     */
    private val locationPermissionLauncher =
        registerPermissionCallbacks(this, {}, {})

    override fun openProfileFragment() {
        // Selecting the tab first moves the pager to the profile page. If no ProfileFragment is
        // attached yet, the follow-up call is skipped, and the two methods below behave the same
        // way.
        binding.bottomNav.selectedItemId = R.id.profile
        supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().firstOrNull()
            ?.openProfile()
    }

    override fun openProfileCo2ComparisonFragment() {
        binding.bottomNav.selectedItemId = R.id.profile
        supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().firstOrNull()
            ?.openProfileCo2Comparison()
    }

    override fun openRadarReportsFragment() {
        binding.bottomNav.selectedItemId = R.id.profile
        supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().firstOrNull()
            ?.openMyRadarReports()
    }

    override fun onPause() {
        super.onPause()
        // Releases the inherited location request lock only if it is held, so a paused activity
        // does not keep it.
        if (locationRequestLock.isLocked)
            locationRequestLock.unlock()
    }

    private fun movebisServiceInit() {
            MovebisServiceUtils.initService(
                this,
                locationPermissionLauncher,
                (application as SrApplication),
                SrApiRepository.Target.valueOfFlavour(),
                mainActivityViewModel.uinfo.value
            )
    }

    /**
     * Checks for battery, energy and GNSS restrictions and prompts warning dialog if active.
     *
     * @return `true` if some are active.
     */
    fun areEnergyRestrictionsActive(): Boolean {
        // The checks run in a fixed order: GNSS, then energy saver, then background restriction.
        // The first active one shows its dialog and returns, so one call shows at most one dialog.
        if (!TrackingSettings.isGnssEnabled(this)) {
            TrackingSettings.showGnssWarningDialog(this)
            return true
        }
        // Because the SDK check comes first in the &&, the TrackingSettings query is never made
        // below API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && TrackingSettings.isEnergySaferActive(
                this
            )
        ) { // Requires SDK 28
            TrackingSettings.showEnergySaferWarningDialog(this)
            return true
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && TrackingSettings.isBackgroundProcessingRestricted(
                this
            )
        ) { // Requires SDK 28
            TrackingSettings.showRestrictedBackgroundProcessingWarningDialog(this)
            return true
        }

        return false
    }

    override fun onResultReceived(activityResult: ActivityResult) {
        super.onResultReceived(activityResult)
        // The code is null when the result carries no data, and then no branch below matches.
        val requestCode = activityResult.data?.getIntExtra(FIELD_CODE, 0)
        // Follow up tasks on success of webview
        if (requestCode == CODE_WEBVIEW || requestCode == CODE_REACTIVATE_REQUEST) {
            val requestCodeIntent =
                Intent(applicationContext, WebViewActivity::class.java)
            // CLEAR_TOP brings an existing WebViewActivity to the top and closes the activities
            // above it. The EXIT extra is passed for that activity to act on.
            requestCodeIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            requestCodeIntent.putExtra("EXIT", true)
            startActivity(requestCodeIntent)

            if (requestCode == CODE_REACTIVATE_REQUEST) {
                // Unlocks the notification center after deleting ones account since the reactivation lock
                // is meaningless then
                val app = application as SrApplication
                app.reactivationLock.unlock(app)
            }
        }

        if (requestCode == CODE_LOGIN) {
            val requestCodeIntent =
                Intent(applicationContext, LoginActivity::class.java)
            requestCodeIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            requestCodeIntent.putExtra("EXIT", true)
            startActivity(requestCodeIntent)

            // trigger sync after new login to submit pending trip if exists
            val accountManager = AccountManager.get(this)
            // The token lookup goes through AccountManager on the IO dispatcher so the main thread
            // is not blocked.
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val token = getActiveSrAuthToken(accountManager, this@MainActivity, AppSettings.default())
                    // A token without an access token leaves the flag and the webview untouched.
                    if (token.accessToken != null) {
                        // The flag update, webview ping and log run back on the main thread.
                        lifecycleScope.launch(Dispatchers.Main) {
                            hasPendingChanges = true
                            (application as SrApplication).notifyWebview.ping()
                            SrLog.d(TAG, "Successfully got token after login")
                        }
                    }
                } catch (e: LoginRequiredException) {
                    // no token received
                } catch (e: NetworkErrorException) {
                    // no token received
                } catch (e: Exception) {
                    SrLog.e(TAG, e.message + ": " + e.stackTraceToString())
                }
            }
        }
    }

    companion object {
        private const val TAG = "MAIN_AUTH"
        private const val INTENT_KEY_LAUNCH_WEBVIEW = "launch_webview"
        private const val INTENT_KEY_LAUNCH_LOGIN = "launch_login"
        const val SUPPORT_EMAIL = "help@app.example"
        /**
         * Process-wide flag that is set to true after a successful token fetch following login.
         * Nothing in this class resets it.
         */
        var hasPendingChanges = false

        /**
         * Builder for the intent to launch this [MainActivity] which then launches the given webview intent.
         *
         * @param packageContext The activity context in which to build the intent.
         * @param webviewIntent `Intent` to launch the [WebViewActivity]
         * @see MainActivity.onNewIntent
         */
        fun buildLaunchWebviewIntent(
            packageContext: Context,
            webviewIntent: Intent,
        ): Intent {
            val intent = Intent(packageContext, MainActivity::class.java)
            // When MainActivity already exists in the task, CLEAR_TOP together with SINGLE_TOP
            // reuses that instance. The intent is then delivered to onNewIntent instead of
            // creating a new instance.
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra(INTENT_KEY_LAUNCH_WEBVIEW, webviewIntent)
            return intent
        }


        /**
         * Builder for the intent to launch this [MainActivity] which then launches the given login intent.
         *
         * @param packageContext The activity context in which to build the intent.
         * @param loginIntent `Intent` to launch the [LoginActivity]
         * @see MainActivity.onNewIntent
         */
        fun buildLaunchLoginIntent(
            packageContext: Context,
            loginIntent: Intent,
        ): Intent {
            val intent = Intent(packageContext, MainActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // The wrapped intent is stored as a Parcelable extra, which onNewIntent reads back
            // under the same key.
            intent.putExtra(INTENT_KEY_LAUNCH_LOGIN, loginIntent)
            return intent
        }
    }
}
