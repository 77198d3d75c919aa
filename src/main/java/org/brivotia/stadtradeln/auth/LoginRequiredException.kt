package org.brivotia.stadtradeln.auth

import android.content.Intent

/**
 * The user has to log in; [intent] opens the login screen when the account manager gave one.
 */
class LoginRequiredException(message: String, val intent: Intent?) : Exception(message)
