package org.brivotia.stadtradeln.auth.ui.login

/**
 * Validation state of the login form; the errors are string resource ids.
 */
data class LoginFormState(
    val usernameError: Int? = null,
    val passwordError: Int? = null,
    val isDataValid: Boolean = false
)
