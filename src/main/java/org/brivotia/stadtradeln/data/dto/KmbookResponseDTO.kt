/*
 * Parses the kilometre book's list answer into Track objects, one per element of the entries
 * array, each built through Track.Builder. Missing or JSON-null fields become null in the builder.
 * Any other field of the wrong type makes getInt, getDouble or getJSONObject throw JSONException
 * to the caller.
 */
package org.brivotia.stadtradeln.data.dto

import org.brivotia.stadtradeln.data.Track
import org.json.JSONObject

/**
 * The entries of a user's kilometre book as tracks. The entries name no user, so user_id stays at
 * the builder's default; the caller knows whose book it asked for.
 */
data class KmbookResponseDTO(val entries: List<Track>) {

    companion object {
        /**
         * A null or empty body gives no entries. The book gives distances in km; tracks keep metres.
         */
        fun fromJsonString(json: String?): KmbookResponseDTO {
            if (json.isNullOrBlank()) {
                return KmbookResponseDTO(emptyList())
            }
            // A body without an entries key, or whose entries value is not an array, also gives an
            // empty list.
            val array = JSONObject(json).optJSONArray("entries")
                ?: return KmbookResponseDTO(emptyList())
            val entries = (0 until array.length()).map { i ->
                val entry = array.getJSONObject(i)
                Track.Builder()
                    .setEntryId(entry.intOrNull("entry_id"))
                    .setEntryDate(entry.stringOrNull("entry_date"))
                    .setRouteTime(entry.stringOrNull("route_time"))
                    .setRouteDistance(
                        if (entry.isNull("route_distance")) null
                        else (entry.getDouble("route_distance") * 1000).toFloat()
                    )
                    .setRouteComment(entry.stringOrNull("route_comment"))
                    .setRoutePersons(entry.intOrNull("route_persons"))
                    .setTracksNumber(entry.intOrNull("route_tracks"))
                    .setRouteMovebisId(entry.stringOrNull("route_movebis_id"))
                    .build()
            }
            return KmbookResponseDTO(entries)
        }

        // isNull is true for a missing key and for JSON null alike.
        private fun JSONObject.stringOrNull(name: String): String? =
            if (isNull(name)) null else getString(name)

        /**
         * A fractional number such as 2.7 is cut to 2 by getInt; a non-numeric string throws.
         */
        private fun JSONObject.intOrNull(name: String): Int? =
            if (isNull(name)) null else getInt(name)
    }
}
