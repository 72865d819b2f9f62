/*
 * Sends signed JSON POST requests through one shared OkHttp client limited to HTTP/1.1 with
 * 60-second connect and call timeouts. buildCall hashes the body with MD5, stamps the time in
 * epoch seconds, signs these headers with HMAC-SHA1 into Authorization, and builds the call;
 * requestV2 and requestV3 enqueue it asynchronously, handing results to a Callback2 through
 * OkHttpCallback.
 */
package app.network

import aerial.log.LoggerProvider
import app.plugin.FileDigest
import com.landaren.astrolabe.network.OkHttpCallback
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Collections
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class RequestManager {

    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .callTimeout(CALL_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .protocols(Collections.unmodifiableList(listOf(Protocol.HTTP_1_1)))
        .build()

    companion object {
        const val TAG = "RequestManager"

        const val ENABLED = true

        private const val CONNECT_TIMEOUT_SECONDS = 60L
        private const val CALL_TIMEOUT_SECONDS = 60L

        private val JSON_MEDIA_TYPE = "application/json".toMediaType()

        const val CALLBACK_VERSION = 2

        // Created on first access and shared after that, so every caller uses the same client and
        // dispatcher.
        val instance by lazy {
            RequestManager()
        }
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun buildSignedHeaders(postBody: String): HashMap<String, String> {
        val contentMd5 = md5Hex(postBody)
        // Whole seconds, e.g. 1234567890 ms becomes "1234567".
        val date = (System.currentTimeMillis() / 1000).toString()

        // The linked map keeps insertion order, so headers are added in this order and
        // Authorization, computed from the four entries above, comes last.
        return linkedMapOf(
            "cms-signature" to "hmac-sha1",
            "CONTENT-TYPE" to "application/json",
            "CONTENT-MD5" to contentMd5,
            "DATE" to date
        ).also {
            it["Authorization"] = buildSignature(it)
        }
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun buildSignature(headers: Map<String, String>): String {
        // Example input: "POST\n<md5>\napplication/json\n1234567\nhmac-sha1"; an absent key is
        // written as "null" by the string template.
        return ("POST\n" +
                "${headers["CONTENT-MD5"]}\n" +
                "${headers["CONTENT-TYPE"]}\n" +
                "${headers["DATE"]}\n" +
                "${headers["cms-signature"]}")
            .let {
                hmacSha1Hex(it)
            }
    }

    @Throws(NoSuchAlgorithmException::class)
    fun md5Hex(str: String): String =
        MessageDigest.getInstance("MD5")
            .apply { update(str.toByteArray()) }
            .digest()
            .let { FileDigest.toHex(it) }
            .lowercase()

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun requestV2(url: String, body: JSONArray, callback: Callback2?) {
        LoggerProvider.logger.info(TAG, "buildInternalCallV2: url: $url, body: $body, callback: $callback")
        // The two request methods differ only in body type and the boolean passed to
        // OkHttpCallback (true here, false for V3).
        buildCall(url, body.toString()).enqueue(OkHttpCallback(callback, CALLBACK_VERSION, true))
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun requestV3(url: String, body: JSONObject, callback: Callback2?) {
        LoggerProvider.logger.info(TAG, "buildInternalCallV3: url: $url, body: $body, callback: $callback")
        buildCall(url, body.toString()).enqueue(OkHttpCallback(callback, CALLBACK_VERSION, false))
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun buildCall(url: String, postBody: String): Call {
        // Both the body and its MD5 come from the same UTF-8 bytes of postBody, so CONTENT-MD5
        // matches the bytes sent.
        val requestBody = postBody.toByteArray().toRequestBody(JSON_MEDIA_TYPE)
        val headers = buildSignedHeaders(postBody)

        val request = Request.Builder()
            .url(url)
            .apply {
                headers.forEach {
                    // addHeader appends rather than replaces, so each signed header appears once
                    // alongside any OkHttp adds itself.
                    addHeader(it.key, it.value)
                }
            }.post(requestBody)
            .build()

        // The call is only created here; it runs when the caller enqueues or executes it.
        return httpClient.newCall(request)
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    fun hmacSha1Hex(str: String): String {
        return SecretKeySpec("YOUR_HMAC_KEY".toByteArray(), "HmacSHA1")
            .let {
                // A new Mac is made per call, so concurrent signing shares no Mac state.
                Mac.getInstance("HmacSHA1")
                    .apply { init(it) }
                    .doFinal(str.toByteArray())
                    .let { bytes -> FileDigest.toHex(bytes) }
                    .lowercase()
            }
    }

    fun cancelAll2() {
        // Cancels every queued and running call on this client's dispatcher.
        httpClient.dispatcher.cancelAll()
    }
}
