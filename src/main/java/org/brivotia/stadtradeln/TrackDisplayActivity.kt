/*
 * Shows one stored track, chosen by a local id from the launching intent, by putting either a map
 * fragment or an edit form into the container. The view model is built lazily on first access,
 * wiring a database, a file repository and two use cases into its factory. Because that factory
 * reads id, id must be set from the intent before viewModel is first touched. Observing the track
 * then picks which fragment to show.
 */
package org.brivotia.stadtradeln

import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.distinctUntilChanged
import java.security.InvalidParameterException
import org.brivotia.stadtradeln.data.SrDatabase
import org.brivotia.stadtradeln.data.repository.FileLocalRepositoryImpl
import org.brivotia.stadtradeln.databinding.TrackDisplayActivityBinding
import org.brivotia.stadtradeln.domain.repository.FileLocalRepository
import org.brivotia.stadtradeln.domain.usecases.GenerateGpxFileUseCase
import org.brivotia.stadtradeln.domain.usecases.SaveFileUseCase
import org.brivotia.stadtradeln.movebis.MovebisServiceUtils
import org.brivotia.stadtradeln.movebis.splitDeviceMeasurementId
import org.brivotia.stadtradeln.ui.show.TrackEditFragment
import org.brivotia.stadtradeln.ui.show.TrackShowFragment
import org.brivotia.stadtradeln.ui.show.TrackShowViewModel
import org.brivotia.stadtradeln.ui.show.TrackShowViewModelFactory

class TrackDisplayActivity : SrActivity() {

    /**
     * This lambda runs only on the first access to viewModel, which happens in onCreate after id
     * has been read.
     */
    private val viewModel: TrackShowViewModel by viewModels {
        val database = SrDatabase.createSrDatabase(applicationContext)
        val repository: FileLocalRepository = FileLocalRepositoryImpl(
            cacheDao = database.fileDao(),
            context = applicationContext
        )
        val generateGpxFileUseCase = GenerateGpxFileUseCase(repository = repository)
        val saveFileUseCase = SaveFileUseCase(repository = repository)
        TrackShowViewModelFactory(
            trackLocalId = id,
            accountManager = AccountManager.get(applicationContext),
            uinfoDao = database.uinfoDao(),
            appSettingsDao = database.appSettingsDao(),
            trackDao = database.trackDao(),
            resources = resources,
            generateGpxFileUseCase = generateGpxFileUseCase,
            saveFileUseCase = saveFileUseCase
        )
    }
    lateinit var binding: TrackDisplayActivityBinding
    /**
     * Stays 0 when the intent carries no ID extra, because getLongExtra falls back to 0.
     */
    var id: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TrackDisplayActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Must come before the viewModel access below; otherwise the factory would capture 0
        // instead of the real id.
        id = intent.getLongExtra(ID, 0)

        // distinctUntilChanged drops repeated equal track values, so the container is not replaced
        // again for the same track.
        viewModel.track.distinctUntilChanged().observe(this) { track ->
            try {
                // A missing movebis id is passed on as an empty string.
                val movebisId = track.route_movebis_id ?: ""
                // Only the prefix part of the split is used to decide where the track came from.
                val prefix = splitDeviceMeasurementId(movebisId).first
                if (MovebisServiceUtils.isLocalIdentifier(prefix)) {
                    // kick track directly on map if it was created by this device
                    showMap(directExit = true)
                } else {
                    showForm()
                }
            } catch (e: InvalidParameterException) {
                // If the id cannot be split, the track cannot be shown as local, so the edit form
                // is shown instead.
                showForm()
            }
        }
    }

    /**
     * Shows the track on the map; directExit is passed on to the map fragment.
     */
    fun showMap(directExit: Boolean = false) {
        // commitNow applies the replacement at once, swapping out whatever fragment the container
        // held.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, TrackShowFragment.newInstance(directExit))
            .commitNow()
    }

    fun showForm() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, TrackEditFragment.newInstance())
            .commitNow()
    }

    companion object {
        const val ID = "EXTRA_TRACK_ID"
        const val AWARDS = "EXTRA_AWARDS"

        /**
         * Builds an intent that carries only the local track id under ID, which onCreate reads
         * back.
         */
        fun createIntent(
            context: Context,
            localId: Long
        ): Intent {
            return Intent(context, TrackDisplayActivity::class.java).apply {
                putExtra(ID, localId)
            }
        }
    }
}
