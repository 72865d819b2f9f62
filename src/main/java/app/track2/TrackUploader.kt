/*
 * Uploads a batch of track points as one signed JSON POST, but only once a stored agreement value
 * is present. upload checks that value and reads the target URL from Tracker.trackConfig. It then
 * builds the request with buildRequest and runs it synchronously on the calling thread, reporting
 * through onSuccess or onFailure. buildRequest serialises the points with Gson, hashes the JSON
 * with md5Hex and signs a newline-joined canonical string with hmacSha1, keyed by the configured
 * log key.
 */
package app.track2

import app.config.Tracker
import app.plugin.FileDigest
import app.tracker.TrackLogger
import app.tracking.TrackPointUploader
import app.util4.AppUtils
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.sora.tracker.entities.TrackPointInfo
import java.security.MessageDigest
import java.util.Collections
import java.util.concurrent.TimeUnit
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Description: 继承 TrackPointUploader，负责把埋点签名后上传到服务器
 */
class TrackUploader : TrackPointUploader() {

    private val tag = TrackLogger.TAG
    val timeoutSeconds: Long = 15
    private val contentType = "application/json;"
    /**
     * BODY level logs request and response lines, headers and bodies, each passed to OkHttpLogger.
     */
    private val logInterceptor = HttpLoggingInterceptor(OkHttpLogger).apply { level = HttpLoggingInterceptor.Level.BODY }

    /**
     * Connect and read each time out after timeoutSeconds (15 s), and only HTTP/1.1 is offered.
     */
    private val client =
        OkHttpClient.Builder()
            .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .protocols(Collections.unmodifiableList(listOf(Protocol.HTTP_1_1)))
            .addInterceptor(logInterceptor)
            .build()

    override fun upload(points: List<TrackPointInfo>, requestListener: UploadCallback) {
        // Agreement counts as given when the stored string is non-blank; a missing or blank value
        // fails the upload at once with no network call.
        val agreed = SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_COMMON).getString("comm_app_first_run_dia_agree_new", "")
            .isNullOrBlank()
            .not()
        if (!agreed) {
            TrackLogger.debugWithTag(tag, "还没有同意隐私协议")
            requestListener.onFailure()
        } else {
            // With no config or no log URL, nothing is sent and neither callback is called.
            Tracker.trackConfig?.logUrl?.let { targetUrl ->
                val pointSize = points.size
                val currentThread = Thread.currentThread()
                TrackLogger.debugWithTag(
                    tag,
                    "target url : $targetUrl 准备发射 ${pointSize} 个点位到服务器！  current execute thread is : ${currentThread.name}  "
                )
                val request = buildRequest(targetUrl, points)
                try {
                    // execute blocks the current thread until a response or a timeout; timeouts
                    // and I/O errors end in the catch below as failures.
                    val response = client.newCall(request).execute()
                    // Closing the body releases the connection, and the status code stays readable
                    // afterwards.
                    response.body?.close()
                    val responseCode = response.code
                    val isSuccessful = isSuccessCode(responseCode)
                    if (isSuccessful) {
                        TrackLogger.debugWithTag(tag, "发射成功! 服务器返回码是： $responseCode")
                        requestListener.onSuccess()
                    } else {
                        TrackLogger.debugWithTag(tag, "track request failed, response code is $responseCode")
                        requestListener.onFailure()
                    }
                } catch (exception: Exception) {
                    TrackLogger.debugWithTag(tag, "track request exception ${exception.message}")
                    requestListener.onFailure()
                }
            }
        }
    }

    /**
     * Sends every OkHttp log line to TrackLogger.error, whatever its content.
     */
    object OkHttpLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            TrackLogger.error("okhttp response : $message")
        }
    }

    fun buildRequest(url: String, points: List<TrackPointInfo>): Request {
        val json = AppUtils.getGson().toJson(points)
        // These four header values are also the inputs to the signature below, so each sent header
        // matches its signed copy.
        val header = mapOf(
            HEADER_PARAM_CMS_SIGNATURE to SIGNATURE_VALUE,
            CONTENT_TYPE to contentType.dropLast(1),
            CONTENT_MD5 to json.md5Hex(),
            DATE to (System.currentTimeMillis() / 1000).toString()
        )
        return with(Request.Builder()) {
            url(url)
            for (data in header) {
                addHeader(data.key, data.value)
            }
            // The signed string is the method, MD5, content type, timestamp and scheme joined by
            // newlines, e.g. "POST\n<md5>\napplication/json\n<seconds>\nhmac-sha1"; changing the
            // order or any value changes the signature.
            addHeader(
                AUTHORIZATION,
                ("$METHOD\n" +
                        "${header[CONTENT_MD5]}\n" +
                        "${header[CONTENT_TYPE]}\n" +
                        "${header[DATE]}\n" +
                        header[HEADER_PARAM_CMS_SIGNATURE])
                            .hmacSha1()
            )
            // The body carries no media type of its own; the CONTENT-TYPE header added above is
            // what describes it.
            post(RequestBody.Companion.create(null, json))
            build()
        }
    }

    fun String.md5Hex(): String {
        // Digests the string's UTF-8 bytes, then hex-encodes them with FileDigest.toHex and
        // lowercases the result.
        return FileDigest.toHex(MessageDigest.getInstance("MD5").apply {
            update(this@md5Hex.toByteArray())
        }.digest()).lowercase()
    }

    fun String.hmacSha1(): String {
        // The key is the configured log key's bytes; the HMAC output is hex-encoded and lowercased
        // like the MD5.
        val signingKey = SecretKeySpec(Tracker.trackConfig?.logKey?.toByteArray(), HMAC_SHA1_ALGORITHM)
        return with(Mac.getInstance(HMAC_SHA1_ALGORITHM)) {
            init(signingKey)
            doFinal(this@hmacSha1.toByteArray())
        }.let {
            FileDigest.toHex(it).lowercase()
        }
    }

    /**
     * Any 2xx code counts as success: 204 succeeds, while 304 and 199 fail.
     */
    fun isSuccessCode(code: Int) = code in 200..299

    companion object {
        private const val AUTHORIZATION = "Authorization"
        private const val CONTENT_MD5 = "CONTENT-MD5"
        private const val CONTENT_TYPE = "CONTENT-TYPE"
        private const val DATE = "DATE"
        private const val HEADER_PARAM_CMS_SIGNATURE = "cms-signature"
        private const val HMAC_SHA1_ALGORITHM = "HmacSHA1"
        private const val METHOD = "POST"
        private const val SIGNATURE_VALUE = "hmac-sha1"
    }
}
