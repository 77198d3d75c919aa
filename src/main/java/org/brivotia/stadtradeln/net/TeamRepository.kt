/*
 * Subclass of SrApiRepository that passes its target and resources straight to the base
 * constructor.
 */
package org.brivotia.stadtradeln.net

import android.content.res.Resources

class TeamRepository(target: SrApiRepository.Target, resources: Resources) :
    SrApiRepository(target, resources) {

    suspend fun getByCityId(cityId: Int) {
        TODO("Not yet Implemented $cityId")
    }
}
