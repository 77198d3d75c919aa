/*
 * Holds the single shared server, which by lazy starts once, on port 8787, at first use.
 */
package org.brivotia.standin.server

/**
 * The one API stand-in of the test JVM on the port the app's URL strings name. This package is
 * kept out of Robolectric's sandbox (see SrTestRunner), so every test class shares this instance.
 */
object RunningStandIn {
    const val PORT = 8787

    val server: ApiStandIn by lazy { ApiStandIn.start(PORT) }
}
