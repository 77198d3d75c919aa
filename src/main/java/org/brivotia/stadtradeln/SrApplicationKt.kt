@file:JvmName("SrApplicationKt")

package org.brivotia.stadtradeln

import kotlinx.coroutines.Dispatchers
import org.brivotia.stadtradeln.data.dataModule
import org.brivotia.stadtradeln.data.httpModule
import org.brivotia.stadtradeln.domain.domainModule
import org.brivotia.stadtradeln.ui.uiModule
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Declared as single, so every injection point receives the same CoroutineDispatchers instance.
 */
val coreModule = module {
    single {
        CoroutineDispatchers(
            main = Dispatchers.Main,
            default = Dispatchers.Default,
            io = Dispatchers.IO
        )
    }
}

/**
 * startKoin loads only these modules, so a module left out of this set cannot be resolved.
 */
val moduleSet: Set<Module> = setOf(coreModule, uiModule, dataModule, httpModule, domainModule)
