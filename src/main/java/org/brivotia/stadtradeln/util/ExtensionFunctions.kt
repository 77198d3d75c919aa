package org.brivotia.stadtradeln.util

import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView

/**
 * Sets the listener for the highlighted suggestion of the drop-down. A tap on a suggestion selects
 * it (the list posts the selection) before the list performs the delayed item click, so the
 * listener runs ahead of the view's own completion; a listener that completes the text itself
 * dismisses the drop-down, and the item click that follows then replaces nothing.
 */
fun AutoCompleteTextView.setOnItemSelectedListener(listener: (AdapterView<*>?, View?, Int, Long) -> Unit) {
    onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            listener(parent, view, position, id)
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }
}
