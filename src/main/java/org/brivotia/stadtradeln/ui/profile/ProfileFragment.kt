/*
 * Shows a profile menu list and, when an entry is tapped, swaps it for an embedded web view
 * fragment that loads the chosen page. The menu is rebuilt from the login state and settings in
 * the activity-scoped view model, and rebuilt again whenever a user is set. Entries whose target
 * is a positive string resource open that URL in the web view, while 0, -1 and -2 run the energy
 * check, logout or login instead. Returning to the menu, by toolbar button, back press or the web
 * view's abort callback, hides the web view and clears its session.
 */
package org.brivotia.stadtradeln.ui.profile

import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import de.cyface.energy_settings.TrackingSettings
import java.util.Base64
import org.json.JSONObject
import org.brivotia.stadtradeln.R
import org.brivotia.stadtradeln.SrActivity
import org.brivotia.stadtradeln.SrFragment
import org.brivotia.stadtradeln.data.ProfileMenuEntry
import org.brivotia.stadtradeln.databinding.FragmentProfileBinding
import org.brivotia.stadtradeln.net.RadarApiRepository
import org.brivotia.stadtradeln.net.SrApiRepository
import org.brivotia.stadtradeln.StartupActivity
import org.brivotia.stadtradeln.ui.main.MainActivityViewModel
import org.brivotia.stadtradeln.ui.webview.WebViewFragment

class ProfileFragment : SrFragment(), ProfileMenuAdapter.InteractionHandler {
    private lateinit var binding: FragmentProfileBinding
    private lateinit var adapter: ProfileMenuAdapter

    /**
     * Scoped to this fragment and built through its own factory, unlike the activity-scoped model
     * below.
     */
    val viewModel: ProfileViewModel by viewModels { ProfileViewModelFactory() }
    /**
     * Shared with the hosting activity and read for the user info and app settings that decide
     * which entries appear.
     */
    val activityViewModel: MainActivityViewModel by activityViewModels()

    /**
     * Created enabled but turned off at once in onCreateView. Only onResume turns it on, so back
     * presses are caught just while this fragment is resumed.
     */
    private val backPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showMenuView()
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentProfileBinding.inflate(inflater, container, false)

        // Registering with the view lifecycle owner removes the callback when the view is
        // destroyed, so a recreated view never stacks a second callback.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            backPressedCallback
        )
        backPressedCallback.isEnabled = false // Don't need this initially

        binding.displayBackButton.setOnClickListener { showMenuView() }

        adapter = ProfileMenuAdapter(this)
        binding.profileMenuView.adapter = adapter
        binding.profileMenuView.layoutManager = LinearLayoutManager(requireContext())
        fillAdapter()

        // Rebuilds only when a user is present. A null value leaves the current list in place.
        activityViewModel.uinfo.observe(viewLifecycleOwner) {
            if (it != null) {  //if a user got logged in
                fillAdapter()
            }
        }

        return binding.root
    }

    private fun fillAdapter() {
        // mutableSetOf keeps insertion order, so the menu shows entries in the order they are
        // added below.
        val profileMenuEntryList = mutableSetOf<ProfileMenuEntry>()
        // LiveData.isInitialized is false until a value has been posted, so the edit-profile entry
        // is missing before the first login state arrives.
        if (activityViewModel.uinfo.isInitialized && activityViewModel.uinfo.value != null) { //only show if logged in
            profileMenuEntryList.add(ProfileMenuEntry(1, getString(R.string.profile_edit_profile), R.string.url_profile))
        }
        // The radar entries need both a logged-in user and the radar_active string resource set to
        // the literal "true".
        if (activityViewModel.uinfo.value != null && getString(R.string.radar_active) == "true") {
            profileMenuEntryList.add(ProfileMenuEntry(2, getString(R.string.profile_radar_my_reports), R.string.url_radarMyMessages))
            profileMenuEntryList.add(ProfileMenuEntry(3, getString(R.string.profile_radar_about), R.string.url_radar_about))
        }
        profileMenuEntryList.add(ProfileMenuEntry(4, getString(R.string.profile_about), R.string.url_about))
        profileMenuEntryList.add(ProfileMenuEntry(5, getString(R.string.profile_privacy), R.string.url_privacy))
        profileMenuEntryList.add(ProfileMenuEntry(6, getString(R.string.profile_faq), R.string.url_faq))
        profileMenuEntryList.add(ProfileMenuEntry(7, getString(R.string.profile_partner), R.string.url_supporters))
        profileMenuEntryList.add(ProfileMenuEntry(8, getString(R.string.profile_rules), R.string.url_rules))
        if (activityViewModel.uinfo.isInitialized && activityViewModel.uinfo.value != null) { //only show if logged in
            profileMenuEntryList.add(ProfileMenuEntry(10, getString(R.string.settings), R.string.url_settings))
        }
        if (activityViewModel.uinfo.isInitialized && activityViewModel.uinfo.value != null) { //only show login/logout element depending on status
            // Login and logout share id 11 and differ only by label and target, -1 for logout and
            // -2 for login, which onElementClick dispatches on.
            profileMenuEntryList.add(ProfileMenuEntry(11, getString(R.string.profile_logout), -1))
        } else {
            profileMenuEntryList.add(ProfileMenuEntry(11, getString(R.string.profile_login), -2))
        }

        if ((activityViewModel.appSettings.value?.targetInstance == SrApiRepository.Target.STAGE) && (activityViewModel.uinfo.value != null)) { //display internal web user id in profile view when on stage server
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Base64.Decoder needs API 26
                // The token must hold at least two dot-separated parts. The second part is decoded
                // as the URL-safe JSON payload, and a token without a '.' throws here.
                val jwtPayload = Base64.getUrlDecoder().decode(activityViewModel.uinfo.value!!.token.split('.')[1]).decodeToString()
                // JSONObject.get throws JSONException when the payload has no "ref" key.
                val jwtRef = JSONObject(jwtPayload).get("ref")
                val userName = "FlowD User Id: $jwtRef"
                profileMenuEntryList.add(ProfileMenuEntry(-99, userName, -2))
            }
        }

        // Hands the adapter a list snapshot, so later changes to the set do not reach it.
        adapter.submitList(profileMenuEntryList.toList())

        //scroll to top after 500 ms and when loaded
        binding.profileMenuView.postDelayed({ binding.profileMenuView.scrollTo(0,0) }, 500)
    }

    /**
     * Pairs with onResume so the callback is active only in the resumed state.
     */
    override fun onPause() {
        super.onPause()
        backPressedCallback.isEnabled = false
    }

    override fun onResume() {
        super.onResume()
        backPressedCallback.isEnabled = true
    }

    override fun onElementClick(target: ProfileMenuEntry) {
        // R.string ids are positive, so any positive target is a URL resource. The non-positive
        // values are command codes handled in the else branch.
        if (target.targetString > 0) {
            // Nothing happens if no child fragment carries the "profileWebView" tag.
            val profileWebViewFragment =
                childFragmentManager.findFragmentByTag("profileWebView") as WebViewFragment?
            if (profileWebViewFragment != null) {
                profileWebViewFragment.abortMessageCallback = { showMenuView() }
                if (target.targetString == R.string.url_radarMyMessages) {
                    // A missing user or map theme falls back to empty strings rather than aborting
                    // the URL build.
                    val urlCityUuid: String = activityViewModel.uinfo.value?.cityUuid ?: ""
                    val mapStyle = activityViewModel.appSettings.value?.mapTheme?.value ?: ""
                    profileWebViewFragment.manualUrl = RadarApiRepository.getMyReportsWebViewUrl(urlCityUuid, mapStyle, resources)
                    // Zero marks that no resource id applies and manualUrl decides the page.
                    profileWebViewFragment.urlStringId = 0 //a manual url is used, so reset the id string
                } else {
                    profileWebViewFragment.urlStringId = target.targetString
                    profileWebViewFragment.manualUrl = null //the id string gives the complete url
                }
                // urlStringId and manualUrl must both be set before loading, because they decide
                // which URL is used.
                profileWebViewFragment.maybeLoad()
                //show title and hide menu
                binding.title.text = target.label
                showWebView()
            }
        } else {
            // Separate checks on distinct values, so at most one of the three actions runs per
            // tap.
            if (target.targetString == 0) {
                energySettingsCheck()
            }
            if (target.targetString == -1) {
                logout()
            }
            if (target.targetString == -2) {
                login()
            }
        }
    }

    private fun showWebView() {
        binding.profileWebView.visibility = View.VISIBLE
        binding.profileMenuView.visibility = View.GONE
        binding.toolbar.visibility = View.VISIBLE
    }

    /**
     * Public so the back callback, the toolbar button and the web view's abort callback can all
     * return to the menu through the same path, which also clears the session.
     */
    fun showMenuView() {
        binding.profileWebView.visibility = View.GONE
        binding.profileMenuView.visibility = View.VISIBLE
        binding.toolbar.visibility = View.GONE
        resetWebView()
    }

    internal fun resetWebView() {
        val profileWebViewFragment = childFragmentManager.findFragmentByTag("profileWebView") as WebViewFragment?
        profileWebViewFragment?.clearWebViewSession(null)
    }

    /**
     * The && chain short-circuits. For example, if the GNSS warning returns true, the energy-saver
     * and background checks are never called and only that one dialog shows.
     */
    private fun energySettingsCheck() {
        // Recheck energy settings and show guidance dialogs where needed
        var noGuidanceNeeded =
            !TrackingSettings.showGnssWarningDialog(requireActivity()) && !TrackingSettings.showEnergySaferWarningDialog(
                requireActivity()
            ) && !TrackingSettings.showRestrictedBackgroundProcessingWarningDialog(requireActivity())
        // The manufacturer check runs only when none of the first three showed a dialog. If it
        // also shows nothing, the final dialog confirms that no guidance is needed.
        noGuidanceNeeded =
            noGuidanceNeeded && !TrackingSettings.showProblematicManufacturerDialog(
                requireActivity(),
                true,
                "contact@support.example",
                lifecycleScope
            )
        if (noGuidanceNeeded) {
            TrackingSettings.showNoGuidanceNeededDialog(requireActivity(), "contact@support.example")
        }
    }

    private fun logout() {
        //show a confirmation dialog
        AlertDialog.Builder(requireContext()).setTitle(R.string.logout_confirm_title)
            .setMessage(R.string.logout_confirm_message)
            .setPositiveButton(R.string.logout_confirm_positive) { _, _ ->
                activityViewModel.logout(requireActivity()) {
                    // Runs only after the view model's logout finishes and calls back.
                    resetWebView()
                    //we removed all user related info / sessions: restart the app now by simulating restart
                    val i = Intent(requireContext(), StartupActivity::class.java)
                    // NEW_TASK with CLEAR_TASK drops the existing back stack, so StartupActivity
                    // becomes the only activity in the new task.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(i)
                    // Ends the process after the restart intent is sent, so no in-memory state
                    // from the old session survives.
                    Runtime.getRuntime().exit(0)
                }
            }
            .setNegativeButton(R.string.logout_confirm_negative) { dialog, _ ->
                dialog?.dismiss()
            }.setCancelable(true).create().show()
    }

    /**
     * Reuses onElementClick with the awards page but the edit-profile label, which then becomes
     * the toolbar title. Like the other two openers, it does nothing unless the web view child
     * fragment exists.
     */
    fun openProfile(){
        onElementClick(ProfileMenuEntry(1, getString(R.string.profile_edit_profile), R.string.url_profile_awards))
    }

    fun openProfileCo2Comparison(){
        onElementClick(ProfileMenuEntry(1, getString(R.string.profile_edit_profile), R.string.url_profile_awards_co2_comparison))
    }

    /**
     * Goes through the radar branch of onElementClick, which builds the URL manually instead of
     * using the resource id.
     */
    fun openMyRadarReports(){
        onElementClick(ProfileMenuEntry(2, getString(R.string.profile_radar_my_reports), R.string.url_radarMyMessages))
    }

    /**
     * Throws ClassCastException if the host activity is not an SrActivity.
     */
    fun login(){
        (requireActivity() as SrActivity).let { activityViewModel.login(it, true) }
    }

    companion object {
        fun newInstance() = ProfileFragment()
    }
}
