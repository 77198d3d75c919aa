/*
 * Describes one profile menu row and tells DiffUtil how to match rows across list updates.
 */
package org.brivotia.stadtradeln.data

import androidx.recyclerview.widget.DiffUtil

data class ProfileMenuEntry(
    val id: Int,
    val label: String,
    val targetString: Int
) {
    object DiffCallback : DiffUtil.ItemCallback<ProfileMenuEntry>() {
        override fun areItemsTheSame(oldItem: ProfileMenuEntry, newItem: ProfileMenuEntry): Boolean {
            // Identity rests only on id, so an entry whose label changes under the same id counts
            // as the same row with changed contents.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: ProfileMenuEntry, newItem: ProfileMenuEntry): Boolean {
            return oldItem.id == newItem.id && oldItem.label == newItem.label &&
                    oldItem.targetString == newItem.targetString
        }
    }
}
