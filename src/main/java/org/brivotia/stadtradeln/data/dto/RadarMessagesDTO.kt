/*
 * Parses one paged answer of radar reports: content holds the reports, number is the page and
 * totalPages the page count. Each report is built by RadarEntry.fromJson.
 */
package org.brivotia.stadtradeln.data.dto

import org.json.JSONException
import org.json.JSONObject
import org.brivotia.stadtradeln.SrLog
import org.brivotia.stadtradeln.data.RadarEntry

/**
 * One page of radar reports around a location.
 */
data class RadarMessagesDTO(
    val entries: List<RadarEntry>,
    val page: Int,
    val totalPages: Int
) {
    companion object {
        const val TAG = "RadarMessagesDTO"

        /**
         * A null string or malformed JSON gives an empty page.
         */
        fun fromJsonString(string: String?): RadarMessagesDTO {
            if (string == null) return RadarMessagesDTO(listOf(), 0, 0)
            return try {
                val obj = JSONObject(string)
                val content = obj.optJSONArray("content")
                // With no content array the size is 0, so the block never runs and content!! is
                // never reached.
                val entries = List(content?.length() ?: 0) { RadarEntry.fromJson(content!!.getJSONObject(it)) }
                // optInt gives 0 when number or totalPages is missing.
                RadarMessagesDTO(entries, obj.optInt("number"), obj.optInt("totalPages"))
            } catch (e: JSONException) {
                SrLog.w(TAG, e.message ?: "")
                RadarMessagesDTO(listOf(), 0, 0)
            }
        }
    }
}
