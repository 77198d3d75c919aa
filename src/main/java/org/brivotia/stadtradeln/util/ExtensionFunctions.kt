/*
 * Adapts a Kotlin lambda to the Android listener interface for AutoCompleteTextView selections.
 */
package org.brivotia.stadtradeln.util

import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView

/**
 * Sets the view's item-selected listener from a lambda with the four arguments of
 * [AdapterView.OnItemSelectedListener.onItemSelected]; nothing-selected is ignored.
 */
fun AutoCompleteTextView.setOnItemSelectedListener(listener: (AdapterView<*>?, View?, Int, Long) -> Unit) {
    // Each call replaces any listener set before, since the property holds a single one.
    onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            listener(parent, view, position, id)
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }
}
