/*
 * Base class for Robolectric tests that drive the real activities against a local test server.
 * Helpers log in through the UI, open the database briefly and pump the main looper until a
 * condition holds.
 */
package org.brivotia.stadtradeln

import android.os.Looper
import androidx.fragment.app.Fragment
import kotlinx.coroutines.runBlocking
import org.brivotia.stadtradeln.auth.ui.login.LoginActivity
import org.brivotia.stadtradeln.auth.waitingContinuations
import org.brivotia.stadtradeln.data.SrDatabase
import org.brivotia.stadtradeln.movebis.MovebisServiceUtils
import org.brivotia.standin.server.ApiStandIn
import org.brivotia.standin.server.RunningStandIn
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Base of the app's tests: the API stand-in runs on the port the app's URL strings name and
 * starts each test from its data files; the app's process-wide objects are reset after each test,
 * as a new process would have them.
 */
@RunWith(SrTestRunner::class)
abstract class AppTest {
    companion object {
        /**
         * Maps user names to passwords for the server's test users, so that login can take the
         * password from the name.
         */
        val PASSWORDS = mapOf("anna" to "anna-rides-2026", "bernd" to "bernd-pedals-42", "carla" to "carla-closed-1")
    }

    /**
     * A single server object is shared by every test.
     */
    val server: ApiStandIn = RunningStandIn.server
    val app: SrApplication get() = RuntimeEnvironment.getApplication() as SrApplication

    @Before
    fun resetServer() {
        server.reset()
    }

    @After
    fun resetProcess() {
        MovebisServiceUtils.deinitService()
        // The lock is unlocked only when it is held.
        if (locationRequestLock.isLocked) locationRequestLock.unlock()
        waitingContinuations.clear()
        MainActivity.hasPendingChanges = false
        // stopKoin comes last, after the objects above are reset, so that the next test's
        // application can start a new Koin container.
        stopKoin()
    }

    /**
     * Logs in through LoginActivity as a user does and waits until the account, the tokens and the
     * user info are stored. Users of the stand-in: anna (id 1001, edit enabled, kilometre book with
     * two entries), bernd (1002, two persons, school campaign), carla (1003, editing closed).
     */
    fun login(username: String = "anna", password: String = PASSWORDS.getValue(username)): LoginActivity {
        // setup() runs the activity through create, start and resume, so the form is ready for
        // input.
        val activity = Robolectric.buildActivity(LoginActivity::class.java, LoginActivity.buildIntent(app)).setup().get()
        activity.binding.username.setText(username)
        activity.binding.password.setText(password)
        activity.binding.login.performClick()
        waitFor { activity.isFinishing }
        // A separate database instance polls for the user row and is closed once the row appears.
        val db = SrDatabase.createSrDatabase(app)
        waitFor { runBlocking { db.uinfoDao().findByUsername(username) } != null }
        db.close()
        return activity
    }

    /**
     * Opens a new database for each call, runs the block while blocking, and closes the database
     * even when the block throws.
     */
    fun <T> db(block: suspend SrDatabase.() -> T): T {
        val db = SrDatabase.createSrDatabase(app)
        try {
            return runBlocking { db.block() }
        } finally {
            db.close()
        }
    }

    fun mainActivity(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The view pager's page at [position] once its view exists. */
    fun MainActivity.page(position: Int): Fragment {
        // FragmentStateAdapter tags its fragments with "f" followed by the item id, which by
        // default is the position.
        waitFor { supportFragmentManager.findFragmentByTag("f$position")?.view != null }
        return supportFragmentManager.findFragmentByTag("f$position")!!
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper and waits for background work until [done] holds or [timeoutMs] passes. */
    fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // The condition is checked before the deadline, so a condition met in the last round
            // still passes; otherwise check throws IllegalStateException. With the default 10_000
            // ms and 20 ms sleeps, there are at most about 500 rounds.
            check(System.currentTimeMillis() < end) { "condition not reached in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }
}
