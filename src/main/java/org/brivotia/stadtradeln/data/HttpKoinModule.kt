/*
 * Koin module with one shared OkHttpClient and an SrGeocodeApi built from that client and the
 * radar_api_url string. Resources must be resolvable from the Koin graph.
 */
package org.brivotia.stadtradeln.data

import android.content.res.Resources
import okhttp3.OkHttpClient
import org.brivotia.stadtradeln.R
import org.brivotia.stadtradeln.data.remote.SrGeocodeApi
import org.koin.dsl.module

val httpModule = module {
    single { OkHttpClient() }
    single { SrGeocodeApi(get(), get<Resources>().getString(R.string.radar_api_url)) }
}
