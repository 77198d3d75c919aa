/*
 * Shows a list of weeks, and each row holds its own nested list of that week's tracks. The outer
 * ListAdapter diffs weeks with TrackWeek.DiffCallback. Each ViewHolder owns a
 * TrackRecyclerViewAdapter and an ItemTouchHelper, both set up once when the holder is created,
 * and binding only hands the week's tracks to that nested adapter. The fold state lives in the
 * adapter rather than in the holders, so it survives recycling and rebinding. Week taps, track
 * clicks and swipes all go to one InteractionHandler, which is also the handler of every nested
 * adapter.
 */
package org.brivotia.stadtradeln.ui.tracks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.brivotia.stadtradeln.SrApplication
import org.brivotia.stadtradeln.data.TrackWeek
import org.brivotia.stadtradeln.databinding.ViewTrackWeekItemBinding
import org.brivotia.stadtradeln.ui.routeDistanceFormat
import org.brivotia.stadtradeln.ui.weekCo2Format
import org.brivotia.stadtradeln.ui.weekDateFormat

/**
 * One row per week: its number and dates, distance and CO2 sums, and the list of its tracks,
 * which a tap on the week folds and unfolds.
 */
class TrackWeekRecyclerViewAdapter(
    val interactionHandler: InteractionHandler
) : ListAdapter<TrackWeek, TrackWeekRecyclerViewAdapter.ViewHolder>(TrackWeek.DiffCallback) {
    /**
     * Extends the track list's handler, so one object can serve both the week adapter and every
     * nested track adapter.
     */
    interface InteractionHandler : TrackRecyclerViewAdapter.InteractionHandler {
        fun onWeekClick(view: View)
        fun onElementSwipe(localId: Long)
    }

    /**
     * The weeks (campaign week or not, start time) whose track list is folded; kept across
     * rebinds.
     */
    private val foldedWeeks = mutableSetOf<Pair<Boolean, Long>>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ViewTrackWeekItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        ))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val week = getItem(position)
        val binding = holder.binding

        binding.includeCalendarWeek.weekNumberLabel.text = week.calendarWeek.toString()
        binding.includeTrackingWeek.weekDate.text = weekDateFormat(week.start, week.end)
        // The campaign week's number and its label (set by the layout) show for campaign weeks only.
        val campaignVisibility = if (week.isCampaignWeek) View.VISIBLE else View.GONE
        binding.includeTrackingWeek.weekNumber.text = week.weekNumber.toString()
        binding.includeTrackingWeek.llWeekCircle.visibility = campaignVisibility
        binding.includeTrackingWeek.weekLabel.visibility = campaignVisibility

        val distance = week.distance
        // routeDistanceFormat returns the number and the unit apart: 999 m gives "999" and "m",
        // and 1000 m gives "1.0" and "km".
        val distancePair = routeDistanceFormat(distance)
        binding.distanceAmount.text = distancePair.first
        binding.distanceUnit.text = distancePair.second
        // Metres times the kg per km factor gives grams, as weekCo2Format expects.
        binding.co2Text.text = weekCo2Format(distance * SrApplication.CO2_FACTOR)

        holder.tracksAdapter.submitList(week.tracks)
        // The key holds the start time in milliseconds rather than the position, so a week stays
        // folded when weeks are added above it or the list is resubmitted. The campaign flag keeps
        // a campaign week apart from a calendar week that starts at the same moment.
        val weekKey = week.isCampaignWeek to week.start.timeInMillis
        binding.weekTracksList.visibility =
            if (weekKey in foldedWeeks) View.GONE else View.VISIBLE
        binding.layoutContainer.setOnClickListener { view ->
            if (!foldedWeeks.remove(weekKey)) {
                foldedWeeks.add(weekKey)
            }
            binding.weekTracksList.visibility =
                if (weekKey in foldedWeeks) View.GONE else View.VISIBLE
            interactionHandler.onWeekClick(view)
        }
    }

    inner class ViewHolder(val binding: ViewTrackWeekItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val tracksAdapter = TrackRecyclerViewAdapter(interactionHandler)

        init {
            binding.weekTracksList.layoutManager = LinearLayoutManager(binding.root.context)
            binding.weekTracksList.adapter = tracksAdapter
            // Drag directions are 0, so only left and right swipes on a track row are handled, and
            // onMove only ever refuses a move.
            ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
                0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            ) {
                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean = false

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    // The row comes back; it goes away only when the deleted track leaves the list.
                    tracksAdapter.notifyItemChanged(viewHolder.bindingAdapterPosition)
                    // The cast holds because this helper is attached only to this holder's track
                    // list, whose holders come from TrackRecyclerViewAdapter.
                    interactionHandler.onElementSwipe((viewHolder as TrackRecyclerViewAdapter.ViewHolder).localId)
                }
            }).attachToRecyclerView(binding.weekTracksList)
        }
    }
}
