/*
 * Merges two LiveData into one Pair, re-emitting whenever either source changes; a side stays null
 * until its source has a value.
 */
package org.brivotia.stadtradeln.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class PairMediatorLiveData<F, S>(firstLiveData: LiveData<F>, secondLiveData: LiveData<S>) :
    MediatorLiveData<Pair<F?, S?>>() {
        init {
            addSource(firstLiveData) {
                // This reads the other source's current value, not a cached copy.
                value = Pair(it, secondLiveData.value)
            }

            addSource(secondLiveData) {
                value = Pair(firstLiveData.value, it)
            }
        }
}
