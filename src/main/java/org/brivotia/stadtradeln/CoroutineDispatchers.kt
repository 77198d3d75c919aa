/*
 * Groups three coroutine dispatchers into one value so they can be passed around together.
 */
package org.brivotia.stadtradeln

import kotlinx.coroutines.CoroutineDispatcher

data class CoroutineDispatchers(
    val main: CoroutineDispatcher,
    val default: CoroutineDispatcher,
    val io: CoroutineDispatcher
)
