/*
 * Turns a status key into one of five cases and ignores letter case, so "Processed" and
 * "PROCESSED" both give Processed.
 */
package org.brivotia.stadtradeln.data

/**
 * Status of a radar report. Keys the app does not know, "pending" among them, give Unknown.
 */
enum class MessageCategory {
    Unknown, Processing, Processed, Positive, Neutral;

    companion object {
        /**
         * Kotlin's lowercase() uses the root locale, so the mapping does not change with the
         * device language.
         */
        fun fromString(key: String): MessageCategory = when (key.lowercase()) {
            "processing" -> Processing
            "processed" -> Processed
            "positive" -> Positive
            "neutral" -> Neutral
            else -> Unknown
        }
    }
}
