package org.brivotia.stadtradeln

import android.app.Application
import com.mapbox.mapboxsdk.Mapbox
import kotlinx.coroutines.sync.Mutex
import org.koin.android.ext.koin.androidContext
import org.koin.android.logger.AndroidLogger
import org.koin.core.context.startKoin

class SrApplication : Application() {
    val notifyWebview = SrObservable()
    lateinit var srLog: SrLog
    val reactivationLock = Mutex()

    companion object {
        const val CO2_FACTOR = 0.162f
        const val NOTIFICATION_CHANNEL = "sr-channel"
    }

    override fun onCreate() {
        super.onCreate()
        // Koin has to be started before any component resolves injected dependencies.
        startKoin {
            androidContext(this@SrApplication)
            AndroidLogger()
            modules(moduleSet.toList())
        }
        Mapbox.getInstance(this)
        // srLog is assigned before the handlers are installed so they never read an uninitialised
        // lateinit.
        srLog = SrLog.getInstance()
        Thread.setDefaultUncaughtExceptionHandler { _, throwable ->
            srLog.uncaughtException(throwable)
        }
        // A thread's own handler takes precedence over the default one; onCreate runs on the main
        // thread.
        Thread.currentThread().setUncaughtExceptionHandler { _, throwable ->
            srLog.uncaughtException(throwable)
        }
    }
}
