/*
 * Parses radar report markers from JSON into RadarEntry values while tolerating missing or
 * malformed data. fromJsonString returns an entry with every field at its default for null or
 * unparsable text. fromJson fills a Builder field by field, logging each absent or mistyped key
 * and leaving that field at its default. The Builder changes a single inner instance, and build
 * hands back that same instance.
 */
package org.brivotia.stadtradeln.data

import org.json.JSONException
import org.json.JSONObject
import org.brivotia.stadtradeln.SrLog

data class RadarEntry(
    var id: Long,
    var latitude: Double,
    var longitude: Double,
    var reportId: Long,
    var reportDisplayId: String,
    var reportStatusKey: MessageCategory,
    var reportCategoryGroupId: Long
) {
    class Builder {
        /**
         * These defaults are what fields keep when their keys are missing: zero ids and
         * coordinates and MessageCategory.Unknown.
         */
        private val inner: RadarEntry = RadarEntry(
            0L,
            0.0,
            0.0,
            0L,
            "",
            MessageCategory.Unknown,
            0L
        )

        fun setId(id: Long) { inner.id = id }
        fun setLatitude(latitude: Double) { inner.latitude = latitude }
        fun setLongitude(longitude: Double) { inner.longitude = longitude }
        fun setReportId(reportId: Long) { inner.reportId = reportId }
        fun setReportDisplayId(reportDisplayId: String) { inner.reportDisplayId = reportDisplayId }
        /**
         * The raw status text is mapped through MessageCategory.fromString here, so the entry
         * stores a category and not the string.
         */
        fun setReportStatusKey(reportStatusKey: String) { inner.reportStatusKey = MessageCategory.fromString(reportStatusKey) }
        fun setReportCategoryGroupId(reportCategoryGroupId: Long) { inner.reportCategoryGroupId = reportCategoryGroupId }
        fun build(): RadarEntry {
            // No copy is made, so setter calls on the same Builder after build also change the
            // returned entry.
            return inner
        }
    }

    companion object {
        const val TAG = "RadarEntry"

        fun fromJsonString(string: String?): RadarEntry {
            return if (string == null) {
                Builder().build()
            } else {
                try {
                    fromJson(JSONObject(string))
                } catch (e: JSONException) {
                    Builder().build()
                }
            }
        }

        fun fromJson(obj: JSONObject): RadarEntry = Builder().apply {
            // Each key has its own try, so one bad key only resets that field; an object missing
            // latitude still gets its id, longitude and the rest.
            try {
                setId(obj.getLong("id"))
            } catch (e: JSONException) {
                SrLog.v(TAG, e.message ?: "")
            }
            try {
                setLatitude(obj.getDouble("latitude"))
            } catch (e: JSONException) {
                SrLog.v(TAG, e.message ?: "")
            }
            try {
                setLongitude(obj.getDouble("longitude"))
            } catch (e: JSONException) {
                SrLog.v(TAG, e.message ?: "")
            }
            try {
                setReportId(obj.getLong("reportId"))
            } catch (e: JSONException) {
                SrLog.v(TAG, e.message ?: "")
            }
            try {
                setReportDisplayId(obj.getString("reportDisplayId"))
            } catch (e: JSONException) {
                SrLog.v(TAG, e.message ?: "")
            }
            try {
                setReportStatusKey(obj.getString("reportStatusKey"))
            } catch (e: JSONException) {
                SrLog.v(TAG, e.message ?: "")
            }
            try {
                setReportCategoryGroupId(obj.getLong("reportCategoryGroupId"))
            } catch (e: JSONException) {
                SrLog.v(TAG, e.message ?: "")
            }
        }.build()
    }
}
