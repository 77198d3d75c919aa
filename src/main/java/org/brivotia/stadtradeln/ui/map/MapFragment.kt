/*
 * Shows the cycling map screen: a Mapbox map with the recorded track, the user's location and
 * radar report pins, plus panels for starting, pausing and stopping a recording and for placing a
 * new radar report. The fragment switches between four ViewStates by toggling the visibility of
 * included layouts, and it records the previous state so the radar pin panel can return to it.
 * Data arrives through LiveData and flows on MapViewModel and the activity-scoped
 * MainActivityViewModel. User actions go out through MovebisServiceUtils, geocode requests on the
 * view model, and a web view activity for radar reports. The map can be used only after
 * getMapAsync delivers it and a style has loaded, so sources and layers are rebuilt on every style
 * load.
 */
package org.brivotia.stadtradeln.ui.map

import android.accounts.AccountManager
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.MultiLineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.annotations.IconFactory
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdate
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.location.LocationComponentOptions
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import de.cyface.persistence.model.Track
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.brivotia.stadtradeln.MainActivity
import org.brivotia.stadtradeln.NavigationHandler
import org.brivotia.stadtradeln.R
import org.brivotia.stadtradeln.SrActivity
import org.brivotia.stadtradeln.SrFragment
import org.brivotia.stadtradeln.SrLog
import org.brivotia.stadtradeln.bitmapFromDrawable
import org.brivotia.stadtradeln.data.AppSettings
import org.brivotia.stadtradeln.data.MessageCategory
import org.brivotia.stadtradeln.data.SrDatabase
import org.brivotia.stadtradeln.databinding.FragmentMapBinding
import org.brivotia.stadtradeln.domain.repository.SrGeocodeRepository
import org.brivotia.stadtradeln.domain.usecases.GetGeocodeLocationUseCase
import org.brivotia.stadtradeln.domain.usecases.GetReverseGeocodeUseCase
import org.brivotia.stadtradeln.movebis.MovebisServiceUtils
import org.brivotia.stadtradeln.movebis.listOfPointsFromTrack
import org.brivotia.stadtradeln.net.RadarApiRepository
import org.brivotia.stadtradeln.ui.main.MainActivityViewModel
import org.brivotia.stadtradeln.ui.radar.RadarWebViewActivity
import org.brivotia.stadtradeln.ui.routeDistanceFormat
import org.brivotia.stadtradeln.ui.routeDurationFormat
import org.brivotia.stadtradeln.ui.routeSpeedFormat
import org.brivotia.stadtradeln.util.setOnItemSelectedListener
import org.koin.android.ext.android.get

/**
 * Implements MapboxMap.OnMoveListener so that a drag gesture switches the camera from following
 * the location to manual mode and writes the camera target into cameraLocation, which both the
 * radar center pin and the address lookup read.
 */
class MapFragment : SrFragment(), MapboxMap.OnMoveListener {

    /**
     * True from showRadarThanks until its RADAR_SPLASH_DELAY timer ends; onResume reads it so the
     * thanks splash and report button show again after the tracking-state check has reset the
     * panels.
     */
    private var showingRadarThanks: Boolean = false
    /**
     * Set only at the end of initLocationComponent, after all its early returns have passed; while
     * it stays false, every location emission tries the initialization again.
     */
    private var locationComponentHasInitialized: Boolean = false

    /**
     * Each view-switching function copies currentViewState into lastViewState before it sets the
     * new state; endRadarPlacePin reads lastViewState to restore the panel that was shown before
     * the radar pin mode.
     */
    private var lastViewState: ViewStates = ViewStates.TRACKING_STOPPED
    /**
     * Gates the behaviour that belongs to radar pin placement: onTextChanged searches, and
     * onMoveEnd reverse-geocodes, only while this is RADAR_PLACE_PIN.
     */
    private var currentViewState: ViewStates = ViewStates.TRACKING_STOPPED

    /**
     * Null until the getMapAsync callback in onCreateView assigns it; every map?. call before that
     * does nothing, including the style load in setMapStyle.
     */
    var map: MapboxMap? = null
    internal lateinit var binding: FragmentMapBinding
    private val activityViewModel: MainActivityViewModel by activityViewModels()
    /**
     * Internal, so the observer classes built with this fragment can reach it; the code here only
     * creates it and attaches it to the address field.
     */
    internal lateinit var radarAutoCompleteAdapter: ArrayAdapter<String>
    /**
     * While true, onTextChanged starts no autocomplete search. It is raised before a reverse
     * geocode and around performCompletion, so text written by code does not trigger a search of
     * its own.
     */
    internal var lockForRadarInputAutomaticUpdate: Boolean = false

    /**
     * Bound to the main looper, so every posted runnable, including the once-per-second tick loop
     * and the radar thanks timeout, runs on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Runs onTick and then reposts itself at the next whole second of uptime. Example: now = 12
     * 345 ms gives wait = 1000 - 345 = 655, so the next run is at 13 000. When now lands exactly
     * on a second, wait is 1000, so the runnable is never reposted for the same instant.
     */
    private val tick: Runnable = Runnable {
        onTick()

        val now = SystemClock.uptimeMillis()
        val wait = 1000 - (now % 1000)
        handler.postAtTime(tock, now + wait)
    }

    /**
     * Refers to the same Runnable object as tick, so onStop removes one pending instance whichever
     * name is used.
     */
    private val tock: Runnable = tick

    /**
     * Registered in a field initializer because the Activity Result API requires registration
     * before the fragment is created. Only RESULT_OK shows the thanks splash, one second later;
     * any other result code does nothing.
     */
    private val radarSubmitLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult())
        { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                handler.postDelayed({
                    showRadarThanks()
                }, 1_000)
            }
        }

    /**
     * The factory lambda runs on the first access to viewModel. It builds the view model's
     * dependencies: the DAOs from SrDatabase, both geocode use cases around the
     * SrGeocodeRepository that Koin provides, and the AccountManager, all from the application
     * context.
     */
    val viewModel by viewModels<MapViewModel> {
        val context = requireContext().applicationContext
        val database = SrDatabase.createSrDatabase(context)
        val srGeocodeRepository: SrGeocodeRepository = get()
        val getGeocodeLocationUseCase = GetGeocodeLocationUseCase(srGeocodeRepository)
        val getReverseGeocodeUseCase = GetReverseGeocodeUseCase(srGeocodeRepository)
        val appSettingsDao = database.appSettingsDao()
        val trackDao = database.trackDao()
        val accountManager = AccountManager.get(requireContext().applicationContext)

        MapViewModelFactory(
            appSettingsDao,
            trackDao,
            accountManager,
            resources,
            getGeocodeLocationUseCase,
            getReverseGeocodeUseCase
        )
    }

    /**
     * The theme used by the last setMapStyle call. It is null at start, so the first settings
     * emission always styles the map; after that, the appSettings observer reloads the style only
     * when the theme differs, because each load adds every source and layer again.
     */
    private var prevMapTheme: AppSettings.MapTheme? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflated without attaching to container, because the fragment manager adds the returned
        // root view itself.
        binding = FragmentMapBinding.inflate(inflater, container, false)
        // map must be assigned before setMapStyle, because setMapStyle only loads a style through
        // map?.setStyle. The stored settings are applied when they have already arrived, else the
        // defaults. The appSettings observer restyles only when the theme differs from prevMapTheme.
        binding.mainMapView.getMapAsync {
            map = it
            setMapStyle(activityViewModel.appSettings.value ?: AppSettings.default())
            // Starts from the default camera; setupMapbox recenters on the user's location once a
            // style has loaded and a location is known.
            it.animateCamera(DEFAULT_CAM_OPTIONS)
        }
        // Uses the platform one-line dropdown item. The adapter stays empty until other code fills
        // it with geocoder suggestions.
        radarAutoCompleteAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line)
        binding.radarCreate.addressAutoComplete.setAdapter(radarAutoCompleteAdapter)

        // Sets the initial panel. onResume replaces it according to the real tracking state
        // reported by MovebisServiceUtils.
        trackingStoppedView()
        initObserver()
        initOnClickListeners()

        // The all-reports switch is the only control in this class that turns radar pins on or
        // off; the flag, layer visibility and markers are changed together in activateRadar and
        // deactivateRadar.
        binding.reportsInclude.allReportsSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                activateRadar()
            } else {
                deactivateRadar()
            }
        }

        // The dropdown shows suggestions only after four characters, the same minimum that
        // autocompleteSearch enforces before it asks the view model.
        binding.radarCreate.addressAutoComplete.threshold = 4
        binding.radarCreate.addressAutoComplete.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(
                text: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                // intentionally left blank
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Searches only while a radar pin is being placed and only for text the user
                // typed. Code that fills the field raises lockForRadarInputAutomaticUpdate first,
                // and a picked suggestion is filled in by the view's own completion.
                // No search starts before a camera location exists.
                if (currentViewState == ViewStates.RADAR_PLACE_PIN && !lockForRadarInputAutomaticUpdate &&
                    !binding.radarCreate.addressAutoComplete.isPerformingCompletion) {
                    viewModel.cameraLocation.value?.let {
                        autocompleteSearch(charSequence.toString(), it)
                    }
                }
            }
        })
        // Negative positions are ignored. performCompletion writes the chosen suggestion into the
        // field, so the lock is held around that call and the resulting text change starts no new
        // search.
        binding.radarCreate.addressAutoComplete.setOnItemSelectedListener { _, _, position, _ ->
            if (position >= 0) {
                lockForRadarInputAutomaticUpdate = true
                binding.radarCreate.addressAutoComplete.performCompletion()
                lockForRadarInputAutomaticUpdate = false
            }
        }
        return binding.root
    }

    /**
     * Wires every observer to the view lifecycle, so all of them stop when the view is destroyed
     * and are registered again on the next onCreateView.
     */
    private fun initObserver() {
        // Flows, ended with the view they fill
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                // repeatOnLifecycle restarts this collector whenever the view lifecycle comes back
                // to CREATED and cancels it when the view is destroyed.
                GeocodeLocationObserver(this@MapFragment).observe()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                ReverseGeocodeObserver(this@MapFragment).observe()
            }
        }

        // Markers are drawn only while radarActive is true. deactivateRadar removes all markers
        // and empties the list, so an emission after switching off draws nothing. Each emission
        // replaces the markers drawn before.
        viewModel.radarEntries.observe(viewLifecycleOwner) { entries ->
            if (viewModel.radarActive.value == true) {
                // Waits for the map through getMapAsync, so an emission that arrives before the
                // map is ready is still drawn once the map exists.
                binding.mainMapView.getMapAsync { mapboxMap ->
                    mapboxMap.markers.forEach { mapboxMap.removeMarker(it) }

                    // The five pin bitmaps are decoded once per emission and shared by all entries
                    // in that emission.
                    val pinGreenIcon =
                        bitmapFromDrawable(
                            ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.ic_pin_green,
                                null
                            )!!
                        )
                    val pinPraiseIcon =
                        bitmapFromDrawable(
                            ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.ic_pin_praise,
                                null
                            )!!
                        )
                    val pinRedIcon =
                        bitmapFromDrawable(
                            ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.ic_pin_red,
                                null
                            )!!
                        )
                    val pinWhiteIcon =
                        bitmapFromDrawable(
                            ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.ic_pin_white,
                                null
                            )!!
                        )
                    val pinYellowIcon =
                        bitmapFromDrawable(
                            ResourcesCompat.getDrawable(
                                resources,
                                R.drawable.ic_pin_yellow,
                                null
                            )!!
                        )

                    // Picks an icon by report status: Processing gives yellow, Processed green,
                    // Positive praise, Neutral white, and any other value red.
                    entries.forEach { entry ->
                        val bitmapToUse = when (entry.reportStatusKey) {
                            MessageCategory.Processing -> pinYellowIcon
                            MessageCategory.Processed -> pinGreenIcon
                            MessageCategory.Positive -> pinPraiseIcon
                            MessageCategory.Neutral -> pinWhiteIcon
                            else -> pinRedIcon
                        }

                        mapboxMap.addMarker(
                            MarkerOptions()
                                .position(LatLng(entry.latitude, entry.longitude))
                                .icon(
                                    IconFactory.getInstance(requireContext()).fromBitmap(bitmapToUse)
                                )
                        )
                        // Returning true marks the click as handled, so the map does not run its
                        // default marker click behaviour; the click opens the report web view
                        // through handleRadarIconClick.
                        mapboxMap.setOnMarkerClickListener {
                            handleRadarIconClick(it)
                            true
                        }
                    }
                }
            }
        }

        // Tints both recenter buttons green while the camera is moved manually, so the user can
        // see that it no longer follows the location; any other state clears the tint.
        viewModel.mapLocationState.observe(viewLifecycleOwner) { state ->
            if (state == MapLocationStates.MOVED_MANUALLY) {
                binding.ivCenterMap.setColorFilter(ResourcesCompat.getColor(resources, R.color.green_500, null))
                binding.radarCreate.ivCenterMapRadar.setColorFilter(ResourcesCompat.getColor(resources, R.color.green_500, null))
            } else {
                binding.ivCenterMap.clearColorFilter()
                binding.radarCreate.ivCenterMapRadar.clearColorFilter()
            }
        }

        // The uinfo value itself is ignored. Each emission shows or hides the radar controls
        // depending on whether the radar_active string resource equals "true".
        activityViewModel.uinfo.observe(viewLifecycleOwner) { _ ->
            if (getString(R.string.radar_active) != "true") {
                disableRadar()
            } else {
                enableRadar()
            }
        }
        // Moves the radar center pin to the new camera point by replacing the whole feature
        // collection of RADAR_CENTER_SOURCE. Before a style has loaded, or before that source
        // exists, nothing happens.
        viewModel.cameraLocation.observe(viewLifecycleOwner) { point ->
            binding.mainMapView.getMapAsync { m ->
                m.style?.let { style ->
                    style.getSourceAs<GeoJsonSource>(RADAR_CENTER_SOURCE)?.setGeoJson(
                        FeatureCollection.fromFeatures(
                            listOf(
                                Feature.fromGeometry(point)
                            )
                        )
                    )
                }
            }
        }


        // A null distance leaves the previous text. routeDistanceFormat returns a value and a
        // unit, which are joined with a single space.
        viewModel.currentDistance.observe(viewLifecycleOwner) { distanceInMeters ->
            distanceInMeters?.let {
                val distance = routeDistanceFormat(it.toFloat())
                binding.trackingRunningInclude.distanceText.text = "%s %s".format(distance.first, distance.second)
            }
        }

        viewModel.currentDuration.observe(viewLifecycleOwner) { duration ->
            binding.trackingRunningInclude.durationText.text = routeDurationFormat(duration)
        }

        // A target instance sets the view model's target and reloads the radar data. The style is
        // reloaded only on a real theme change, which stops repeated settings emissions from
        // rebuilding the map.
        activityViewModel.appSettings.observe(viewLifecycleOwner) { appSettings ->
            appSettings?.let {
                val targetInstance = it.targetInstance
                if (targetInstance != null) {
                    viewModel.setTarget(targetInstance)
                    viewModel.initGeocachingMap(requireActivity() as SrActivity)
                }
                if (it.mapTheme != prevMapTheme) {
                    setMapStyle(it)
                }
            }
        }

        // initLocationComponent returns early until the style is fully loaded, so each emission
        // tries again until it succeeds.
        viewModel.location.observe(viewLifecycleOwner) { location ->
            if (locationComponentHasInitialized.not()) {
                initLocationComponent()
            }
            location?.let {
                mapLocationUpdate(it)
                // Location speed is in metres per second; multiplying by 3.6 gives km/h, for
                // example 5 m/s becomes 18 km/h.
                binding.trackingRunningInclude.speedText.text = routeSpeedFormat(it.speed * 3.6f)
            }
        }

        // Launched on the main dispatcher because CurrentTrackRenderer changes map sources and
        // views.
        viewModel.currentTrack.observe(viewLifecycleOwner) { tracks ->
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                CurrentTrackRenderer(this@MapFragment, tracks).render()
            }
        }
    }

    /**
     * Updates the UI tint and the switch at once, but loads the style asynchronously. setupMapbox
     * and onMapboxStyleLoaded run only when the new style has finished loading. If map is still
     * null, only the tint, the switch and prevMapTheme change, and the getMapAsync callback in
     * onCreateView loads the style later.
     */
    private fun setMapStyle(settings: AppSettings) {
        val isLight = settings.mapTheme == AppSettings.MapTheme.LIGHT
        val mapUrl = when (settings.mapTheme) {
            AppSettings.MapTheme.LIGHT -> "https://maps.bikemaps.example/styles/mobile-light/style.json"
            AppSettings.MapTheme.DARK -> "https://maps.bikemaps.example/styles/mobile-dark/style.json"
        }
        // Setting isChecked from code does not flip the theme, because the switch reacts through a
        // click listener, which a programmatic change does not call.
        binding.swSwitchMapStyle.isChecked = isLight
        if (isLight) {
            tintMapUiForLightTheme()
        } else {
            tintMapUiForDarkTheme()
        }
        // Recorded before the style request, so settings emissions that arrive while the style is
        // loading do not start a second load of the same theme.
        prevMapTheme = settings.mapTheme
        Style.Builder().fromUri(mapUrl).apply {
            // Order matters: setupMapbox registers the move listener and positions the camera,
            // then onMapboxStyleLoaded adds the sources and layers that the observers look up by
            // id.
            map?.setStyle(this) { style ->
                setupMapbox()
                onMapboxStyleLoaded(style)
            }
        }
    }

    /**
     * Called when a requested Mapbox style has finished loading and performing initial calculations and rendering etc.
     * Call any Mapbox map manipulation here (like adding layers etc.).
     */
    private fun onMapboxStyleLoaded(
        style: Style
    ) {
        // this is the source for all the radar markers
        style.addSource(GeoJsonSource(RADAR_SOURCE).apply {
            setGeoJson(
                FeatureCollection.fromFeatures(
                    listOf()
                )
            )
        })

        // Starts empty; the cameraLocation observer fills it with one point whenever the camera
        // moves.
        style.addSource(GeoJsonSource(RADAR_CENTER_SOURCE).apply {
            setGeoJson(
                FeatureCollection.fromFeatures(
                    listOf()
                )
            )
        })

        // this is the source for the current recorded track
        var trackMultiLine: MultiLineString =
            MultiLineString.fromLngLats(
                listOf(
                    listOfPointsFromTrack(Track())
                )
            )
        // Replaces the placeholder built from an empty Track with one line per recorded track when
        // the view model already holds tracks, so a restyle during a recording keeps the route on
        // screen.
        viewModel.currentTrack.value?.let { tracks ->
            val list = ArrayList<List<Point>>(tracks.size)
            tracks.forEach { track ->
                list.add(listOfPointsFromTrack(track))
            }
            trackMultiLine = MultiLineString.fromLngLats(list)
        }

        style.addSource(GeoJsonSource(TRACK_SOURCE).apply {
            setGeoJson(trackMultiLine)
        })

        // Draws the current track as a 3-pixel green line from TRACK_SOURCE.
        style.addLayer(
            LineLayer(TRACK_LAYER, TRACK_SOURCE).withProperties(
                PropertyFactory.lineColor(ContextCompat.getColor(requireContext(), R.color.green_500)),
                PropertyFactory.lineWidth(3f)
            )
        )

        // now load the needed foreground images
        style.addImage("pin-green", bitmapFromDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_pin_green, null)!!))
        // The image names registered here are the only icons the radar layers can show: the center
        // layer names pin-white directly, and the radar layer takes its image name from each
        // feature's property.
        style.addImage("pin-praise", bitmapFromDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_pin_praise, null)!!))
        style.addImage("pin-red", bitmapFromDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_pin_red, null)!!))
        style.addImage("pin-white", bitmapFromDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_pin_white, null)!!))
        style.addImage("pin-yellow", bitmapFromDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_pin_yellow, null)!!))

        // this is the layer for all the radar markers
        val radarLayer = SymbolLayer(RADAR_LAYER, RADAR_SOURCE)
        // iconImage reads RADAR_CATEGORY_PROPERTY from each feature as the image name, so that
        // property must hold one of the pin names registered above. allowOverlap keeps colliding
        // pins visible, the bottom anchor puts the pin tip on the coordinate, and the layer starts
        // hidden until activateRadar shows it.
        radarLayer.setProperties(
            PropertyFactory.iconImage(Expression.get(RADAR_CATEGORY_PROPERTY)),
            PropertyFactory.iconHaloColor(ResourcesCompat.getColor(resources, R.color.white, null)),
            PropertyFactory.iconIgnorePlacement(false),
            PropertyFactory.iconAllowOverlap(true),
            PropertyFactory.iconAnchor("bottom"),
            PropertyFactory.visibility(Property.NONE))
        style.addLayer(radarLayer)

        // Shows a white pin at the camera point while placing a radar report; it starts hidden,
        // radarPlacePinView makes it visible, and endRadarPlacePin and onResume hide it again.
        val radarCenterLayer = SymbolLayer(RADAR_CENTER_LAYER, RADAR_CENTER_SOURCE)
        radarCenterLayer.setProperties(
            PropertyFactory.iconImage("pin-white"),
            PropertyFactory.iconIgnorePlacement(false),
            PropertyFactory.iconAllowOverlap(true),
            PropertyFactory.iconAnchor("bottom"),
            PropertyFactory.visibility(Property.NONE))
        style.addLayer(radarCenterLayer)
    }

    private fun initOnClickListeners() {
        // The safe cast means the button does nothing when the hosting activity is not a
        // NavigationHandler.
        binding.showReportButton.setOnClickListener {
            (activity as? NavigationHandler)?.openRadarReportsFragment()
        }
        binding.swSwitchMapStyle.setOnClickListener {
            // Only the shared settings are flipped; the new theme comes back through the
            // appSettings observer, which restyles the map and retints the UI.
            activityViewModel.flipMapTheme()
        }
        // The radar button exists in both the stopped and the running panel, and both enter pin
        // placement; the state they came from is kept in lastViewState.
        binding.trackingStoppedInclude.radarTrackingButton.setOnClickListener {
            radarPlacePinView()
        }
        binding.trackingRunningInclude.radarTrackingButton.setOnClickListener {
            radarPlacePinView()
        }
        // Leaving pin mode also recenters, which sets the location state back to
        // CENTER_ON_LOCATION.
        binding.radarCreate.radarBack.setOnClickListener {
            endRadarPlacePin()
            recenterMap()
        }
        binding.ivCenterMap.setOnClickListener {
            recenterMap()
        }
        binding.radarCreate.ivCenterMapRadar.setOnClickListener {
            recenterMap()
        }
        binding.radarCreate.radarPlacePin.setOnClickListener {
            radarSubmitReport()
        }
    }

    /**
     * Does nothing until a camera location exists. A missing city or theme is sent as an empty
     * string. The web view is started through radarSubmitLauncher, so a RESULT_OK return shows the
     * thanks splash.
     */
    private fun radarSubmitReport() {
        val point = viewModel.cameraLocation.value
        if (point != null) {
            val cityUuid = activityViewModel.uinfo.value?.cityUuid ?: ""
            val address = binding.radarCreate.addressAutoComplete.text.toString()
            val theme = activityViewModel.appSettings.value?.mapTheme?.value ?: ""
            val url = RadarApiRepository.getCreateWebViewUrl(
                cityUuid,
                point,
                address,
                theme,
                resources
            )

            val intent = Intent(requireContext(), RadarWebViewActivity::class.java)
            // Uses the same extra key as handleRadarIconClick to hand the URL to
            // RadarWebViewActivity.
            intent.putExtra("ManualUrlToLoad", url)
            radarSubmitLauncher.launch(intent)
        }
    }

    /**
     * Sets the light colors for every themed view; tintMapUiForDarkTheme sets the same views, so a
     * view added to one function must be added to the other or it keeps the previous theme's look.
     */
    private fun tintMapUiForLightTheme() {
        binding.ivCenterMap.imageTintList= ContextCompat.getColorStateList(requireContext(), R.color.gray_700_opacity_87)

        binding.radarCreate.searchBackground.background = ContextCompat.getDrawable(requireContext(), R.color.white_opacity_94)
        binding.radarCreate.addressAutoComplete.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_700_opacity_87))
        binding.radarCreate.addressAutoComplete.backgroundTintList= ContextCompat.getColorStateList(requireContext(), R.color.gray_700_opacity_87)
        binding.radarCreate.radarExplanation.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_700_opacity_89))
        binding.radarCreate.radarPlacePin.background = ContextCompat.getDrawable(requireContext(), R.drawable.button_outlined_pill_black)
        binding.radarCreate.radarPlacePin.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_700_opacity_87))
        binding.radarCreate.ivCenterMapRadar.imageTintList= ContextCompat.getColorStateList(requireContext(), R.color.gray_700_opacity_87)
        binding.radarCreate.ivBackToTracking.imageTintList= ContextCompat.getColorStateList(requireContext(), R.color.gray_700_opacity_87)
        binding.radarCreate.tvBackToTracking.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_700_opacity_89))

        binding.reportsInclude.clReports.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.light_gray_opacity_90))
        binding.reportsInclude.allReportsLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_700_opacity_89))
        binding.reportsInclude.vShadowDivider.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.gray_100))
        binding.reportsInclude.tvPending.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_700_opacity_89))
        binding.reportsInclude.tvInProgress.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_700_opacity_89))
        binding.reportsInclude.tvCompleted.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_700_opacity_89))
        binding.reportsInclude.tvNeutral.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_700_opacity_89))
        binding.reportsInclude.tvPositive.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_700_opacity_89))
        binding.reportsInclude.tvMyPin.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_700_opacity_89))
        binding.reportsInclude.allReportsSwitch.thumbDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.radar_switch_thumb_selector_light)

        binding.trackingStoppedInclude.ivBackground.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.light_gray_opacity_90))
        binding.trackingStoppedInclude.distanceText.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_700_opacity_89))
        binding.trackingStoppedInclude.speedText.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_700_opacity_89))
        binding.trackingStoppedInclude.durationText.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_700_opacity_89))
        binding.trackingStoppedInclude.radarTrackingButton.background= ContextCompat.getDrawable(requireContext(), R.drawable.half_transparent_circle_button_light)

        binding.trackingRunningInclude.ivBackground.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.light_gray_opacity_90))
        binding.trackingRunningInclude.distanceText.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_700_opacity_89))
        binding.trackingRunningInclude.speedText.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_700_opacity_89))
        binding.trackingRunningInclude.durationText.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_700_opacity_89))
        binding.trackingRunningInclude.stopButton.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_stop_gray))
        binding.trackingRunningInclude.stopButton.background = ContextCompat.getDrawable(requireContext(), R.drawable.button_circle_light)

        binding.splashText.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_700_opacity_89))
        binding.showTrackButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_700_opacity_89))
        binding.showTrackButton.background = ContextCompat.getDrawable(requireContext(), R.drawable.button_outlined_pill_grey)

    }

    /**
     * Dark counterpart of tintMapUiForLightTheme over the same set of views.
     */
    private fun tintMapUiForDarkTheme() {
        binding.ivCenterMap.imageTintList = ContextCompat.getColorStateList(requireContext(), R.color.white)

        binding.radarCreate.searchBackground.background = ContextCompat.getDrawable(requireContext(), R.color.blue_1000_semi50)
        binding.radarCreate.addressAutoComplete.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        binding.radarCreate.addressAutoComplete.backgroundTintList= ContextCompat.getColorStateList(requireContext(), R.color.white)
        binding.radarCreate.radarExplanation.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        binding.radarCreate.radarPlacePin.background= ContextCompat.getDrawable(requireContext(), R.drawable.button_outlined_pill_white)
        binding.radarCreate.radarPlacePin.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        binding.radarCreate.ivCenterMapRadar.imageTintList= ContextCompat.getColorStateList(requireContext(), R.color.white)
        binding.radarCreate.ivBackToTracking.imageTintList= ContextCompat.getColorStateList(requireContext(), R.color.white)
        binding.radarCreate.tvBackToTracking.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))

        binding.reportsInclude.clReports.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.blue_1000_semi50))
        binding.reportsInclude.allReportsLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        binding.reportsInclude.vShadowDivider.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.blue_1000_semi80))
        binding.reportsInclude.tvPending.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        binding.reportsInclude.tvInProgress.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        binding.reportsInclude.tvCompleted.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        binding.reportsInclude.tvNeutral.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        binding.reportsInclude.tvPositive.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        binding.reportsInclude.tvMyPin.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        binding.reportsInclude.allReportsSwitch.thumbDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.radar_switch_thumb_selector_dark)

        binding.trackingStoppedInclude.ivBackground.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.blue_1000_semi50))
        binding.trackingStoppedInclude.distanceText.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        binding.trackingStoppedInclude.speedText.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        binding.trackingStoppedInclude.durationText.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        binding.trackingStoppedInclude.radarTrackingButton.background= ContextCompat.getDrawable(requireContext(), R.drawable.half_transparent_circle_button_dark)

        binding.trackingRunningInclude.ivBackground.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.blue_1000_semi50))
        binding.trackingRunningInclude.distanceText.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        binding.trackingRunningInclude.speedText.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        binding.trackingRunningInclude.durationText.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        binding.trackingRunningInclude.stopButton.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_stop_white))
        binding.trackingRunningInclude.stopButton.background = ContextCompat.getDrawable(requireContext(), R.drawable.button_circle_dark)

        binding.splashText.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        binding.showTrackButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        binding.showTrackButton.background = ContextCompat.getDrawable(requireContext(), R.drawable.button_outlined_pill_white)

    }

    /**
     * Runs after each style load. It hides the compass, logo and attribution, then centers on the
     * last location if there is one, or else falls back to the default camera.
     */
    private fun setupMapbox() {
        map?.apply {
            uiSettings.isCompassEnabled = false
            uiSettings.isLogoEnabled = false
            uiSettings.isAttributionEnabled = false
        }

        if (viewModel.location.value != null) {
            recenterMap()
        } else {
            map?.animateCamera(DEFAULT_CAM_OPTIONS)
        }
        // Called on every style load, so an earlier registration is dropped first.
        map?.removeOnMoveListener(this)
        map?.addOnMoveListener(this)
    }

    /**
     *  Map init
     */

    @SuppressLint("MissingPermission")
    private fun initLocationComponent() {

        // Each missing piece returns early without setting locationComponentHasInitialized, so the
        // next location emission tries again.
        val mapboxMap = map ?: return

        val locationComponent = mapboxMap.locationComponent ?: return
        val style = mapboxMap.style ?: return

        // Activation needs a fully loaded style; a style that is still loading is treated like a
        // missing one and retried later.
        if (style.isFullyLoaded.not()) return

        // The accuracy circle around the location puck uses the dark green color.
        val locationComponentOptions = LocationComponentOptions.builder(requireContext())
            .trackingGesturesManagement(true)
            .accuracyColor(ContextCompat.getColor(requireContext(), R.color.green_700))
            .build()

        val locationComponentActivationOptions =
            LocationComponentActivationOptions.builder(requireContext(), style)
                .locationComponentOptions(locationComponentOptions)
                .build()

        // The component is activated before it is enabled and before its camera mode is set,
        // because Mapbox accepts those calls only on an activated component.
        mapboxMap.locationComponent?.apply {
            activateLocationComponent(locationComponentActivationOptions)
            this.isLocationComponentEnabled = true
        }

        // TRACKING lets the component's camera follow the device location.
        locationComponent.cameraMode = CameraMode.TRACKING

        locationComponentHasInitialized = true
    }

    /**
     * Uses launch on the main dispatcher, so the body runs after the current call returns; chain
     * runs only after the views and both state fields have been updated.
     */
    private fun trackingStoppedView(chain: (() -> Unit)? = null) {
        lifecycleScope.launch(Dispatchers.Main) {
            binding.splashText.visibility = View.GONE
            binding.showTrackButton.visibility = View.GONE
            binding.trackingStoppedInclude.root.visibility = View.VISIBLE
            binding.trackingRunningInclude.root.visibility = View.GONE
            viewModel.currentTrack.measurementId = 0
            binding.radarCreate.root.visibility = View.GONE
            binding.radarCreate.ivCenterPin.visibility = View.GONE
            binding.ivCenterMap.visibility = View.VISIBLE

            // Every view switch keeps this order: save the current state as last, then set the new
            // one.
            lastViewState = currentViewState
            currentViewState = ViewStates.TRACKING_STOPPED
            binding.trackingRunningInclude.pauseButton.setImageResource(R.drawable.ic_pause)

            // The stop icon must match the theme colors set in the tint functions; without
            // settings the white icon is used.
            if (activityViewModel.appSettings.value?.mapTheme == AppSettings.MapTheme.LIGHT) {
                binding.trackingRunningInclude.stopButton.setImageResource(R.drawable.ic_stop_gray)
            } else {
                binding.trackingRunningInclude.stopButton.setImageResource(R.drawable.ic_stop_white)
            }

            // Rebinds the tracking buttons on each switch, so they act the same whichever panel
            // was shown before.
            binding.trackingStoppedInclude.btnTracking.setOnClickListener { startTrackingAction() }
            binding.trackingRunningInclude.stopButton.setOnClickListener { stopTrackingAction() }
            binding.trackingRunningInclude.pauseButton.setOnClickListener { pauseTrackingAction() }
            chain?.invoke()
        }
    }

    /**
     * Same pattern as trackingStoppedView: panels are switched on the main dispatcher first, then
     * the optional chain runs; onResume passes a chain that puts a paused recording into the
     * paused look.
     */
    private fun trackingRunningView(chain: (() -> Unit)? = null) {
        lifecycleScope.launch(Dispatchers.Main) {
            binding.splashText.visibility = View.GONE
            binding.showTrackButton.visibility = View.GONE
            binding.trackingStoppedInclude.root.visibility = View.GONE
            binding.trackingRunningInclude.root.visibility = View.VISIBLE
            binding.radarCreate.root.visibility = View.GONE
            binding.radarCreate.ivCenterPin.visibility = View.GONE
            binding.ivCenterMap.visibility = View.VISIBLE
            lastViewState = currentViewState
            currentViewState = ViewStates.TRACKING_RUNNING

            binding.trackingStoppedInclude.btnTracking.setOnClickListener { startTrackingAction() }
            binding.trackingRunningInclude.stopButton.setOnClickListener { stopTrackingAction() }
            binding.trackingRunningInclude.pauseButton.setOnClickListener { pauseTrackingAction() }
            chain?.invoke()
        }
    }

    /**
     * Shows the start icon on the pause button while recording is paused, so the next press reads
     * as resume.
     */
    internal fun pauseTrackingState() {
        binding.trackingRunningInclude.pauseButton.setImageResource(R.drawable.ic_start)
    }

    internal fun resumeTrackingState() {
        binding.trackingRunningInclude.pauseButton.setImageResource(R.drawable.ic_pause)
    }

    /**
     * Shows the tracking summary splash and the show-track button over the stopped panel.
     * stopTrackingAction switches back to the stopped view ten seconds later.
     */
    private fun trackingEndedView() {
        lifecycleScope.launch(Dispatchers.Main) {
            binding.splashText.visibility = View.VISIBLE
            binding.showTrackButton.visibility = View.VISIBLE
            binding.trackingStoppedInclude.root.visibility = View.VISIBLE
            binding.trackingRunningInclude.root.visibility = View.GONE
            binding.radarCreate.root.visibility = View.GONE
            binding.radarCreate.ivCenterPin.visibility = View.GONE
            lastViewState = currentViewState
            currentViewState = ViewStates.TRACKING_ENDED
        }
    }

    /**
     * Starts recording only from MainActivity and only when its energy restrictions are off;
     * otherwise the press does nothing. The callback switches to the running panel.
     */
    private fun startTrackingAction() {
        val activity = requireActivity()
        if (activity is MainActivity) {
            if (!activity.areEnergyRestrictionsActive()) {
                MovebisServiceUtils.startTracking {
                    trackingRunningView()
                }
            }
        }
    }

    /**
     * The callback gets a measurement id. A value of 0 or less means nothing was stopped, so the
     * view is left unchanged.
     */
    private fun stopTrackingAction() {
        MovebisServiceUtils.stopTracking {
            if (it <= 0) {
                SrLog.d("stopTrackingLog", "MovebisServiceUtils.stopTracking returns 0")
                return@stopTracking
            }

            val mainActivity = requireActivity() as MainActivity
            val mainActivityViewModel = mainActivity.mainActivityViewModel
            val measurement = MovebisServiceUtils.loadMeasurement(it)

            // A measurement that cannot be loaded is only logged, and the panel stays as it was.
            if (measurement != null) {
                // Only tracks longer than 100 are saved; a distance of exactly 100 goes to the
                // else branch and returns to the stopped view without saving.
                if (measurement.distance > 100) {
                    val track = org.brivotia.stadtradeln.data.Track.Builder()
                        .fromMeasurement(measurement)
                        .setRouteComment(requireActivity().getString(R.string.default_track_comment))
                        .setUserId(mainActivityViewModel.uinfo.value?.user_id)
                        .build()
                    // StopTrackingTrackIdHandler receives the id of the saved track together with
                    // the track and both view models.
                    viewModel.saveTrack(
                        track,
                        StopTrackingTrackIdHandler(track, this, mainActivityViewModel)
                    )

                    val distance =
                        routeDistanceFormat(measurement.distance.toFloat())

                    binding.splashText.text = HtmlCompat.fromHtml(
                        getString(
                            R.string.splash_tracking_done,
                            "%s %s".format(distance.first, distance.second)
                        ),
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )

                    // Replaces the plain summary with the credited one only when editing is
                    // enabled and the measurement timestamp lies strictly between campaign start
                    // and end; a timestamp equal to either bound keeps the plain text.
                    activityViewModel.uinfo.value?.let { userInfo ->
                        if (userInfo.edit_enabled &&
                            userInfo.campaign_start.timeInMillis < measurement.timestamp &&
                            userInfo.campaign_end.timeInMillis > measurement.timestamp
                        ) {
                            binding.splashText.text = HtmlCompat.fromHtml(
                                getString(
                                    R.string.splash_tracking_done_credited,
                                    "%s %s".format(distance.first, distance.second),
                                    userInfo.cityname
                                ),
                                HtmlCompat.FROM_HTML_MODE_LEGACY

                            )
                        }
                    }

                    trackingEndedView()

                    // Uses a separate Handler, so this delayed reset is not among the callbacks
                    // that onStop removes from the field handler.
                    Handler(Looper.getMainLooper()).postDelayed({
                        trackingStoppedView()
                    }, 10_000)

                    mainActivityViewModel.doRating(requireActivity())

                    // A static flag on MainActivity, set here after a recorded track has been
                    // saved.
                    MainActivity.hasPendingChanges = true
                } else {
                    SrLog.d("stopTrackingLog", "measurement.distance < 100")
                    trackingStoppedView()
                }
            } else {
                SrLog.d(
                    "stopTrackingLog",
                    "MovebisServiceUtils.loadMeasurement(it) returns null"
                )
            }
        }

    }

    /**
     * Passes the current tracking state to TrackingStateHandler, which gets both the activity and
     * this fragment.
     */
    private fun pauseTrackingAction() {
        val activity = requireActivity()
        MovebisServiceUtils.checkRunning(
            TrackingStateHandler(activity, this)
        )
    }

    /**
     * Radar
     */

    private fun radarPlacePinView() {
        // Shows the center pin layer, hides all tracking panels and the theme switch, then
        // reverse-geocodes the current camera point with the lock raised, so the address written
        // into the field starts no search.
        lifecycleScope.launch(Dispatchers.Main) {
            binding.mainMapView.getMapAsync { m ->
                m.style?.getLayerAs<SymbolLayer>(RADAR_CENTER_LAYER)
                    ?.setProperties(PropertyFactory.visibility(Property.VISIBLE))
            }

            binding.splashText.visibility = View.GONE
            binding.showTrackButton.visibility = View.GONE
            binding.trackingStoppedInclude.root.visibility = View.GONE
            binding.trackingRunningInclude.root.visibility = View.GONE
            binding.ivCenterMap.visibility = View.GONE
            binding.radarCreate.root.visibility = View.VISIBLE
            binding.radarCreate.ivCenterPin.visibility = View.VISIBLE
            binding.swSwitchMapStyle.visibility = View.GONE
            lastViewState = currentViewState
            currentViewState = ViewStates.RADAR_PLACE_PIN
            viewModel.cameraLocation.value?.let {
                lockForRadarInputAutomaticUpdate = true
                reverseGeocode(it)
            }
        }
    }

    /**
     * Hides the center pin layer and restores the recenter button and theme switch, then returns
     * to the state saved before pin mode; a saved RADAR_PLACE_PIN falls back to the stopped view.
     */
    private fun endRadarPlacePin() {
        lifecycleScope.launch(Dispatchers.Main) {
            binding.mainMapView.getMapAsync { m ->
                m.style?.getLayerAs<SymbolLayer>(RADAR_CENTER_LAYER)
                    ?.setProperties(PropertyFactory.visibility(Property.NONE))
            }

            binding.ivCenterMap.visibility = View.VISIBLE
            binding.swSwitchMapStyle.visibility = View.VISIBLE
            when (lastViewState) {
                ViewStates.TRACKING_STOPPED -> trackingStoppedView()
                ViewStates.TRACKING_RUNNING -> trackingRunningView()
                ViewStates.TRACKING_ENDED -> trackingEndedView()
                ViewStates.RADAR_PLACE_PIN -> trackingStoppedView()
            }
        }
    }

    /**
     * The flag is set first because the radarEntries observer draws markers only while radarActive
     * is true; initGeocachingMap then triggers the data that observer draws.
     */
    private fun activateRadar() {
        viewModel.radarActive.value = true
        binding.reportsInclude.allReportsLabel.visibility = View.GONE
        binding.reportsInclude.radarLegend.visibility = View.VISIBLE
        binding.mainMapView.getMapAsync {
            it.style?.getLayer(RADAR_LAYER)?.apply {
                setProperties(PropertyFactory.visibility(Property.VISIBLE))
            }
        }
        viewModel.initGeocachingMap(requireActivity() as SrActivity)
    }

    /**
     * Clears the flag, hides the layer, removes every marker and empties the list, so no pins
     * remain and no later draw reuses old entries.
     */
    private fun deactivateRadar() {
        viewModel.radarActive.value = false
        binding.reportsInclude.allReportsLabel.visibility = View.VISIBLE
        binding.reportsInclude.radarLegend.visibility = View.GONE
        binding.mainMapView.getMapAsync {
            it.style?.getLayer(RADAR_LAYER)?.apply {
                setProperties(PropertyFactory.visibility(Property.NONE))
            }

            it.markers.forEach { marker ->
                it.removeMarker(marker)
            }
        }
        viewModel.radarEntries.value = listOf()
    }

    /**
     * Shows the success splash for RADAR_SPLASH_DELAY milliseconds; showingRadarThanks lets
     * onResume restore the splash if the screen came back before the timer ended.
     */
    private fun showRadarThanks() {
        showingRadarThanks = true
        binding.splashText.text = HtmlCompat.fromHtml(
            getString(R.string.radar_splash_success),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        binding.splashText.visibility = View.VISIBLE
        binding.showReportButton.visibility = View.VISIBLE
        handler.postDelayed({
            binding.splashText.visibility = View.GONE
            binding.showReportButton.visibility = View.GONE
            showingRadarThanks = false
        }, RADAR_SPLASH_DELAY)
    }

    /**
     * Recenter the Map on location change
     */

    private fun mapLocationUpdate(newLocation: Location) {
        // Follows the location only in CENTER_ON_LOCATION; after a manual drag, updates leave the
        // camera alone until recenterMap. The camera jumps to zoom 15 with no padding, without
        // animation.
        if (viewModel.mapLocationState.value == MapLocationStates.CENTER_ON_LOCATION) {
            binding.mainMapView.getMapAsync { m ->
                m.cameraPosition =
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition.Builder()
                            .target(LatLng(newLocation.latitude, newLocation.longitude))
                            .zoom(15.0)
                            .padding(0.0, 0.0, 0.0, 0.0)
                            .build()
                    ).getCameraPosition(m)
            }
        }
    }

    /**
     * The state is set first so the following mapLocationUpdate passes its check; without a known
     * location only the state changes and the next location emission centers the map.
     */
    private fun recenterMap() {
        viewModel.mapLocationState.value = MapLocationStates.CENTER_ON_LOCATION
        val location = viewModel.location.value
        location?.let {
            mapLocationUpdate(it)
        }
    }

    /**
     * Joins the address parts, adding each separator only when its part exists. Example: street
     * Main Street, house number 5, postcode 12345, city Springfield and no country give "Main
     * Street 5, 12345 Springfield, ". Clearing and inserting each fire onTextChanged, so a caller
     * that wants no search must hold lockForRadarInputAutomaticUpdate.
     */
    internal fun addressGeocoded(feature: org.brivotia.stadtradeln.domain.model.Feature) {
        val properties = feature.properties
        val street = properties.street?.let { "$it " } ?: ""
        val houseNumber = properties.housenumber?.let { "$it, " } ?: ""
        val plz = properties.postcode?.let { "$it " } ?: ""
        val city = properties.city?.let { "$it, " } ?: ""
        val country = properties.country ?: ""
        val address = "$street$houseNumber$plz$city$country"
        binding.radarCreate.addressAutoComplete.text.clear()
        binding.radarCreate.addressAutoComplete.text.insert(0, address)
    }

    private fun reverseGeocode(point: Point) {
        // Point keeps longitude and latitude separately; the view model takes longitude first.
        viewModel.reverseGeocode(point.longitude(), point.latitude())
    }

    private fun autocompleteSearch(currentSearchString: String, point: Point) {
        // Strings shorter than four characters are ignored, so "Mai" sends nothing and "Main" is
        // searched around the camera point.
        if (currentSearchString.length < 4) return
        viewModel.autoCompleteSearch(currentSearchString, point.longitude(), point.latitude())
    }

    /**
     * Lifecycle callbacks
     */

    override fun onStart() {
        super.onStart()
        // The Mapbox MapView needs its host's lifecycle events forwarded by hand.
        binding.mainMapView.onStart()
        // The first tick runs at once; each later run is aligned to a whole second of uptime.
        handler.post(tick)
    }

    override fun onResume() {
        super.onResume()
        // The panel follows the service state: running shows the running view, paused shows it and
        // then applies OnResumePauseCallback, and any other state shows the stopped view. This
        // also replaces any radar pin panel that was open.
        MovebisServiceUtils.checkRunning {
            when (it) {
                MovebisServiceUtils.TrackingState.RUNNUNG ->
                    trackingRunningView()
                MovebisServiceUtils.TrackingState.PAUSED ->
                    trackingRunningView(OnResumePauseCallback(this))
                else -> trackingStoppedView()
            }
            if (showingRadarThanks) {
                binding.splashText.visibility = View.VISIBLE
                binding.showReportButton.visibility = View.VISIBLE
            }
        }
        // Hides the center pin on every resume, matching the tracking panel that the state check
        // above restores.
        binding.mainMapView.getMapAsync { m ->
            m.style?.getLayerAs<SymbolLayer>(RADAR_CENTER_LAYER)
                ?.setProperties(PropertyFactory.visibility(Property.NONE))
        }
    }

    override fun onStop() {
        super.onStop()
        binding.mainMapView.onStop()
        // Removing both names stops the tick loop, since they are the same runnable.
        handler.removeCallbacks(tick)
        handler.removeCallbacks(tock)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        binding.mainMapView.onLowMemory()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Forwards destruction to the MapView while the binding still refers to it.
        binding.mainMapView.onDestroy()

    }

    /**
     * The radar buttons become INVISIBLE, keeping their space in the panels, while the whole
     * reports panel is removed from the layout.
     */
    private fun disableRadar() {
        binding.trackingRunningInclude.radarTrackingButton.visibility = View.INVISIBLE
        binding.trackingStoppedInclude.radarTrackingButton.visibility = View.INVISIBLE
        binding.reportsInclude.root.visibility = View.GONE
    }

    private fun enableRadar() {
        binding.trackingRunningInclude.radarTrackingButton.visibility = View.VISIBLE
        binding.trackingStoppedInclude.radarTrackingButton.visibility = View.VISIBLE
        binding.reportsInclude.root.visibility = View.VISIBLE
    }

    private fun onTick() {
        // Advances currentEvents once per second while the fragment is started.
        viewModel.currentEvents.tick()
    }

    /**
     * Finds the report by exact coordinate equality with the marker; when several entries share a
     * position the first one found wins, and without a match the click does nothing.
     */
    private fun handleRadarIconClick(marker: Marker) {
        val radarEntry = viewModel.radarLookup.values.firstOrNull {
            it.latitude == marker.position.latitude && it.longitude == marker.position.longitude
        }

        if (radarEntry != null) {
            val cityUuid = activityViewModel.uinfo.value?.cityUuid ?: ""
            val theme = viewModel.appSettings.value?.mapTheme?.value ?: ""
            val url = RadarApiRepository.getShowWebViewUrl(
                radarEntry,
                cityUuid,
                theme,
                resources
            )

            val intent = Intent(requireContext(), RadarWebViewActivity::class.java)
            intent.putExtra("ManualUrlToLoad", url)
            startActivity(intent)
        }
    }

    override fun onMoveBegin(detector: MoveGestureDetector) {
        // Any drag ends location following: mapLocationUpdate stops moving the camera and the
        // recenter buttons turn green.
        viewModel.mapLocationState.value = MapLocationStates.MOVED_MANUALLY
    }

    /**
     * Writes the camera target on every move step, which moves the radar center pin through the
     * cameraLocation observer; a missing map or target gives 0.0 for that coordinate.
     */
    override fun onMove(detector: MoveGestureDetector) {
        viewModel.cameraLocation.value = Point.fromLngLat(
            map?.cameraPosition?.target?.longitude ?: 0.0,
            map?.cameraPosition?.target?.latitude ?: 0.0
        )
    }

    override fun onMoveEnd(detector: MoveGestureDetector) {
        // Reverse-geocodes only when the drag ends in pin mode, with the lock raised so that
        // filling the address starts no search; drags in other states only update cameraLocation.
        if (currentViewState == ViewStates.RADAR_PLACE_PIN) {
            viewModel.cameraLocation.value?.let {
                lockForRadarInputAutomaticUpdate = true
                reverseGeocode(it)
            }
        }
    }

    /**
     * CENTER_ON_LOCATION lets location updates move the camera; MOVED_MANUALLY, set by a drag,
     * stops that until recenterMap.
     */
    enum class MapLocationStates {
        CENTER_ON_LOCATION,
        MOVED_MANUALLY
    }

    /**
     * The four screen modes that the view-switching functions set; only RADAR_PLACE_PIN turns on
     * address search and reverse geocoding.
     */
    enum class ViewStates {
        TRACKING_STOPPED,
        TRACKING_RUNNING,
        TRACKING_ENDED,
        RADAR_PLACE_PIN
    }

    companion object {
        /**
         * How long, in milliseconds, the radar thanks splash stays visible.
         */
        private const val RADAR_SPLASH_DELAY: Long = 5000

        @JvmStatic
        fun newInstance(sectionNumber: Int): MapFragment {
            // Stores the section number in the arguments Bundle under ARG_SECTION_NUMBER.
            return MapFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SECTION_NUMBER, sectionNumber)
                }
            }
        }

        /**
         * The camera used before any location is known: zoom 8 with no padding.
         */
        private val DEFAULT_CAM_OPTIONS: CameraUpdate =
            CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().apply {
                target(LatLng(51.0800276, 9.2514217))
                zoom(8.0)
                padding(0.0, 0.0, 0.0, 0.0)
            }.build())
        private const val ARG_SECTION_NUMBER = "section_number"
        const val TAG = "MapFragment"

        /**
         * Source and layer ids must be unique within a style; onMapboxStyleLoaded creates them
         * under these names and the observers and view switches look them up by the same names.
         */
        const val RADAR_SOURCE = "radar-entries"
        const val RADAR_CENTER_SOURCE = "radar-center-source"
        const val RADAR_LAYER = "radar-markers"
        const val RADAR_CENTER_LAYER = "radar-center-layer"

        /**
         * Feature property whose value the radar layer uses as the icon image name, so it must
         * match a name registered with addImage.
         */
        const val RADAR_CATEGORY_PROPERTY = "cat-id"
        const val RADAR_ID_PROPERTY = "entry-id"
        const val RADAR_MINE_PROPERTY = "creator"

        /**
         * Ids of the source and line layer that show the current recording, created in
         * onMapboxStyleLoaded.
         */
        const val TRACK_SOURCE = "current-track"
        const val TRACK_LAYER = "current-track-line"
    }
}
