/*
 * Shows the user's tracks grouped into weeks, as a list or a grid, fed by the activity-wide
 * MainActivityViewModel. Once the view exists, it observes the track list and the user info.
 * Tracks are regrouped into weeks using the campaign bounds from the user info, and the user info
 * also decides whether the create button shows. Creating or tapping a track opens
 * TrackDisplayActivity through a result launcher, and a RESULT_OK reply carrying awards opens an
 * awards dialog. Swiping asks for confirmation, then deletes through the activity view model and
 * refreshes it.
 */
package org.brivotia.stadtradeln.ui.tracks

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import java.util.Calendar
import org.brivotia.stadtradeln.R
import org.brivotia.stadtradeln.SrActivity
import org.brivotia.stadtradeln.SrFragment
import org.brivotia.stadtradeln.TrackDisplayActivity
import org.brivotia.stadtradeln.data.SrDatabase
import org.brivotia.stadtradeln.data.Track
import org.brivotia.stadtradeln.data.TrackWeek
import org.brivotia.stadtradeln.databinding.FragmentTrackListBinding
import org.brivotia.stadtradeln.ui.award.AwardsDialogFragment
import org.brivotia.stadtradeln.ui.main.MainActivityViewModel

class TrackFragment : SrFragment(), TrackWeekRecyclerViewAdapter.InteractionHandler {
    /**
     * Stays 1 (single-column linear list) unless the fragment arguments set a larger value.
     */
    private var columnCount = 1
    private lateinit var binding: FragmentTrackListBinding

    companion object {
        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int) =
            TrackFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
            }
    }

    /**
     * Fragment-scoped model built over the track DAO from the application context; here it is used
     * only to save new tracks.
     */
    val viewModel: TrackViewModel by viewModels() {
        TrackViewModelFactory(SrDatabase.createSrDatabase(requireContext().applicationContext).trackDao())
    }

    val activityViewModel: MainActivityViewModel by activityViewModels()

    /**
     * Registered as a property initializer, so registration happens while the fragment is being
     * constructed, before it reaches the started state as the Activity Result API requires.
     */
    val startForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val intent = result.data
                // A missing extra or missing result intent gives null, and then no dialog is
                // shown.
                val awards = intent?.getStringArrayExtra(TrackDisplayActivity.AWARDS)
                if (awards != null) {
                    val awardsDialogFragment = AwardsDialogFragment.newInstance(awards.toList())
                    awardsDialogFragment.show(parentFragmentManager, AwardsDialogFragment.TAG)
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt yields 0 when the key is absent, and 0 still selects the linear layout below.
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentTrackListBinding.inflate(inflater, container, false)

        // Set the adapter
        binding.list.layoutManager = if (columnCount <= 1) {
            LinearLayoutManager(context)
        } else {
            // For example, a columnCount of 3 gives a three-column grid.
            GridLayoutManager(context, columnCount)
        }

        val adapter = TrackWeekRecyclerViewAdapter(this)
        binding.list.adapter = adapter

        activityViewModel.allTracks.observe(viewLifecycleOwner) {
            // The current user info is only read here, not observed, so the weeks are regrouped
            // only when allTracks emits again.
            val userInfo = activityViewModel.uinfo.value
            if (it.isNotEmpty()) {
                binding.list.visibility = View.VISIBLE
                binding.tvEmptyTrackList.visibility = View.GONE
                if (userInfo != null) {
                    val trackWeekList = TrackWeek.buildFromTrackList(it, userInfo.campaign_start, userInfo.campaign_end)
                    adapter.submitList(trackWeekList)
                } else {
                    // Without user info, the campaign start and end are both the current moment.
                    val trackWeekList = TrackWeek.buildFromTrackList(
                        it,
                        Calendar.getInstance(),
                        Calendar.getInstance()
                    )
                    adapter.submitList(trackWeekList)
                }
            } else {
                binding.list.visibility = View.GONE
                binding.tvEmptyTrackList.visibility = View.VISIBLE
            }
        }

        activityViewModel.uinfo.observe(viewLifecycleOwner) {
            // Null user info or edit_enabled false hides the button.
            if (it?.edit_enabled == true)
                binding.createEntryButton.visibility = View.VISIBLE
            else binding.createEntryButton.visibility = View.GONE

        }
        // Create entry button
        binding.createEntryButton.setOnClickListener {
            val userInfo = activityViewModel.uinfo.value
            // With no user info yet, setUserId receives null.
            val newTrack = Track.Builder()
                .setUserId(userInfo?.user_id)
                .build()

            // The callback gets the local id of the newly saved track and opens it straight away.
            viewModel.saveTrack(newTrack) {localId ->
                openTrack(localId)
            }
        }

        return binding.root
    }

    override fun onWeekClick(view: View) {
        // Expanding or collapsing a week changes row heights, so the list is asked to re-measure.
        binding.list.requestLayout()
    }

    override fun onElementClick(localId: Long) {
        openTrack(localId)
    }

    internal fun openTrack(localId: Long) {
        val intent = TrackDisplayActivity.createIntent(requireActivity(), localId)
        startForResult.launch(intent)
    }

    override fun onElementSwipe(localId: Long) {
        askDelete(localId)
    }

    fun askDelete(localId: Long) {
        val alertDialogBuilder = AlertDialog.Builder(requireContext())

        alertDialogBuilder.setTitle(R.string.delete_confirm_title)
        alertDialogBuilder.setMessage(R.string.delete_confirm_message)
        alertDialogBuilder.setPositiveButton(R.string.delete) { _, _ ->
            activityViewModel.deleteTrack(requireActivity() as SrActivity, localId) {
                if(!it){
                    Toast.makeText(requireContext(), R.string.unknown_error, Toast.LENGTH_LONG).show()
                }
                activityViewModel.refresh(requireActivity() as SrActivity)
            }
        }
        // The cancel button reuses the logout dialog's negative label and only dismisses the
        // dialog.
        alertDialogBuilder.setNegativeButton(R.string.logout_confirm_negative) { dialogInterface, _ -> dialogInterface?.dismiss() }
        alertDialogBuilder.setCancelable(true)

        alertDialogBuilder.create().show()
    }
}
