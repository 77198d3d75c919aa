package org.brivotia.stadtradeln.radar

import com.mapbox.geojson.Point
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex
import kotlin.math.floor

/**
 * In-memory cache of values keyed by a location grid cell.
 */
object GeocachingMap {

    /**
     * set, has and get never take this lock themselves.
     */
    val lock = Mutex()

    /**
     * Internal storage.
     */
    private val storage = ConcurrentHashMap<String, Any>()


    /**
     * Sets value at the key computed from location and radius.
     * @param location location
     * @param radius radius
     * @param value value
     */
    fun set(location: Point, radius: Float, value: Any) {
        val key = computeKey(location, radius)
        storage[key] = value
    }


    /**
     * Checks if there are cached data.
     * @param location location
     * @param radius radius
     */
    fun has(location: Point, radius: Float) : Boolean {
        val key = computeKey(location, radius)
        return storage.containsKey(key)
    }


    /**
     * Gets the value associated with the key.
     * Does NO validation. Unsafe.
     * @param location location
     * @param radius radius
     * @return value
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(location: Point, radius: Float) : T {
        val key = computeKey(location, radius)
        // A missing key yields null cast to T. A wrong T fails only where the caller uses the
        // value, not here.
        return storage[key] as T
    }


    /**
     * Compute grid cell key.
     * @param location location
     * @param radius radius
     * @return hash key
     */
    private fun computeKey(location: Point, radius: Float) : String {
        val latitude = location.latitude()
        val longitude = location.longitude()
        // Radius scales degrees before flooring, so it acts as cells per degree: latitude 52.52
        // with radius 10 gives 525. Floor keeps small negatives apart from zero: -0.05 gives -1.
        return String.format("%d:%d", floor(latitude * radius).toInt(), floor(longitude * radius).toInt())
    }
}
