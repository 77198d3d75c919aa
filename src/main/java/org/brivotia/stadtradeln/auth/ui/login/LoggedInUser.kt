package org.brivotia.stadtradeln.auth.ui.login

import java.util.Calendar
import org.brivotia.stadtradeln.data.OauthToken
import org.brivotia.stadtradeln.data.Uinfo

/**
 * [loginName] is the name the user logged in with, [displayName] the account name.
 */
data class LoggedInUser(
    val loginName: String,
    val displayName: String,
    val token: OauthToken,
    val refresh_token_expires: Calendar,
    val uinfo: Uinfo
)
