/*
 * Starts dependency injection with the core, UI, data, HTTP and domain modules, initialises
 * Mapbox, and sends uncaught exceptions to the shared SrLog. It also holds app-wide objects that
 * other components reach through the application: a notifier, a mutex and constants. srLog is
 * assigned before the handlers are installed, and the handlers read it only when an exception
 * occurs.
 */
package org.brivotia.stadtradeln

import android.app.Application
import com.mapbox.mapboxsdk.Mapbox
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import org.brivotia.stadtradeln.data.dataModule
import org.brivotia.stadtradeln.data.httpModule
import org.brivotia.stadtradeln.domain.domainModule
import org.brivotia.stadtradeln.ui.uiModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.dsl.module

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
        startKoin {
            androidContext(this@SrApplication)
            modules(moduleSet.toList())
        }
        Mapbox.getInstance(this)
        srLog = SrLog.getInstance()
        Thread.setDefaultUncaughtExceptionHandler { _, throwable ->
            srLog.uncaughtException(throwable)
        }
        // A thread's own handler takes precedence over the default one; onCreate runs on the main
        // thread, so this covers it explicitly.
        Thread.currentThread().setUncaughtExceptionHandler { _, throwable ->
            srLog.uncaughtException(throwable)
        }
    }
}

val coreModule = module {
    single {
        // Grouping the three dispatchers in one injected object lets consumers receive them by
        // injection instead of naming Dispatchers directly.
        CoroutineDispatchers(
            main = Dispatchers.Main,
            default = Dispatchers.Default,
            io = Dispatchers.IO
        )
    }
}

val moduleSet: Set<Module> = setOf(coreModule, uiModule, dataModule, httpModule, domainModule)
