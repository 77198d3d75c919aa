package org.brivotia.stadtradeln.net

import android.content.res.Resources

// Not implemented yet
class CityRepository(
        target: Target,
        res: Resources
) : SrApiRepository(target, res) {

    suspend fun getAll() {
        TODO("Not yet Implemented")
    }

    suspend fun getById(cityId: Int) {
        TODO("Not yet Implemented $cityId")
    }

    suspend fun getByFstate(fstateName: String) {
        TODO("Not yet Implemented $fstateName")
    }

    suspend fun getByCountry(countryId: Int) {
        TODO("Not yet Implemented $countryId")
    }

}
