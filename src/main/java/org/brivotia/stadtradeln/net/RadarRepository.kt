/*
 * Fetches radar messages around a point from the radar API on the IO dispatcher and parses the
 * response into a RadarMessagesDTO.
 */
package org.brivotia.stadtradeln.net

import android.content.res.Resources

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.brivotia.stadtradeln.data.dto.RadarMessagesDTO

class RadarRepository(target: Target, resources: Resources) : RadarApiRepository(target, resources) {

    suspend fun getMessagesByLatLng(lat: Double, lng: Double, distance: Float, page:Int = 0): RadarMessagesDTO {
        return withContext(Dispatchers.IO) {
            val request = requestBuilder.apply {
                // Asks for at most 100 messages per page, starting at page 0 by default; the
                // radius parameter takes distance unchanged.
                url("$baseUrl/api/v1/location?lang=${getLanguageCode(resources)}&latitude=${lat}&longitude=${lng}&radius=${distance}&size=100&page=$page")
            }.build()
            // The raw response text from newCall is parsed straight into the DTO returned to the
            // caller.
            RadarMessagesDTO.fromJsonString(newCall(request))
        }
    }
}
