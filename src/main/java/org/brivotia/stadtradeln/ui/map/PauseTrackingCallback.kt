package org.brivotia.stadtradeln.ui.map

/**
 * Callback which sets the fragment to the paused tracking state.
 */
internal class PauseTrackingCallback(private val fragment: MapFragment) : () -> Unit {
    /**
     * Passed to MovebisServiceUtils.pauseTracking by the TrackingStateHandler.
     */
    override fun invoke() {
        fragment.pauseTrackingState()
    }
}
