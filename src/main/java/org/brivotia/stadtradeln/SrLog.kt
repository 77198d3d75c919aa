/*
 * Sends each log call by severity: debug-level messages go to Android logcat, while warnings and
 * errors go to Sentry as "tag:message" events. getInstance lazily creates one shared instance, and
 * the companion's static v/d/w/e forward to it. uncaughtException passes a throwable straight to
 * Sentry.captureException.
 */
package org.brivotia.stadtradeln

import android.util.Log
import io.sentry.Sentry
import io.sentry.SentryLevel

class SrLog private constructor() {

    /**
     * Only DEBUG goes to logcat. Any other level becomes a Sentry message, so tag "Net" with
     * message "timeout" is sent as "Net:timeout".
     */
    private fun log(severity: SentryLevel, tag: String, message: String) {
        if (severity == SentryLevel.DEBUG) {
            Log.d(tag, message)
        } else {
            Sentry.captureMessage("$tag:$message", severity)
        }
    }

    /**
     * v also maps to DEBUG, so verbose messages never reach Sentry.
     */
    fun v(tag: String, message: String) {
        log(SentryLevel.DEBUG, tag, message)
    }

    fun d(tag: String, message: String) {
        log(SentryLevel.DEBUG, tag, message)
    }

    fun w(tag: String, message: String) {
        log(SentryLevel.WARNING, tag, message)
    }

    fun e(tag: String, message: String) {
        log(SentryLevel.ERROR, tag, message)
    }

    private fun severityToString(severity: Int): String = when (severity) {
        Log.VERBOSE -> "VERBOSE"
        Log.DEBUG -> "DEBUG"
        Log.WARN -> "WARN"
        Log.ERROR -> "ERROR"
        else -> "LEVEL:$severity"
    }

    fun uncaughtException(exc: Throwable) {
        Sentry.captureException(exc)
    }

    companion object {

        @Volatile
        private var sharedInstance: SrLog? = null

        fun getInstance(): SrLog {
            // The volatile field lets later calls skip the lock. The second null check inside
            // synchronized stops two racing threads from each building an instance.
            return sharedInstance ?: synchronized(this) {
                sharedInstance ?: buildSrLog().also { sharedInstance = it }
            }
        }

        private fun buildSrLog(): SrLog {
            return SrLog()
        }

        fun v(tag: String, message: String) {
            // Static calls never create the instance and throw until getInstance has run once.
            sharedInstance?.v(tag, message) ?: throw Exception("SrLog not initalized before static use")
        }

        fun d(tag: String, message: String) {
            sharedInstance?.d(tag, message) ?: throw Exception("SrLog not initalized before static use")
        }

        fun w(tag: String, message: String) {
            sharedInstance?.w(tag, message) ?: throw Exception("SrLog not initalized before static use")
        }

        fun e(tag: String, message: String) {
            sharedInstance?.e(tag, message) ?: throw Exception("SrLog not initalized before static use")
        }
    }
}
