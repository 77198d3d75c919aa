/*
 * A minimal listener list: observe adds a callback, and ping calls all callbacks synchronously on
 * the calling thread.
 */
package org.brivotia.stadtradeln

/**
 * Calls every registered observer on each [ping], in the order they were registered.
 */
class SrObservable {
    private val observers = mutableListOf<() -> Unit>()

    fun observe(observer: () -> Unit) {
        observers.add(observer)
    }

    fun ping() {
        // A copy, so an observer may register another one while being called.
        observers.toList().forEach { it() }
    }
}
