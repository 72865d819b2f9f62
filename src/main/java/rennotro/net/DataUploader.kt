/*
 * Reports an app launch to a region-specific host as one signed JSON event. reportLaunch picks the
 * host and runs uploadLaunchEvent on the IO scheduler. That method nests the launch details inside
 * logInfo, device and version blocks, then wraps everything in an event record inside a
 * one-element array and posts it synchronously through the HttpClientHolder client. The body's md5
 * and an HMAC-SHA1 over the header values are sent as headers, and the response is logged and
 * closed.
 */
package rennotro.net

import android.app.Activity
import android.os.Build
import android.util.Log
import com.landaren.sdk.rennotro.const_.Area
import com.landaren.sdk.rennotro.const_.LaunchType
import com.landaren.sdk.rennotro.internal.config.RennoTroInnerEnv
import deeplink.DeepLinkHandler
import disposables.CompositeDisposable
import java.security.InvalidKeyException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import rx.Observable
import rx.ObservableEmitter
import schedulers.Schedulers

/**
 * 启动数据上报
 */
object DataUploader {
    const val SIGNING_KEY = "YOUR_SIGNING_KEY"
    /**
     * Created once when the object is first used, so every report from the same process shares
     * this id.
     */
    val lifecycleId = UUID.randomUUID().toString()

    fun reportLaunch(activity: Activity, launchType: LaunchType, uriString: String) {
        // Any area other than MAINLAND or OVERSEA returns early, and nothing is sent.
        val uploadUrl = when(DeepLinkHandler.instance.area) {
            Area.MAINLAND -> RennoTroInnerEnv.PROD.envHost
            Area.OVERSEA -> RennoTroInnerEnv.PROD_OS.envHost
            else -> return
        }
        CompositeDisposable().add(
            Observable.create<Response> { emitter ->
                uploadLaunchEvent(uriString, launchType, activity, uploadUrl, emitter)
            }.subscribeOn(Schedulers.io())
                .subscribe({ logUploadResponse(it) }, { logUploadError(it) })
        )
    }

    private fun uploadLaunchEvent(
        uri: String, launchType: LaunchType, context: Activity, currentUrl: String, emitter: ObservableEmitter<Response>,
    ) {
        // The when over launchType has no else branch, so adding a LaunchType constant will not
        // compile until it gets a type string here.
        val cBody = JSONObject(
            mapOf(
                "stage" to 1,
                "lifecycle_id" to lifecycleId,
                "url" to uri,
                "type" to when (launchType) {
                    LaunchType.ON_CREATE -> "start"
                    LaunchType.NEW_INTENT -> "open"
                },
            )
        )
        val currentTime = System.currentTimeMillis()
        // cBody is stored as its JSON text rather than as a nested object. logTime is in whole
        // seconds, so 12345 ms becomes 12.
        val logInfo = JSONObject(
            mapOf(
                "actionId" to "1035",
                "logTime" to currentTime / 1000,
                "cBody" to cBody.toString(), // make sure it's string
            )
        )
        val deviceInfo = JSONObject(
            mapOf(
                "bundleId" to context.packageName,
                "platform" to "android",
                "systemInfo" to Build.VERSION.SDK_INT.toString(), // make sure it's string
                "deviceModel" to Build.MODEL, // make sure it's string
            )
        )
        val versionInfo = JSONObject(
            mapOf(
                "sdkVersion" to "1.0.0",
                "logVersion" to "1.0.0",
            )
        )
        val uploadContent = JSONObject(
            mapOf(
                "logInfo" to logInfo,
                "deviceInfo" to deviceInfo,
                "versionInfo" to versionInfo,
                "eventTimeMs" to System.currentTimeMillis().toString(), // make sure it's string
            )
        )

        // Each timestamp reads the clock separately, so these values can differ slightly.
        // eventTime is in seconds and eventTimeMs in milliseconds, both stored as strings.
        val eventRecord = JSONObject(
            mapOf(
                "eventTime" to (System.currentTimeMillis() / 1000).toString(), // make sure it's string
                "eventId" to 100004,
                "eventName" to "ClientReport",
                "applicationId" to 900018,
                "applicationName" to "rennotro",
                "uploadContent" to uploadContent,
            )
        )

        // 构建上报内容
        val uploadJsonArray = JSONArray()
        uploadJsonArray.put(eventRecord)
        val uploadJson = uploadJsonArray.toString()

        val headers = mutableMapOf(
            "cms-signature" to "hmac-sha1",
            "CONTENT-TYPE" to "application/json; charset=utf-8",
            "CONTENT-MD5" to md5(uploadJson),
            "DATE" to (System.currentTimeMillis() / 1000).toString(),
        ).also {
            // The string to sign reads the header values already in the map, so CONTENT-MD5,
            // CONTENT-TYPE and DATE must be set first. It joins POST, the MD5, the content type,
            // the date and the signature type, one per line.
            val needVerifyData = "POST\n" +
                "${it["CONTENT-MD5"]}\n" +
                "${it["CONTENT-TYPE"]}\n" +
                "${it["DATE"]}\n" +
                "${it["cms-signature"]}"

            it["Authorization"] = hmacSha1(needVerifyData)
        }

        val logReq = Request.Builder()
            .url(currentUrl)
            .post(uploadJson.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
            .apply {
                headers.forEach { (key, value) ->
                    addHeader(key, value)
                }
            }.build()

        // execute blocks until a response arrives or the 20-second call timeout expires, which is
        // why the work is subscribed on Schedulers.io().
        emitter.onNext(HttpClientHolder.client.newCall(logReq).execute())
    }

    private fun logUploadResponse(response: Response) {
        Log.i("RennoTro", "data upload response:${response}")
        // Closing the response releases the connection held by its unread body.
        response.close()
    }

    private fun logUploadError(e: Throwable) {
        Log.w("RennoTro", "data upload error:$e")
    }

    fun md5(input: String): String {
        val md = MessageDigest.getInstance("MD5")
        // Each digest byte is printed as two lowercase hex digits, giving 32 characters for MD5's
        // 16 bytes.
        return md.digest(input.toByteArray()).joinToString("") {
            String.format("%02x", it)
        }
    }

    fun toHex(byteArray: ByteArray): String {
        val result = StringBuilder()
        byteArray.indices.forEach {
            val hex = Integer.toHexString(
                byteArray[it].toInt() and 0xFF
            )
            // 得到一位的进行补0操作
            if (hex.length == 1) {
                // Values below 16 are padded so each byte takes two characters, for example 5
                // becomes 05.
                result.append('0')
            }
            result.append(hex)
        }
        return result.toString().lowercase()
    }

    /**
     * Signs data with SIGNING_KEY and returns the 20-byte HMAC-SHA1 as 40 hex characters through
     * toHex.
     */
    fun hmacSha1(data: String): String {
        try {
            // 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
            val secretKey = SecretKeySpec(SIGNING_KEY.toByteArray(), "HmacSHA1")
            // 生成一个指定 Mac 算法 的 Mac 对象
            val mac = Mac.getInstance("HmacSHA1")
            // 用给定密钥初始化 Mac 对象
            mac.init(secretKey)
            // 完成 Mac 操作
            val digest = mac.doFinal(data.toByteArray())
            return toHex(digest)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
        return ""
    }
}
