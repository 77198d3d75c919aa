package org.brivotia.stadtradeln.ui.map

/**
 * Callback which sets the fragment to the paused tracking state.
 */
internal class OnResumePauseCallback(private val fragment: MapFragment) : () -> Unit {
    /**
     * Same effect as PauseTrackingCallback: only calls pauseTrackingState on the fragment.
     */
    override fun invoke() {
        fragment.pauseTrackingState()
    }
}
