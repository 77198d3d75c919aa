/*
 * Reads and changes a user's kilometre book entries on the server. Each method switches to
 * Dispatchers.IO, points the inherited requestBuilder at a path under baseUrl and hands the built
 * request to newCall. The path names the user and, for edit and delete, the entry. Add and edit
 * send the same form fields by POST and parse the reply as AddEntryResponseDTO. getEntries parses
 * the reply as KmbookResponseDTO, and deleteEntry returns newCall's result as it is. The builder
 * belongs to the instance and is changed in place, so each method sets the URL anew before
 * building.
 */
package org.brivotia.stadtradeln.net

import android.content.res.Resources
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.Request
import org.brivotia.stadtradeln.data.Track
import org.brivotia.stadtradeln.data.dto.AddEntryResponseDTO
import org.brivotia.stadtradeln.data.dto.KmbookResponseDTO
import org.brivotia.stadtradeln.ui.routeDateApiFormat
import org.brivotia.stadtradeln.ui.routeTimeApiFormat

class KmbookRepository(
        target: Target,
        res: Resources
) : SrApiRepository(target, res) {


    /**
     * Runs on Dispatchers.IO and returns the server reply parsed as AddEntryResponseDTO.
     */
    suspend fun addEntry(track: Track) = withContext(Dispatchers.IO) {
        // The user in the path is the track's user_id, not looked up from the account.
        requestBuilder.url("$baseUrl/v1/kmbook/${track.user_id}/add")

        val body = FormBody.Builder()

        // The field is left out entirely when there is no movebis id, rather than sent empty.
        if (track.route_movebis_id != null)
            body.add("route_movebis_id", track.route_movebis_id!!)

        // route_tracks is sent in its string form.
        body.add("route_tracks", track.route_tracks.toString())
        // Date and time go through the shared API formatters, so add and edit send identical
        // formats.
        body.add("entry_date", routeDateApiFormat(track.entry_date))
        body.add("route_time", routeTimeApiFormat(track.route_time))
        // The API uses kilometres and Track stores metres, so 12500 m is sent as "12.5".
        body.add("route_distance", "${track.route_distance / 1000f}")
        body.add("route_comment", track.route_comment)

        // post() makes this a POST carrying the form, so the fields above must all be added before
        // this call.
        requestBuilder.post(body.build())

        val request: Request = requestBuilder.build()
        // The reply text from newCall goes straight to the DTO parser, and both steps run inside
        // the IO context.
        AddEntryResponseDTO.fromJsonString(newCall(request))
    }

    /**
     * Sends the same fields as addEntry, so a change to one form must be made in both methods.
     */
    suspend fun editEntry(track: Track) = withContext(Dispatchers.IO) {
        // The entry_id in the path selects which existing entry the form replaces.
        requestBuilder.url("$baseUrl/v1/kmbook/${track.user_id}/edit/${track.entry_id}")

        val body = FormBody.Builder()

        if (track.route_movebis_id != null)
            body.add("route_movebis_id", track.route_movebis_id!!)

        body.add("route_tracks", track.route_tracks.toString())
        body.add("entry_date", routeDateApiFormat(track.entry_date))
        body.add("route_time", routeTimeApiFormat(track.route_time))
        // Api uses kilometers, while the app always uses meter
        body.add("route_distance", "${track.route_distance / 1000f}")
        body.add("route_comment", track.route_comment)

        requestBuilder.post(body.build())

        val request: Request = requestBuilder.build()
        AddEntryResponseDTO.fromJsonString(newCall(request))
    }

    suspend fun deleteEntry(track: Track) = withContext(Dispatchers.IO) {
        // Both the user and the entry are taken from the track, and no body is sent.
        requestBuilder.url("$baseUrl/v1/kmbook/${track.user_id}/delete/${track.entry_id}")

        val request: Request = requestBuilder.build()
        // The raw reply is returned, so callers get no parsed result.
        newCall(request)
    }

    /**
     * Returns all kilometre book entries of the user, parsed as KmbookResponseDTO.
     */
    suspend fun getEntries(userId: Int) = withContext(Dispatchers.IO) {
        // The user id comes from the caller here, not from a track.
        requestBuilder.url("$baseUrl/v1/kmbook/${userId}")

        val request: Request = requestBuilder.build()
        KmbookResponseDTO.fromJsonString(newCall(request))
    }
}
