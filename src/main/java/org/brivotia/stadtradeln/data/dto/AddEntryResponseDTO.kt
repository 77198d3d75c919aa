/*
 * Parses the JSON answer to an added or edited kilometre book entry into the entry id and the list
 * of reached awards. fromJsonString is the only way in: it reads entry_id and the achievements
 * array and keeps only the names that match an Achievement constant.
 */
package org.brivotia.stadtradeln.data.dto

import org.json.JSONObject

/**
 * Answer of the kilometre book to an added or edited entry: the entry's id and the awards that the
 * new totals reached.
 */
data class AddEntryResponseDTO(
    val entryId: Int?,
    val achievements: List<Achievement>
) {
    /**
     * Constants are matched to the JSON strings by their exact name, case included, so renaming
     * one drops that award from every parsed answer.
     */
    enum class Achievement {
        KM25, KM50, KM100, KM250,
        TRACKS5, TRACKS10, TRACKS25, TRACKS50,
        STREAK3, STREAK5, STREAK7, STREAK14, STREAK21,
        B2S_FOOD_1, B2S_FOOD_2, B2S_FOOD_3, B2S_FOOD_4,
        B2S_HEALTH_1, B2S_HEALTH_2, B2S_HEALTH_3,
        B2S_ENERGY_1, B2S_ENERGY_2, B2S_ENERGY_3,
        B2S_CITIES_1, B2S_CITIES_2, B2S_CITIES_3,
        B2S_CONSUMPTION_1, B2S_CONSUMPTION_2, B2S_CONSUMPTION_3,
        B2S_CLIMATE_1, B2S_CLIMATE_2, B2S_CLIMATE_3,
        B2S_LIVING_1, B2S_LIVING_2, B2S_LIVING_3
    }

    companion object {
        /**
         * A null or empty body gives no entry id and no achievements. Achievement names this app
         * does not know are left out.
         */
        fun fromJsonString(json: String?): AddEntryResponseDTO {
            if (json.isNullOrBlank()) {
                return AddEntryResponseDTO(null, emptyList())
            }
            // Malformed JSON is not caught here: the JSONObject constructor throws JSONException
            // to the caller.
            val jsonObject = JSONObject(json)
            // Both a missing key and JSON null give a null id; any other value goes through
            // getInt, which throws JSONException when it is not a number.
            val entryId = if (jsonObject.isNull("entry_id")) null else jsonObject.getInt("entry_id")
            val achievements = jsonObject.optJSONArray("achievements")?.let { array ->
                (0 until array.length()).mapNotNull { i ->
                    val name = array.getString(i)
                    Achievement.values().firstOrNull { it.name == name }
                }
            } ?: emptyList()
            return AddEntryResponseDTO(entryId, achievements)
        }
    }
}
