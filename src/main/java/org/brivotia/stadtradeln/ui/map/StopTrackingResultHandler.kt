/*
 * Handles the outcome of sending a stopped track: a null response triggers a sync through the main
 * activity view model, while a response with achievements opens an awards dialog.
 */
package org.brivotia.stadtradeln.ui.map

import org.brivotia.stadtradeln.SrActivity
import org.brivotia.stadtradeln.data.dto.AddEntryResponseDTO
import org.brivotia.stadtradeln.ui.award.AwardsDialogFragment
import org.brivotia.stadtradeln.ui.main.MainActivityViewModel

internal class StopTrackingResultHandler(private val mainViewModel: MainActivityViewModel, private val fragment: MapFragment): (AddEntryResponseDTO?) -> Unit {
    override fun invoke(dto: AddEntryResponseDTO?) {
        if (dto == null)
            // The hosting activity must be an SrActivity, or this cast throws.
            mainViewModel.triggerSync(fragment.requireActivity() as SrActivity)
        else if (dto.achievements.isNotEmpty()) {
            val names = dto.achievements.map { it.name }
            val dialog = AwardsDialogFragment.newInstance(names)
            dialog.show(fragment.parentFragmentManager, AwardsDialogFragment.TAG)
        }
    }
}
