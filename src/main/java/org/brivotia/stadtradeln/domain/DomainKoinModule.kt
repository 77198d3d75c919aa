/*
 * Registers both geocoding use cases as Koin factories, so each injection gets a new instance
 * built around the resolved SrGeocodeRepository.
 */
package org.brivotia.stadtradeln.domain

import org.brivotia.stadtradeln.domain.usecases.GetGeocodeLocationUseCase
import org.brivotia.stadtradeln.domain.usecases.GetReverseGeocodeUseCase
import org.koin.dsl.module

val domainModule = module {
    factory { GetGeocodeLocationUseCase(get()) }
    factory { GetReverseGeocodeUseCase(get()) }
}
