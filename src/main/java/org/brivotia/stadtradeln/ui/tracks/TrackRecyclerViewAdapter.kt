/*
 * Turns a list of Track records into rows that show the weekday, date, duration, a sync-state icon
 * and the distance with its unit. A click on a row is reported to the InteractionHandler with the
 * track's local id. ListAdapter uses Track.DiffCallback to diff each submitted list and update
 * only the rows that changed.
 */
package org.brivotia.stadtradeln.ui.tracks

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Locale
import org.brivotia.stadtradeln.R
import org.brivotia.stadtradeln.data.Track
import org.brivotia.stadtradeln.databinding.ViewTrackItemBinding
import org.brivotia.stadtradeln.ui.routeDateFormat
import org.brivotia.stadtradeln.ui.routeDistanceFormat
import org.brivotia.stadtradeln.ui.routeTimeFormat

class TrackRecyclerViewAdapter(
    val interactionHandler: InteractionHandler
) : ListAdapter<Track, TrackRecyclerViewAdapter.ViewHolder>(Track.DiffCallback) {
    interface InteractionHandler {
        fun onElementClick(localId: Long)
    }

    /**
     * Set in onCreateViewHolder and read in onBindViewHolder; this relies on RecyclerView creating
     * a holder before it binds one.
     */
    lateinit var resources: Resources

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        resources = parent.resources
        return ViewHolder(ViewTrackItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        ))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.localId = item.local_id
        // The "EE" pattern gives the short weekday name in the device's default locale. A new
        // formatter is built on every bind.
        holder.day.text = SimpleDateFormat("EE", Locale.getDefault()).format(item.entry_date.time)
        holder.date.text = routeDateFormat(item.entry_date)
        holder.time.text = routeTimeFormat(item.route_time)
        // An entry_id of -1 shows the skipped icon, a null entry_id shows the pending icon, and
        // any other value shows the synced icon.
        holder.syncIcon.setImageDrawable(
            ResourcesCompat.getDrawable(
                resources, when {
                    item.entry_id == -1 -> R.drawable.ic_track_sync_skipped
                    item.entry_id == null -> R.drawable.ic_track_sync_pending
                    else -> R.drawable.ic_track_synced
                },
                null
            )
        )
        // routeDistanceFormat returns the number text and the unit text as a pair, which fill two
        // separate views.
        val distancePair = routeDistanceFormat(item.route_distance)
        holder.distanceText.text = distancePair.first
        holder.distanceUnit.text = distancePair.second
        // The listener is set again on every bind, so a recycled row reports the id of its current
        // track rather than the previous one.
        holder.itemView.setOnClickListener {
            interactionHandler.onElementClick(item.local_id)
        }
    }

    inner class ViewHolder(binding: ViewTrackItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * This holder field is written on bind, but the click listener uses the bound item's
         * local_id directly.
         */
        var localId: Long = 0
        val day = binding.day
        val date = binding.date
        val time = binding.time
        val syncIcon = binding.syncIcon
        val distanceText = binding.distanceText
        val distanceUnit = binding.distanceUnit

        override fun toString(): String {
            return super.toString() + " '" + day.text + date.text + "'"
        }
    }
}
