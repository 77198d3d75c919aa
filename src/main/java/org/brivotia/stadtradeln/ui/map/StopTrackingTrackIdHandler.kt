/*
 * Runs once a stopped track has its local id: it stores the id, sends the track and rewires the
 * show-track button to open that track.
 */
package org.brivotia.stadtradeln.ui.map

import org.brivotia.stadtradeln.SrActivity
import org.brivotia.stadtradeln.TrackDisplayActivity
import org.brivotia.stadtradeln.data.Track
import org.brivotia.stadtradeln.ui.main.MainActivityViewModel

internal class StopTrackingTrackIdHandler(private val track: Track, private val fragment: MapFragment, private val mainViewModel: MainActivityViewModel): (Long) -> Unit {
    override fun invoke(id: Long) {
        // The id is set before sending, so the track passed to sendTrack carries it.
        track.local_id = id
        fragment.viewModel.sendTrack(fragment.requireActivity() as SrActivity, track, StopTrackingResultHandler(mainViewModel, fragment))
        // This replaces any earlier listener, and the captured id makes the button open this
        // track.
        fragment.binding.showTrackButton.setOnClickListener {
            fragment.startActivity(TrackDisplayActivity.createIntent(fragment.requireActivity(), id))
        }
    }
}
