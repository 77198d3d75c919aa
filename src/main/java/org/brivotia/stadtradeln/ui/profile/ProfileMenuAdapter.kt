/*
 * Shows the profile menu entries as a list of labels and reports taps to interactionHandler. As a
 * ListAdapter it takes new lists through submitList, and ProfileMenuEntry.DiffCallback lets only
 * changed rows rebind. Each row is inflated without attaching to the parent, because RecyclerView
 * attaches it itself.
 */
package org.brivotia.stadtradeln.ui.profile

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.brivotia.stadtradeln.data.ProfileMenuEntry
import org.brivotia.stadtradeln.databinding.ViewProfileMenuItemBinding

class ProfileMenuAdapter(
    val interactionHandler: InteractionHandler
) : ListAdapter<ProfileMenuEntry, ProfileMenuAdapter.ViewHolder>(ProfileMenuEntry.DiffCallback) {
    interface InteractionHandler {
        fun onElementClick(target: ProfileMenuEntry)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ViewProfileMenuItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        ))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.labelText.text = item.label
        // Replaced on every bind, so a recycled holder reports its current entry.
        holder.itemView.setOnClickListener {
            interactionHandler.onElementClick(item)
        }
    }

    class ViewHolder(binding: ViewProfileMenuItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val labelText = binding.labelText
    }
}
