/*
 * Shows one recorded track's figures and its line on a map, and lets the user share or save the
 * track as a file. All data comes from a view model shared with the host activity: LiveData
 * observers fill the text fields, and the app-settings observer picks a map style, loads it and
 * recolours the overlay controls for light or dark. Once a style has loaded, a track observer
 * turns the tracks into one multi-line GeoJSON feature, adds or refreshes the map source and line
 * layer, and fits the camera to them. The theme switch only flips the setting in the view model,
 * and the settings observer then redraws everything.
 */
package org.brivotia.stadtradeln.ui.show

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.activityViewModels

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.MultiLineString
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

import java.io.File

import org.brivotia.stadtradeln.R
import org.brivotia.stadtradeln.SrFragment
import org.brivotia.stadtradeln.TrackDisplayActivity
import org.brivotia.stadtradeln.auth.calculateLatLngBounds
import org.brivotia.stadtradeln.data.AppSettings
import org.brivotia.stadtradeln.databinding.TrackShowFragmentBinding
import org.brivotia.stadtradeln.movebis.listOfPointsFromTrack
import org.brivotia.stadtradeln.ui.routeDistanceFormat
import org.brivotia.stadtradeln.ui.routeDurationFormat
import org.brivotia.stadtradeln.ui.routeSpeedFormatSigned
import org.brivotia.stadtradeln.ui.routeTimeFormat

/**
 * Fragment that displays track details.
 *
 * @param directExit: Set true if this fragment is to be the one and only Fragment of its activity.
 */
class TrackShowFragment(private val directExit: Boolean = false) : SrFragment() {
    /**
     * Assigned in onCreateView, so the tint and map helpers may only run after the view has been
     * inflated.
     */
    private lateinit var binding: TrackShowFragmentBinding

    /**
     * Scoped to the activity, so the fragment sees the same track data as the activity's other
     * fragments and keeps it when the fragment is replaced.
     */
    private val activityViewModel: TrackShowViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        binding = TrackShowFragmentBinding.inflate(inflater, container, false)

        // Display route information
        activityViewModel.apply {
            // Bound to viewLifecycleOwner so the observers stop when the view is destroyed; a null
            // value is skipped and the previous text stays.
            displayTime.observe(viewLifecycleOwner) { displayTime ->
                displayTime?.let {
                    binding.displayTimeText.text = routeTimeFormat(it)
                }
            }
            // The callback receives the generated file or null, and shareFile does nothing for
            // null.
            binding.btnShare.setOnClickListener { generateFile { shareFile(it) } }
            // The "done" toast appears only when a file was produced; a null result gives the user
            // no feedback.
            binding.btnDownload.setOnClickListener {
                generateFile {
                    if (it != null) {
                        downloadFile(file = it)
                        Toast.makeText(requireContext(), R.string.done, Toast.LENGTH_LONG).show()
                    }
                }
            }

            distanceManualCalculation.observe(viewLifecycleOwner) { displayDistance ->
                displayDistance?.let {
                    // The formatter returns a value and unit pair, joined with a space for
                    // display.
                    binding.displayDistanceText.text = routeDistanceFormat(it).run { "$first $second" }
                }
            }

            displayAltitude.observe(viewLifecycleOwner) { displayAltitude ->
                displayAltitude?.let {
                    // Altitude reuses the distance formatter, so it is converted to Float first.
                    binding.displayAltitudeText.text =
                        routeDistanceFormat(it.toFloat()).run { "$first $second" }
                }
            }

            displayDuration.observe(viewLifecycleOwner) { displayDuration ->
                displayDuration?.let {
                    binding.displayDurationText.text = routeDurationFormat(timestamp = it)
                }
            }

            // For example, an average of 5 m/s is passed on as 18 km/h.
            displayAverageSpeed.observe(viewLifecycleOwner) { displayAverageSpeed ->
                displayAverageSpeed?.let {
                    // m/s to km/h
                    binding.displaySpeedText.text =
                        routeSpeedFormatSigned(it * 3.6f)
                }
            }
        }

        // With directExit the whole activity closes; otherwise the host must be a
        // TrackDisplayActivity, because the cast below expects one.
        binding.displayBackButton.setOnClickListener {
            if (directExit) {
                requireActivity().finish()
            } else {
                (requireActivity() as TrackDisplayActivity).showForm()
            }
        }
        // Every emission, including the first, loads a fresh map style, which clears the track
        // source and layer; setupMapbox rebuilds them after each load.
        activityViewModel.appSettings.observe(viewLifecycleOwner) { appSettings ->
            val styleUri = when (appSettings.mapTheme) {
                AppSettings.MapTheme.LIGHT -> "https://maps.tilehost.example/styles/mobile-light/style.json"
                AppSettings.MapTheme.DARK -> "https://maps.tilehost.example/styles/mobile-dark/style.json"
            }
            setupMapbox(styleUri)
            // Checked means the light theme. Setting isChecked from code does not trigger the
            // click listener below, so this update does not flip the theme again.
            binding.swSwitchMapStyle.isChecked = appSettings.mapTheme == AppSettings.MapTheme.LIGHT
            if (appSettings.mapTheme == AppSettings.MapTheme.LIGHT) {
                tintMapUiForLightTheme()
            } else {
                tintMapUiForDarkTheme()
            }
        }
        // Only user clicks reach this listener; the switch state and the map follow through the
        // settings observer above.
        binding.swSwitchMapStyle.setOnClickListener {
            activityViewModel.flipMapTheme()
        }

        return binding.root
    }

    /**
     * Gives the back, share and download icons, the five info texts and their icons grey tints on
     * a light translucent panel, so they stay readable on the light map style.
     */
    private fun tintMapUiForLightTheme() {
        binding.apply {
            displayBackButton.imageTintList =
                ContextCompat.getColorStateList(
                    requireContext(),
                    R.color.gray_700_opacity_87
                )
            btnShare.imageTintList =
                ContextCompat.getColorStateList(
                    requireContext(),
                    R.color.gray_700_opacity_87
                )
            btnDownload.imageTintList =
                ContextCompat.getColorStateList(
                    requireContext(),
                    R.color.gray_700_opacity_87
                )
            llInfoContainer.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.light_gray_opacity_90
                )
            )

            arrayOf(
                binding.displaySpeedText,
                binding.displayDurationText,
                binding.displayDistanceText,
                binding.displayTimeText,
                binding.displayAltitudeText
            ).forEach { view ->
                view.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.gray_700_opacity_89
                    )
                )
                // compoundDrawables always has four slots (start, top, end, bottom), and empty
                // slots are null, hence the safe call.
                view.compoundDrawables.forEach { drawable ->
                    drawable?.setTint(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.gray_700_opacity_89
                        )
                    )
                }
            }
        }
    }

    /**
     * Counterpart of the light tinting: white icons and text on a semi-transparent dark blue panel
     * for the dark map style.
     */
    private fun tintMapUiForDarkTheme() {
        binding.apply {
            displayBackButton.imageTintList =
                ContextCompat.getColorStateList(
                    requireContext(),
                    R.color.white
                )
            btnShare.imageTintList = ContextCompat.getColorStateList(requireContext(), R.color.white)
            btnDownload.imageTintList = ContextCompat.getColorStateList(
                requireContext(),
                R.color.white
            )
            llInfoContainer.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.blue_1000_semi50
                )
            )

            arrayOf(
                binding.displaySpeedText,
                binding.displayDurationText,
                binding.displayDistanceText,
                binding.displayTimeText,
                binding.displayAltitudeText,
            ).forEach { view ->
                view.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                view.compoundDrawables.forEach { drawable ->
                    drawable?.setTint(ContextCompat.getColor(requireContext(), R.color.white))
                }
            }
        }
    }

    /**
     * getMapAsync calls back once the map is ready, and setStyle calls back only after the style
     * has loaded, so the source and layer code runs against a loaded style.
     */
    private fun setupMapbox(styleUri: String) {
        binding.displayMapView.getMapAsync { mapboxMap ->
            mapboxMap.setStyle(Style.Builder().fromUri(styleUri)) {

                // Registered only after the style has loaded, so the source and layer below can be
                // added. A newly set style drops earlier sources and layers, so each style load
                // rebuilds them here, with the observer of the previous style removed first.
                activityViewModel.trackMovebis.removeObservers(viewLifecycleOwner)
                // Each emission rebuilds the whole geometry: every track becomes one line of the
                // MultiLineString, so several tracks share a single feature.
                activityViewModel.trackMovebis.observe(viewLifecycleOwner) { tracks ->
                    val multiLine = MultiLineString.fromLngLats(
                        tracks.map { track -> listOfPointsFromTrack(track) }
                    )
                    // Looking the source up by ID lets later emissions update the existing source
                    // instead of adding a second one with the same ID.
                    val source = mapboxMap.style?.getSource(TRACK_SOURCE)
                    if (source is GeoJsonSource) {
                        source.setGeoJson(
                            FeatureCollection.fromFeatures(
                                listOf(Feature.fromGeometry(multiLine))
                            )
                        )
                    } else {
                        val newSource = GeoJsonSource(TRACK_SOURCE)
                        newSource.setGeoJson(
                            FeatureCollection.fromFeatures(
                                listOf(Feature.fromGeometry(multiLine))
                            )
                        )
                        mapboxMap.style?.addSource(newSource)
                    }

                    // The layer is added only once per style, since it reads from the source by ID
                    // and picks up each later setGeoJson without being re-added.
                    if (mapboxMap.style?.getLayer(TRACK_LAYER) == null) {
                        mapboxMap.style?.addLayer(
                            LineLayer(
                                TRACK_LAYER,
                                TRACK_SOURCE
                            )
                                .withProperties(
                                    PropertyFactory.lineColor(
                                        ContextCompat.getColor(
                                            requireContext(),
                                            R.color.green_500
                                        )
                                    ),
                                    PropertyFactory.lineWidth(3f)
                                )
                        )
                    }

                    // The camera is fitted to the whole multi-line, with padding in pixels given
                    // as left, top, right and bottom: 16, 16, 36 and 16.
                    val bounds = calculateLatLngBounds(multiLine)
                    val cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                        bounds,
                        16,
                        16,
                        36,
                        16
                    )
                    mapboxMap.animateCamera(cameraUpdate)
                }

            }
        }
    }

    /**
     * Triggers the Android intent for sharing the [File] at [sharedFile].
     */
    internal fun shareFile(sharedFile: File?) {
        // A null file, for instance when generation produced nothing, is ignored silently.
        if (sharedFile != null) {
            // No-op when the fragment is detached; inside the block, packageName and getString
            // resolve on the Context.
            context?.apply {
                // The authority is the app's package name plus ".provider", which must match the
                // FileProvider declared for the app, and the read-grant flag lets the receiving
                // app open the content URI.
                val postShareFileIntent =
                    ShareCompat.IntentBuilder.from(requireActivity())
                        .setStream(
                            FileProvider.getUriForFile(
                                this,
                                "${packageName}.provider",
                                sharedFile
                            )
                        )
                        .setType("*/txt")
                        .setChooserTitle(getString(R.string.share))
                        .createChooserIntent()
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(postShareFileIntent)
            }
        }
    }

    /**
     * Callers should create the fragment through newInstance, which passes directExit on to the
     * constructor.
     */
    companion object {

        /**
         * @return A new instance of [TrackShowFragment]
         *
         * @param directExit Set this to true, if this [TrackShowFragment] is to be the only
         * fragment in the activity.
         */
        fun newInstance(directExit: Boolean) = TrackShowFragment(directExit)

        /**
         * The line layer references the source by TRACK_SOURCE, and setupMapbox looks up both IDs
         * to decide whether to add or reuse them.
         */
        const val TRACK_LAYER = "current-track-line"
        const val TRACK_SOURCE = "current-track"
    }
}
