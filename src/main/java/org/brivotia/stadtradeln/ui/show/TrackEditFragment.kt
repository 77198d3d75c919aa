/*
 * Edits one track through a `TrackShowViewModel` shared with the host activity. Observers on the
 * user info, the track and the track error fill the form and set which views are visible. The
 * input listeners write each edit straight into the track object held by the view model; they do
 * not post a new value. Saving first stores the track with `saveTrack` and only then sends it with
 * `sendTrack`. The activity is finished when awards come back or when no error is left.
 */
package org.brivotia.stadtradeln.ui.show

import android.app.Activity.RESULT_OK
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import androidx.fragment.app.activityViewModels
import org.brivotia.stadtradeln.MainActivity
import org.brivotia.stadtradeln.R
import org.brivotia.stadtradeln.SrActivity
import org.brivotia.stadtradeln.SrFragment
import org.brivotia.stadtradeln.SrLog
import org.brivotia.stadtradeln.TrackDisplayActivity
import org.brivotia.stadtradeln.databinding.TrackEditFragmentBinding
import org.brivotia.stadtradeln.movebis.MovebisServiceUtils
import org.brivotia.stadtradeln.movebis.splitDeviceMeasurementId
import org.brivotia.stadtradeln.ui.afterTextChanged
import org.brivotia.stadtradeln.ui.getCurrentTime
import org.brivotia.stadtradeln.ui.parseHumanRouteDate
import org.brivotia.stadtradeln.ui.parseRouteDistance
import org.brivotia.stadtradeln.ui.parseRouteTime
import org.brivotia.stadtradeln.ui.routeDateFormat
import org.brivotia.stadtradeln.ui.routeDistanceFormat
import org.brivotia.stadtradeln.ui.routeTimeFormat
import org.brivotia.stadtradeln.util.text.EditTextLimitFilter
import java.security.InvalidParameterException
import java.util.Calendar

/**
 * Fragment to edit the track's values
 */
class TrackEditFragment : SrFragment() {
    /**
     * Scoped to the host activity through `activityViewModels`, so the track and user info live in
     * the activity's view model store rather than in this fragment.
     */
    val activityViewModel: TrackShowViewModel by activityViewModels()
    private lateinit var binding: TrackEditFragmentBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Assigned before any observer or listener is registered, since all of them use `binding`.
        binding = TrackEditFragmentBinding.inflate(inflater, container, false)

        // Spinner positions are zero-based; the listeners below turn position p into p + 1
        // persons.
        binding.numPersonsSpin.adapter = ArrayAdapter.createFromResource(
            requireContext(),
            R.array.numPersonsOptions,
            androidx.appcompat.R.layout.support_simple_spinner_dropdown_item,
        )

        activityViewModel.getUinfo().observe(viewLifecycleOwner) { uinfo ->
            uinfo?.let {
                // With `num_persons` 3 the index is 2 and the spinner and label are shown. With 1
                // the index is 0, so both views are hidden and position 0 is selected.
                val selectedIdx = uinfo.num_persons - 1

                if (selectedIdx > 0) {
                    binding.numPersonsSpin.setSelection(selectedIdx)
                    binding.numPersonsSpin.visibility = View.VISIBLE
                    binding.numPersonsLabel.visibility = View.VISIBLE
                } else {
                    binding.numPersonsSpin.setSelection(0)
                    binding.numPersonsSpin.visibility = View.GONE
                    binding.numPersonsLabel.visibility = View.GONE
                }

                // The track count is limited to 1 up to `num_persons` × 126. For example, 2
                // persons allow up to 252.
                binding.tracksNumberInput.filters = arrayOf(
                    EditTextLimitFilter(MIN_TRACKS_NUMBER, uinfo.num_persons * MAX_TRACKS_PER_PERSON)
                )
            }

        }

        activityViewModel.getTrack().observe(viewLifecycleOwner) { track ->
            track?.let {

                // Each field is cleared and then filled, so the track's values replace any earlier
                // text.
                binding.routeDistanceInput.text.clear()
                // The distance is always shown in km. The distance listener multiplies the parsed
                // value by 1000 when it is written back.
                binding.routeDistanceInput.text.insert(
                    0,
                    routeDistanceFormat(it.route_distance, forceKm = true).first
                )
                binding.routeDateInput.text.clear()
                binding.routeDateInput.text.insert(
                    0,
                    routeDateFormat(it.entry_date)
                )
                binding.routeTimeInput.text.clear()
                binding.tracksNumberInput.text.clear()
                binding.tracksNumberInput.text.insert(0, it.route_tracks.toString())
                // A `route_time` of 0 is shown as the current time instead of a formatted zero.
                binding.routeTimeInput.text.insert(
                    0,
                    if (it.route_time == 0L) getCurrentTime() else routeTimeFormat(
                        it.route_time
                    )
                )
                // The uinfo observer also sets this selection; whichever of the two observers runs
                // last decides it.
                binding.numPersonsSpin.setSelection(it.route_persons - 1)
                // Replaces the whole range, so the old comment text is fully overwritten.
                binding.routeCommentInput.text.replace(
                    0, binding.routeCommentInput.text.length,
                    it.route_comment
                )

                // The map button stays hidden unless the device part of the movebis id is a local
                // identifier. A malformed id throws `InvalidParameterException`, which is logged
                // and leaves the button hidden.
                binding.showMapButton.visibility = View.GONE
                try {
                    it.route_movebis_id?.let { movebisId ->
                        val deviceId = splitDeviceMeasurementId(movebisId).first
                        if (MovebisServiceUtils.isLocalIdentifier(deviceId)) {
                            binding.showMapButton.visibility = View.VISIBLE
                        }
                    }
                } catch (ex: InvalidParameterException) {
                    SrLog.w(TAG, ex.message ?: "")
                }
            }
        }

        // "Unauthorized" is replaced by a localized message, any other non-empty error is shown as
        // it is, and an empty error hides the display.
        activityViewModel.getTrackError().observe(viewLifecycleOwner) { error ->
            if (error == "Unauthorized") {
                binding.errorDisplay.setText(getText(R.string.error_track_edit_now_allowed))
                binding.errorDisplay.visibility = View.VISIBLE
            } else if (error.isNotEmpty()) {
                binding.errorDisplay.text = error
                binding.errorDisplay.visibility = View.VISIBLE
            } else {
                binding.errorDisplay.visibility = View.GONE
            }
        }

        // Writes into the track held by the view model without posting a new value, so the track
        // observer does not run again and refill the form.
        binding.routeCommentInput.afterTextChanged() {
            activityViewModel.getTrack().value?.let { track ->
                track.route_comment = it
            }

        }

        binding.numPersonsSpin.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Turns the zero-based position back into a person count, e.g. position 2 gives 3
            // persons.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                activityViewModel.getTrack().value?.let { track ->
                    track.route_persons = position + 1
                }
            }

            // Falls back to 1 person when nothing is selected.
            override fun onNothingSelected(parent: AdapterView<*>?) {
                activityViewModel.getTrack().value?.let { track ->
                    track.route_persons = 1
                }
            }
        }

        // Empty or unparseable text leaves the previous `route_time` unchanged.
        binding.routeTimeInput.afterTextChanged() {
            activityViewModel.getTrack().value?.let { track ->
                if (it.isNotEmpty()) {
                    parseRouteTime(it)?.let { millis ->
                        track.route_time = millis
                    }
                }
            }
        }

        // Gaining focus opens the date picker, which starts at the track's current `entry_date`.
        binding.routeDateInput.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                activityViewModel.getTrack().value?.let { track ->
                    showDatePickerModal(track.entry_date)
                }
            }
        }

        // Covers typed dates; text that `parseHumanRouteDate` cannot parse keeps the previous
        // `entry_date`.
        binding.routeDateInput.afterTextChanged() {
            activityViewModel.getTrack().value?.let { track ->
                if (it.isNotEmpty()) {
                    parseHumanRouteDate(it)?.let { date ->
                        track.entry_date = date
                    }
                }
            }
        }

        binding.tracksNumberInput.afterTextChanged() {
            activityViewModel.getTrack().value?.let { track ->
                if (it.isNotEmpty()) {
                    track.route_tracks = it.toInt()
                }
            }
        }

        binding.routeDistanceInput.afterTextChanged() {
            activityViewModel.getTrack().value?.let { track ->
                if (it.isNotEmpty()) {
                    // The km value from the field is stored times 1000. For example, a parsed 12.5
                    // becomes 12500, and values above 300000 are then capped.
                    track.route_distance = parseRouteDistance(it)*1000
                    validateRouteDistance(track.route_distance, binding.routeDistanceInput)
                }
            }
        }

        binding.saveButton.setOnClickListener {
            activityViewModel.getTrack().value?.let { track ->
                if (track.entry_id == -1) {
                    track.entry_id = null
                }

                // Shows the busy state; the `sendTrack` callback clears it again.
                binding.errorDisplay.visibility = View.GONE
                binding.busyIndicator.visibility = View.VISIBLE
                binding.saveButton.alpha = 0.6F

                // `sendTrack` starts only inside the `saveTrack` callback, so the track is stored
                // before it is sent.
                activityViewModel.saveTrack(track) {
                    val activity = (requireActivity() as SrActivity)

                    activityViewModel.sendTrack(activity, track) { dto ->

                        binding.busyIndicator.visibility = View.GONE
                        binding.saveButton.alpha = 1.0F

                        // Collects achievement names. A null dto, null achievements or an empty
                        // list all give an empty list.
                        val awards: List<String?> = dto?.achievements?.takeIf {
                            it.isNotEmpty()
                        }?.map {
                            it.name
                        } ?: emptyList()

                        if (awards.isNotEmpty()) {
                            // Hands the award names back to the caller as a string array under
                            // `TrackDisplayActivity.AWARDS`.
                            requireActivity().setResult(RESULT_OK, Intent().apply {
                                putExtra(TrackDisplayActivity.AWARDS, awards.toTypedArray())
                            })

                            // Sets the flag on `MainActivity` before finishing.
                            MainActivity.hasPendingChanges = true

                            requireActivity().finish()
                        } else if (activityViewModel.getTrackError().value.isNullOrEmpty()) {
                            // Reached when the error is null or empty. Any other error keeps the
                            // screen open with the message shown.
                            MainActivity.hasPendingChanges = true

                            requireActivity().finish()
                        }
                    }
                }
            }
        }

        binding.backButton.setOnClickListener {
            requireActivity().finish()
        }

        binding.showMapButton.setOnClickListener {
            (requireActivity() as TrackDisplayActivity).showMap()
        }

        return binding.root
    }

    /**
     * Writes the chosen day into `entry_date` and refreshes the field text. Both the picker and
     * `Calendar` count months from 0, so the values pass through without shifting.
     */
    private fun showDatePickerModal(initialDate: Calendar) {
        DatePickerDialog(
            requireContext(),
            { _, year, monthOfYear, dayOfMonth ->
                activityViewModel.getTrack().value?.let { track ->
                    track.entry_date.set(year, monthOfYear, dayOfMonth)
                    binding.routeDateInput.text.clear()
                    binding.routeDateInput.text.insert(
                        0,
                        routeDateFormat(track.entry_date)
                    )
                }
            },
            initialDate.get(Calendar.YEAR),
            initialDate.get(Calendar.MONTH),
            initialDate.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    /**
     * The limit is 300000 because the stored value is the km entry times 1000. For example,
     * entering 450 gives 450000, and the field is reset to "300".
     */
    private fun validateRouteDistance(routeDistance: Float, routeDistanceInput: EditText) {
        // limit to 300 km
        if(routeDistance > 300000f) {
            routeDistanceInput.setText("300")
        }
    }

    companion object {
        const val TAG = "TrackEditFragment"

        const val MIN_TRACKS_NUMBER = 1
        /**
         * Multiplied by the user's `num_persons` to get the upper bound of the track count filter.
         */
        const val MAX_TRACKS_PER_PERSON = 126

        fun newInstance() =
            TrackEditFragment()
    }
}
