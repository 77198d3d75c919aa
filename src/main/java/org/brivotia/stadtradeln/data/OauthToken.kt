/*
 * Builds an OauthToken from a JSON token response, turning the relative expires_in value into an
 * absolute Calendar expiry counted from the moment of parsing.
 */
package org.brivotia.stadtradeln.data

import java.util.Calendar

import org.json.JSONObject

class OauthToken(
    var accessToken: String,
    var expires: Calendar,
    var tokenType: String,
    var scope: String,
    var refreshToken: String?
) {
    companion object {
        fun from(jsonObject: JSONObject): OauthToken {
            val calendar = Calendar.getInstance()
            // expires_in is read as seconds, so 3600 gives a Calendar one hour after this call.
            calendar.add(Calendar.SECOND, jsonObject.getInt("expires_in"))
            // expires, tokenType, scope, refreshToken
            return OauthToken(
                jsonObject.getString("access_token"),
                calendar,
                jsonObject.getString("token_type"),
                // scope is always set to "sr"
                "sr",
                if (jsonObject.has("refresh_token")) jsonObject.getString("refresh_token") else null
            )
        }
    }
}
