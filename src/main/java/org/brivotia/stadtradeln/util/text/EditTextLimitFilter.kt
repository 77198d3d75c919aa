/*
 * An InputFilter that range-checks integer text as it is typed or pasted.
 */
package org.brivotia.stadtradeln.util.text

import android.text.InputFilter
import android.text.Spanned

/**
 * Accepts an edit only when the whole text it leaves is a number from [min] to [max]; an empty
 * text is accepted, so the field can be cleared.
 */
class EditTextLimitFilter(private val min: Int, private val max: Int) : InputFilter {

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // Builds the text as it would read after the edit. For example, appending "3" to "25"
        // gives "253", which is above a maximum of 252, so the empty replaced range is returned
        // and the text stays "25". A lone "-" does not parse and is refused.
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        if (result.isEmpty()) {
            return null
        }
        val value = result.toIntOrNull()
        // null keeps the edit; the unchanged part of dest undoes it.
        return if (value != null && value in min..max) null else dest.subSequence(dstart, dend)
    }
}
