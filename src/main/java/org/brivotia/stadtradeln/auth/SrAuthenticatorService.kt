/*
 * A bound service that hands the system's account framework the binder of an SrAuthenticator.
 * onCreate builds the authenticator once and runs before any onBind, so the lateinit field is
 * always set when it is read.
 */
package org.brivotia.stadtradeln.auth

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Hands [SrAuthenticator] to the system's account manager (declared in the manifest with the
 * AccountAuthenticator intent filter).
 */
class SrAuthenticatorService : Service() {
    private lateinit var authenticator: SrAuthenticator

    override fun onCreate() {
        super.onCreate()
        authenticator = SrAuthenticator(this)
    }

    override fun onBind(intent: Intent?): IBinder? = authenticator.iBinder
}
