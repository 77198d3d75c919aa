/*
 * Reports diagnostic events to the backend: each method runs on Dispatchers.IO, points the
 * inherited requestBuilder at an endpoint, sets GET or a form POST, builds the Request and returns
 * whatever newCall gives back.
 */
package org.brivotia.stadtradeln.net

import android.content.res.Resources
import android.os.Build
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.Request
import org.brivotia.stadtradeln.movebis.MovebisServiceUtils

class DebugRepository(
        target: Target,
        res: Resources
) : SrApiRepository(target, res) {

    /**
     * Sends a GET with no parameters, so the request path alone identifies the event.
     */
    suspend fun logSecretActivation() = withContext(Dispatchers.IO) {
        requestBuilder.url("$baseUrl/v1/app/track_secret_activation")

        val request: Request = requestBuilder.get().build()
        newCall(request)
    }

    suspend fun logMessage(severity: String, tag: String, message: String) = withContext(Dispatchers.IO) {
        requestBuilder.url("$baseUrl/v1/app/log_error")

        val body = FormBody.Builder()
        body.add("severity", severity)
        body.add("tag", tag)
        body.add("app_version", "3.3.24050340")
        body.add("device", "${Build.MANUFACTURER} ${Build.MODEL}")
        // With an identifier such as 42, the message "boom" is sent as "ID_42: boom"; with null it
        // is sent unchanged.
        val movebisId = MovebisServiceUtils.getLocalIdentifier()
        if (movebisId != null)
            body.add("message", "ID_$movebisId: $message")
        else
            body.add("message", message)


        requestBuilder.post(body.build())


        val request: Request = requestBuilder.build()
        newCall(request)
    }
}
