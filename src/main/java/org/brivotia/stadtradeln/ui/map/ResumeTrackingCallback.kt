package org.brivotia.stadtradeln.ui.map

/**
 * Callback which sets the fragment to the resumed tracking state.
 */
internal class ResumeTrackingCallback(private val fragment: MapFragment) :
    (Long) -> Unit {
    /**
     * The timestamp is ignored; only the fragment state changes.
     */
    override fun invoke(ts: Long) {
        fragment.resumeTrackingState()
    }
}
