package org.brivotia.stadtradeln.data

import java.util.Calendar

/**
 * A token as the account manager hands it out, with the user id of the account it belongs to.
 */
data class AccessToken(
    val accessToken: String?,
    val userId: Int,
    val accountName: String?,
    val expires: Calendar?
)
