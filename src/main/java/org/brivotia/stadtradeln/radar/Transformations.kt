/*
 * Turns location and radius LiveData into a LiveData of items, serving from GeocachingMap when it
 * already has an entry for the point and radius, and otherwise fetching under GeocachingMap's
 * lock. Each change of either source starts an IO coroutine that looks up or fetches, then sets
 * mapFunction's output on the main dispatcher. A null lookup leaves the published value as it was.
 */
package org.brivotia.stadtradeln.radar

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.mapbox.geojson.Point
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import org.brivotia.stadtradeln.SrLog

class Transformations {
    companion object {
        const val TAG = "GEOCACHINGMAP"

        private suspend fun <T> updateGeocachingMap(point: Point, radius: Float, fetchFunction: suspend (point: Point, radius: Float) -> List<T>): List<T>? {
            if (GeocachingMap.has(point, radius)) {
                return GeocachingMap.get(point, radius)
            }
            // A fetch is already in progress
            if (GeocachingMap.lock.isLocked) {
                // Null tells callers to leave the result unchanged; this request is dropped, not
                // queued. A fetch that passed this check at the same time waits for the lock.
                return null
            }
            GeocachingMap.lock.withLock {
                try {
                    val caches = fetchFunction(point, radius)
                    // Empty results are not stored, so the next request for the same point and
                    // radius fetches again.
                    if (caches.isNotEmpty()) {
                        GeocachingMap.set(point, radius, caches)
                    }
                } catch (ex: Exception) {
                    // A failed fetch is only logged, with empty text if the exception has no
                    // message, and falls through to the cache read below.
                    SrLog.e(TAG, ex.message ?: "")
                }
                // Whatever the cache holds after the fetch is returned, even when nothing was
                // stored.
                return GeocachingMap.get(point, radius)
            }
        }

        fun <T> geocachingMap(
            scope: CoroutineScope,
            location: LiveData<Point>,
            radius: LiveData<Float>,
            fetchFunction: suspend (point: Point, radius: Float) -> List<T>,
            mapFunction: (caches: List<T>) -> List<T>
        ): MediatorLiveData<List<T>> {
            return MediatorLiveData<List<T>>().also { result ->
                result.addSource(location) { loc ->
                    scope.launch(Dispatchers.IO) {
                        // Until radius has a value, 0f is used as the radius.
                        val caches = updateGeocachingMap(
                            loc,
                            radius.value ?: 0f,
                            fetchFunction
                        )

                        if (caches != null) {
                            // LiveData.value may only be set on the main thread, so this child
                            // coroutine hops there.
                            launch(Dispatchers.Main) {
                                result.value = mapFunction(caches)
                            }
                        }
                    }
                }
                result.addSource(radius) { rad ->
                    scope.launch(Dispatchers.IO) {
                        // A radius change reuses the current location, or (0, 0) if none has
                        // arrived yet.
                        val caches = updateGeocachingMap(
                            location.value ?: Point.fromLngLat(0.0, 0.0),
                            rad,
                            fetchFunction
                        )

                        if (caches != null) {
                            launch(Dispatchers.Main) {
                                result.value = mapFunction(caches)
                            }
                        }
                    }
                }
            }
        }
    }
}
