package org.brivotia.stadtradeln.ui

import android.accounts.AccountManager
import android.content.res.Resources
import org.brivotia.stadtradeln.data.AppSettingsDao
import org.brivotia.stadtradeln.data.TrackDao
import org.brivotia.stadtradeln.data.UinfoDao
import org.brivotia.stadtradeln.net.OauthRepository
import org.brivotia.stadtradeln.net.SrApiRepository
import org.brivotia.stadtradeln.ui.main.MainActivityViewModel
import org.koin.dsl.module

/**
 * UI koin module.
 */

val uiModule = module {

    // default view model
    factory { MainActivityViewModel(get<AccountManager>(), OauthRepository(SrApiRepository.Target.valueOfFlavour(), get<Resources>()), get<UinfoDao>(), get<AppSettingsDao>(), get<TrackDao>(), get<Resources>()) }
}
