package org.brivotia.stadtradeln.net

import android.content.res.Resources

// Not implemented yet
class FstateRepository(
        target: Target,
        res: Resources
) : SrApiRepository(target, res) {

    suspend fun getAllCountries() {
        TODO("Not yet implemented")
    }

    suspend fun getAllFstates() {
        TODO("Not yet implemented")
    }

    suspend fun getByCountry(countryId: Int) {
        TODO("Not yet implemented $countryId")

    }

    suspend fun getCityId(fstateName: String) {
        TODO("Not yet implemented $fstateName")
    }

}
