/*
 * Shows the startup logo screen and, when the app settings arrive, may add a sponsor logo to the
 * startupSponsor image. The view model is obtained with activityViewModels, so this fragment
 * observes the same StartupActivityViewModel instance as its host activity. The observer is bound
 * to viewLifecycleOwner, so it only updates the view while that view exists.
 */
package org.brivotia.stadtradeln.ui.startup.logo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import org.brivotia.stadtradeln.R
import org.brivotia.stadtradeln.SrFragment
import org.brivotia.stadtradeln.data.AppSettings
import org.brivotia.stadtradeln.databinding.StartupLogoFragmentBinding
import org.brivotia.stadtradeln.ui.startup.StartupActivityViewModel

class StartupLogoFragment : SrFragment() {
    private lateinit var binding: StartupLogoFragmentBinding
    private val viewModel: StartupActivityViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = StartupLogoFragmentBinding.inflate(inflater, container, false)

        // The branches are checked in order and the first match wins; for example, settings with
        // hasB2s true and lastFstate "Hessen" show the SchulRadeln logo. If the settings are null
        // or no branch matches, the image is left as inflated.
        viewModel.appSettings.observe(viewLifecycleOwner) { appSettings: AppSettings? ->
            if (appSettings?.lastCityId != null && appSettings.lastCityId == resources.getInteger(R.integer.velocity_id)) {
                // VeloCity
                binding.startupSponsor.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.velo_city_logo,
                        null
                    )
                )
                // This code only ever makes the image visible and never hides it, so the
                // visibility set in the layout stays in place when no branch applies.
                binding.startupSponsor.isVisible = true
            } else if (appSettings?.hasB2s == true) {
                // SchulRadeln
                binding.startupSponsor.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.schulradeln,
                        null
                    )
                )
                binding.startupSponsor.isVisible = true
            } else if (appSettings?.lastFstate == "Hessen") {
                // Nahmobilität
                binding.startupSponsor.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.logo_nahmobilitaet_2030,
                        null
                    )
                )
                binding.startupSponsor.isVisible = true
            }
        }

        return binding.root
    }

    companion object {
        /**
         * Creates a fragment with no arguments.
         */
        fun newInstance() = StartupLogoFragment()
    }
}
