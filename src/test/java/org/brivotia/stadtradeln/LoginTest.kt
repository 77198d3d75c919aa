package org.brivotia.stadtradeln

import android.accounts.AccountManager
import org.brivotia.stadtradeln.auth.SrAuthenticator
import org.brivotia.stadtradeln.auth.SrPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : AppTest() {
    @Test
    fun rightPasswordStoresAccountTokensAndUserInfo() {
        login("anna")
        val accounts = AccountManager.get(app).getAccountsByType(SrAuthenticator.ACCOUNT_TYPE)
        assertEquals(1, accounts.size)
        assertEquals("1001", AccountManager.get(app).getUserData(accounts[0], SrAuthenticator.KEY_USER_ID))
        SrPreferences.get(app)
        assertEquals(listOf("anna"), SrPreferences.getLoggedInUsers())
        assertTrue(SrPreferences.getAccessToken("anna").isNotEmpty())
    }
}
