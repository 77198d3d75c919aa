/*
 * Calls the geocoding service with HTTP GET and turns its GeoJSON FeatureCollection answer into a
 * GeocodingResponse. search and reverse only build the URL. get runs the blocking OkHttp call on
 * the IO dispatcher, checks the status and maps each feature's address properties. Failures come
 * out as IOException, not as an empty result.
 */
package org.brivotia.stadtradeln.data.remote

import com.mapbox.geojson.FeatureCollection
import java.io.IOException
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.brivotia.stadtradeln.domain.model.Feature
import org.brivotia.stadtradeln.domain.model.FeatureProperties
import org.brivotia.stadtradeln.domain.model.GeocodingResponse

/**
 * Address search and reverse lookup of the geocoding service, which answers with a GeoJSON
 * FeatureCollection.
 */
class SrGeocodeApi(private val client: OkHttpClient, private val baseUrl: String) {

    /**
     * Only the query is URL-encoded; lat and lon are written with Double.toString, so 51.5 and
     * 7.25 give lat=51.5&lon=7.25.
     */
    suspend fun search(query: String, lat: Double, lon: Double): GeocodingResponse =
        get("$baseUrl/geocode/search?q=${URLEncoder.encode(query, "UTF-8")}&lat=$lat&lon=$lon")

    suspend fun reverse(lat: Double, lon: Double): GeocodingResponse =
        get("$baseUrl/geocode/reverse?lat=$lat&lon=$lon")

    /**
     * Throws IOException for a failed call or a code of 400 and above.
     */
    private suspend fun get(url: String): GeocodingResponse = withContext(Dispatchers.IO) {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Geocoding request failed: ${response.code}")
            val collection = FeatureCollection.fromJson(response.body?.string() ?: "")
            // A collection with no features list gives an empty response through orEmpty.
            GeocodingResponse(collection.features().orEmpty().map { feature ->
                fun property(key: String) =
                    if (feature.hasNonNullValueForProperty(key)) feature.getStringProperty(key) else null
                // Each feature keeps only these six address properties, in this order; absent or
                // null ones stay null, and the geometry is not carried over.
                Feature(
                    FeatureProperties(
                        property("name"),
                        property("street"),
                        property("housenumber"),
                        property("postcode"),
                        property("city"),
                        property("country")
                    )
                )
            })
        }
    }
}
