/*
 * Toggles tracking from its current state: a running tracking is paused and any other state
 * resumes it, while the passed callbacks set the fragment's matching tracking state.
 */
package org.brivotia.stadtradeln.ui.map

import androidx.fragment.app.FragmentActivity
import org.brivotia.stadtradeln.MainActivity
import org.brivotia.stadtradeln.movebis.MovebisServiceUtils

/**
 * Pauses a running tracking, otherwise resumes it unless energy restrictions are active.
 */
internal class TrackingStateHandler(
    private val act: FragmentActivity,
    private val fragment: MapFragment
) : (MovebisServiceUtils.TrackingState) -> Unit {

    override fun invoke(state: MovebisServiceUtils.TrackingState) {
        // act as toggle!
        if (state == MovebisServiceUtils.TrackingState.RUNNUNG) {
            MovebisServiceUtils.pauseTracking(PauseTrackingCallback(fragment))
        } else {
            // Resuming is skipped without notice if the activity is not a MainActivity or energy
            // restrictions are active.
            if (act is MainActivity && !act.areEnergyRestrictionsActive()) {
                MovebisServiceUtils.resumeTracking(ResumeTrackingCallback(fragment))
            }
        }
    }
}
