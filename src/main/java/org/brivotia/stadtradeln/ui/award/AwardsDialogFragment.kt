/*
 * Shows a full-screen dialog that plays an animation and title for each achievement name given in
 * its arguments, one award per screen. `newInstance` stores the names in the argument bundle.
 * `onViewCreated` has `buildAwards` turn them into a stack of resource triples, then pops and
 * shows the first. Each press of the next button pops another, so the last name in the list is
 * shown first. The dialog dismisses itself when a pop finds nothing left, and a second button on
 * each award navigates through the host activity and closes the dialog.
 */
package org.brivotia.stadtradeln.ui.award

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import java.util.Stack
import org.brivotia.stadtradeln.NavigationHandler
import org.brivotia.stadtradeln.R
import org.brivotia.stadtradeln.data.dto.AddEntryResponseDTO
import org.brivotia.stadtradeln.databinding.DialogFragmentAwardsBinding

class AwardsDialogFragment : DialogFragment() {
    /**
     * Assigned in `onCreateView`, so every method that touches it must run after that callback.
     */
    private lateinit var binding: DialogFragmentAwardsBinding
    // Animation, title and optional CO2 comparison text of each award still to be shown
    val awardsStack: Stack<Triple<Int, Int, Int?>> = Stack<Triple<Int, Int, Int?>>()

    /**
     * Gives the dialog window the full-screen style instead of the default dialog theme.
     */
    override fun getTheme(): Int {
        return R.style.FullScreenDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogFragmentAwardsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The stack must be filled before the first `showAward`, or that call would find it empty
        // and dismiss the dialog at once.
        buildAwards()
        showAward()
        // Each click shows the next award. After the last one the button reads close, and the
        // following click pops nothing, so `showAward` dismisses.
        binding.btnNext.setOnClickListener {
            showAward()
        }
    }

    private fun showAward() {
        // Pop returns the most recently pushed entry. For arguments ["KM25", "TRACKS5"], TRACKS5
        // is shown first, then KM25.
        val award = if (awardsStack.isNotEmpty()) awardsStack.pop() else null
        // The label is chosen after the pop, so with two awards the first screen reads next (one
        // left) and the second reads close (none left).
        binding.btnNext.text = if (awardsStack.isEmpty()) getString(R.string.close) else getString(R.string.next)
        if (award != null) {
            // The listener is replaced for every award so that it captures the award now on
            // screen, whose third value picks the destination.
            binding.btnShowAwards.setOnClickListener {
                // If the host activity is not a `NavigationHandler`, nothing navigates, but the
                // dialog is still dismissed below.
                val navigationHandler = activity as? NavigationHandler
                if (award.third != null) {
                    navigationHandler?.openProfileCo2ComparisonFragment()
                } else {
                    navigationHandler?.openProfileFragment()
                }
                dismiss()
            }
            binding.tvAwardsTitle.setText(award.second)
            // Only awards built with a third resource show their own description and link to the
            // CO2 comparisons. All others show a shared text and link to the awards list.
            if (award.third != null) {
                // The `!!` is needed because the compiler does not smart-cast a property of
                // `Triple`. The check above already rules out null.
                binding.tvAwardsDescription.setText(award.third!!)
                binding.btnShowAwards.setText(R.string.my_co2_comparisons)
            } else {
                binding.tvAwardsDescription.setText(R.string.awards_title)
                binding.btnShowAwards.setText(R.string.my_awards)
            }
            // Loads the animation from the raw resource in the triple and starts it each time an
            // award is shown.
            binding.animationView.setAnimation(award.first)
            binding.animationView.playAnimation()
        } else {
            // Also reached on the very first call when no award names were passed, so an empty
            // list closes the dialog immediately.
            dismiss()
        }
    }

    private fun buildAwards() {
        // Null when there are no arguments or no list under the key. Both that and an empty list
        // leave the stack empty.
        val awardsArray = arguments?.getStringArrayList(AWARDS)
        if (awardsArray?.isNotEmpty() == true) {
            // `valueOf` throws for any string that is not exactly a constant name. Because `map`
            // converts the whole list before `forEach` runs, one bad name stops the build before
            // any award is pushed.
            awardsArray.map { AddEntryResponseDTO.Achievement.valueOf(it) }
                .forEach { achievement ->
                    awardsStack.push(
                        when (achievement) {
                            // Each triple holds animation, title and optional description, in that
                            // order. The `when` is used as a value with no else branch, so every
                            // constant needs a branch here. Distance, track and streak awards
                            // carry no description.
                            AddEntryResponseDTO.Achievement.KM100 -> Triple(R.raw.km100, R.string.km100_award, null)
                            AddEntryResponseDTO.Achievement.KM250 -> Triple(R.raw.km250, R.string.km250_award, null)
                            AddEntryResponseDTO.Achievement.KM50 -> Triple(R.raw.km50, R.string.km50_award, null)
                            AddEntryResponseDTO.Achievement.KM25 -> Triple(R.raw.km25, R.string.km25_award, null)
                            AddEntryResponseDTO.Achievement.TRACKS5 -> Triple(R.raw.tracks5, R.string.tracks5_award, null)
                            AddEntryResponseDTO.Achievement.TRACKS10  -> Triple(R.raw.tracks10, R.string.tracks10_award, null)
                            AddEntryResponseDTO.Achievement.TRACKS25  -> Triple(R.raw.tracks25, R.string.tracks25_award, null)
                            AddEntryResponseDTO.Achievement.TRACKS50 -> Triple(R.raw.tracks50, R.string.tracks50_award, null)
                            AddEntryResponseDTO.Achievement.STREAK3 -> Triple(R.raw.streak3, R.string.streak3_award, null)
                            AddEntryResponseDTO.Achievement.STREAK5 -> Triple(R.raw.streak5, R.string.streak5_award, null)
                            AddEntryResponseDTO.Achievement.STREAK7 -> Triple(R.raw.streak7, R.string.streak7_award, null)
                            AddEntryResponseDTO.Achievement.STREAK14 -> Triple(R.raw.streak14, R.string.streak14_award, null)
                            AddEntryResponseDTO.Achievement.STREAK21 -> Triple(R.raw.streak21, R.string.streak21_award, null)
                            // The B2S awards carry a description resource, which also makes
                            // `showAward` route their button to the CO2 comparison screen.
                            AddEntryResponseDTO.Achievement.B2S_FOOD_1 -> Triple(R.raw.b2s_food_1, R.string.b2s_food_1_award, R.string.b2s_food_1_award_sub)
                            AddEntryResponseDTO.Achievement.B2S_FOOD_2 -> Triple(R.raw.b2s_food_2, R.string.b2s_food_2_award, R.string.b2s_food_2_award_sub)
                            AddEntryResponseDTO.Achievement.B2S_FOOD_3 -> Triple(R.raw.b2s_food_3, R.string.b2s_food_3_award, R.string.b2s_food_3_award_sub)
                            AddEntryResponseDTO.Achievement.B2S_FOOD_4 -> Triple(R.raw.b2s_food_4, R.string.b2s_food_4_award, R.string.b2s_food_4_award_sub)
                            AddEntryResponseDTO.Achievement.B2S_HEALTH_1 -> Triple(R.raw.b2s_health_1, R.string.b2s_health_1_award, R.string.b2s_health_1_award_sub)
                            AddEntryResponseDTO.Achievement.B2S_HEALTH_2 -> Triple(R.raw.b2s_health_2, R.string.b2s_health_2_award, R.string.b2s_health_2_award_sub)
                            AddEntryResponseDTO.Achievement.B2S_HEALTH_3 -> Triple(R.raw.b2s_health_3, R.string.b2s_health_3_award, R.string.b2s_health_3_award_sub)
                            AddEntryResponseDTO.Achievement.B2S_ENERGY_1  -> Triple(R.raw.b2s_energy_1, R.string.b2s_energy_1_award, R.string.b2s_energy_1_award_sub)
                            AddEntryResponseDTO.Achievement.B2S_ENERGY_2  -> Triple(R.raw.b2s_energy_2, R.string.b2s_energy_2_award, R.string.b2s_energy_2_award_sub)
                            AddEntryResponseDTO.Achievement.B2S_ENERGY_3  -> Triple(R.raw.b2s_energy_3, R.string.b2s_energy_3_award, R.string.b2s_energy_3_award_sub)
                            AddEntryResponseDTO.Achievement.B2S_CITIES_1  -> Triple(R.raw.b2s_cities_1, R.string.b2s_cities_1_award, R.string.b2s_cities_1_award_sub)
                            AddEntryResponseDTO.Achievement.B2S_CITIES_2  -> Triple(R.raw.b2s_cities_2, R.string.b2s_cities_2_award, R.string.b2s_cities_2_award_sub)
                            AddEntryResponseDTO.Achievement.B2S_CITIES_3  -> Triple(R.raw.b2s_cities_3, R.string.b2s_cities_3_award, R.string.b2s_cities_3_award_sub)
                            AddEntryResponseDTO.Achievement.B2S_CONSUMPTION_1 -> Triple(R.raw.b2s_consumption_1, R.string.b2s_consumption_1_award, R.string.b2s_consumption_1_award_sub)
                            AddEntryResponseDTO.Achievement.B2S_CONSUMPTION_2 -> Triple(R.raw.b2s_consumption_2, R.string.b2s_consumption_2_award, R.string.b2s_consumption_2_award_sub)
                            AddEntryResponseDTO.Achievement.B2S_CONSUMPTION_3 -> Triple(R.raw.b2s_consumption_3, R.string.b2s_consumption_3_award, R.string.b2s_consumption_3_award_sub)
                            AddEntryResponseDTO.Achievement.B2S_CLIMATE_1 -> Triple(R.raw.b2s_climate_1, R.string.b2s_climate_1_award, R.string.b2s_climate_1_award_sub)
                            AddEntryResponseDTO.Achievement.B2S_CLIMATE_2 -> Triple(R.raw.b2s_climate_2, R.string.b2s_climate_2_award, R.string.b2s_climate_2_award_sub)
                            AddEntryResponseDTO.Achievement.B2S_CLIMATE_3 -> Triple(R.raw.b2s_climate_3, R.string.b2s_climate_3_award, R.string.b2s_climate_3_award_sub)
                            AddEntryResponseDTO.Achievement.B2S_LIVING_1 -> Triple(R.raw.b2s_living_1, R.string.b2s_living_1_award, R.string.b2s_living_1_award_sub)
                            AddEntryResponseDTO.Achievement.B2S_LIVING_2 -> Triple(R.raw.b2s_living_2, R.string.b2s_living_2_award, R.string.b2s_living_2_award_sub)
                            AddEntryResponseDTO.Achievement.B2S_LIVING_3 -> Triple(R.raw.b2s_living_3, R.string.b2s_living_3_award, R.string.b2s_living_3_award_sub)
                        }
                    )
                }
        }
    }

    companion object {
        const val TAG = "AwardsDialogFragment"
        /**
         * The same key is written by `newInstance` and read back by `buildAwards`.
         */
        private const val AWARDS = "awards"

        /**
         * The list is copied into an `ArrayList` because the bundle stores a string array list,
         * which `buildAwards` reads with `getStringArrayList`.
         */
        fun newInstance(awards: List<String>) = AwardsDialogFragment().apply {
            arguments = bundleOf(AWARDS to ArrayList(awards))
        }
    }
}
