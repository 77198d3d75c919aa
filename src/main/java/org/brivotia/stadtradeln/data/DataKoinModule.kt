/*
 * Registers data-layer singletons in a Koin module: one database, its DAOs, Android services taken
 * from the Context, and repositories, each built lazily on first request.
 */
package org.brivotia.stadtradeln.data

import android.accounts.AccountManager
import android.content.Context
import android.content.res.Resources
import org.brivotia.stadtradeln.data.remote.SrGeocodeApi
import org.brivotia.stadtradeln.data.repository.FileLocalRepositoryImpl
import org.brivotia.stadtradeln.data.repository.SrGeocodeRepositoryImpl
import org.brivotia.stadtradeln.data.repository.SrTrackRepositoryImpl
import org.brivotia.stadtradeln.domain.repository.SrGeocodeRepository
import org.koin.dsl.module

val dataModule = module(createdAtStart = false) {

    single<SrDatabase> { SrDatabase.createSrDatabase(get()) }
    // Each DAO comes from the single SrDatabase instance, so all DAOs share one database.
    single<UinfoDao> { get<SrDatabase>().uinfoDao() }
    single<AppSettingsDao> { get<SrDatabase>().appSettingsDao() }
    single<TrackDao> { get<SrDatabase>().trackDao() }


    single<Resources> { get<Context>().resources }
    single<AccountManager> { AccountManager.get(get<Context>()) }

    single { SrTrackRepositoryImpl(get()) }
    single { FileLocalRepositoryImpl(get(), get<Context>()) }

    // Resolving this needs an SrGeocodeApi binding, which this module does not declare.
    single<SrGeocodeRepository> { createSrGeoRepository(get()) }
}

private fun createSrGeoRepository(api: SrGeocodeApi): SrGeocodeRepository =
    SrGeocodeRepositoryImpl(api)
