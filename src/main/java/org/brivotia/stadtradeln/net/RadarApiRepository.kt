/*
 * Serves as the base for repositories that talk to the radar service. It points baseUrl at a
 * resource-defined radar API address. Its companion builds web view URLs for showing one report,
 * listing the user's reports and creating a new one. Each URL starts from a resource string and
 * appends target, lang, communeUuid and theme. The create URL may also carry coordinates and an
 * address.
 */
package org.brivotia.stadtradeln.net

import android.content.res.Resources

import com.mapbox.geojson.Point

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

import org.brivotia.stadtradeln.R
import org.brivotia.stadtradeln.data.RadarEntry

abstract class RadarApiRepository(target: Target, internal val resources: Resources) : SrApiRepository(target, resources) {
    /**
     * Replaces the inherited base address, so requests that subclasses build against baseUrl
     * resolve to the radar API.
     */
    public override val baseUrl = resources.getString(R.string.radar_api_url)

    companion object {
        private const val GERMAN_LOCALE_CODE = "de"
        private const val ENGLISH_LOCALE_CODE = "en"

        fun getShowWebViewUrl(entry: RadarEntry, communeUuid: String, theme: String, resources: Resources): String {
            return resources.getString(R.string.url_radarShowMessage) +
                    "?target=view" +
                    "&lang=${getLanguageCode(resources)}" +
                    "&communeUuid=${communeUuid}" +
                    "&theme=${theme}" +
                    "&reportId=${entry.id}"
        }

        fun getMyReportsWebViewUrl(communeUuid: String, theme: String, resources: Resources): String {
            return resources.getString(R.string.url_radarMyMessages) +
                    "?target=my_reports" +
                    "&lang=${getLanguageCode(resources)}" +
                    "&communeUuid=${communeUuid}" +
                    "&theme=${theme}"
        }

        fun getCreateWebViewUrl(communeUuid: String, location: Point?, address: String?, theme: String, resources: Resources): String {
            var url = resources.getString(R.string.url_radarCreateMessage) +
                    "?target=new" +
                    "&lang=${getLanguageCode(resources)}" +
                    "&communeUuid=${communeUuid}" +
                    "&theme=${theme}"
            // Coordinates are appended as plain numbers; a point at latitude 51.5 and longitude
            // 7.4 adds &lat=51.5&long=7.4.
            if (location != null) {
                url += "&lat=${location.latitude()}&long=${location.longitude()}"
            }
            // Null or empty addresses add nothing. Other addresses are URL-encoded as UTF-8, so
            // "Main St 5" becomes Main+St+5.
            if (address != null && address.isNotEmpty()) {
                url += "&address=" + URLEncoder.encode(address, StandardCharsets.UTF_8.toString())
            }
            return url
        }

        // Language id "0" means German, everything else English
        internal fun getLanguageCode(resources: Resources): String {
            val id = resources.getString(R.string.language_id)
            return if (id == "0") GERMAN_LOCALE_CODE else ENGLISH_LOCALE_CODE
        }
    }
}
