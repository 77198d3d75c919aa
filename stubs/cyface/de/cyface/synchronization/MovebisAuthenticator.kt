// Stands in for the de.cyface data-capturing library, which is not available: answers for accounts
// of type "de.cyface", whose token MovebisDataCapturingService.registerJWTAuthToken stores.
package de.cyface.synchronization

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.Context
import android.os.Bundle

class MovebisAuthenticator(context: Context) : AbstractAccountAuthenticator(context) {

    private val context = context.applicationContext

    companion object {
        const val ACCOUNT_TYPE = "de.cyface"
        const val AUTH_TOKEN_TYPE = "de.cyface.jwt_auth_token_type"
    }

    override fun getAuthToken(
        response: AccountAuthenticatorResponse?,
        account: Account,
        authTokenType: String?,
        options: Bundle?
    ): Bundle? {
        val token = AccountManager.get(context).peekAuthToken(account, authTokenType)
        return Bundle().apply {
            if (token == null) {
                putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_AUTHENTICATION)
                putString(AccountManager.KEY_ERROR_MESSAGE, "No token registered for ${account.name}")
            } else {
                putString(AccountManager.KEY_ACCOUNT_NAME, account.name)
                putString(AccountManager.KEY_ACCOUNT_TYPE, account.type)
                putString(AccountManager.KEY_AUTHTOKEN, token)
            }
        }
    }

    /** The token is replaced through registerJWTAuthToken, so the account is returned as it is. */
    override fun updateCredentials(
        response: AccountAuthenticatorResponse?,
        account: Account,
        authTokenType: String?,
        options: Bundle?
    ): Bundle = Bundle().apply {
        putString(AccountManager.KEY_ACCOUNT_NAME, account.name)
        putString(AccountManager.KEY_ACCOUNT_TYPE, account.type)
    }

    /** These accounts have no features, so only an empty request is met. */
    override fun hasFeatures(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        features: Array<out String>?
    ): Bundle? = Bundle().apply {
        putBoolean(AccountManager.KEY_BOOLEAN_RESULT, features.isNullOrEmpty())
    }

    override fun getAuthTokenLabel(authTokenType: String?): String = "Cyface token"

    override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?): Bundle = unsupported()

    override fun addAccount(
        response: AccountAuthenticatorResponse?,
        accountType: String?,
        authTokenType: String?,
        requiredFeatures: Array<out String>?,
        options: Bundle?
    ): Bundle = unsupported()

    override fun confirmCredentials(response: AccountAuthenticatorResponse?, account: Account?, options: Bundle?): Bundle = unsupported()

    private fun unsupported() = Bundle().apply {
        putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION)
        putString(AccountManager.KEY_ERROR_MESSAGE, "Accounts of type $ACCOUNT_TYPE are added by the app")
    }
}
