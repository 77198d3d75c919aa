// Stand-in for the MapLibre map renderer (com.mapbox.mapboxsdk), whose native part cannot load on
// the JVM. It draws nothing: a source of locations for the location component.
package com.mapbox.mapboxsdk.location.engine

import android.app.PendingIntent
import android.os.Looper

interface LocationEngine {
    fun getLastLocation(callback: LocationEngineCallback<LocationEngineResult>)

    fun requestLocationUpdates(
        request: LocationEngineRequest,
        callback: LocationEngineCallback<LocationEngineResult>,
        looper: Looper?
    )

    fun requestLocationUpdates(request: LocationEngineRequest, pendingIntent: PendingIntent?)

    fun removeLocationUpdates(callback: LocationEngineCallback<LocationEngineResult>)

    fun removeLocationUpdates(pendingIntent: PendingIntent?)
}
