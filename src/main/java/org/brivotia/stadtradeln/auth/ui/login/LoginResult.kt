package org.brivotia.stadtradeln.auth.ui.login

/**
 * Outcome of a login: [success] with the user, or [errorMessage] (a fixed text that LoginActivity
 * matches) or [error] (a string resource id).
 */
data class LoginResult(
    val success: LoggedInUser? = null,
    val error: Int? = null,
    val errorMessage: String? = null
)
