/*
 * Uploads stored report events in batches from a dedicated handler thread, with a doubling delay
 * between passes. start posts onto that thread and queues a REPORT message only when none is
 * pending; each pass in report reads up to 100 encrypted rows, decrypts and parses them, stamps
 * the current device data into every payload and hands them to reportInternal. reportInternal
 * posts the JSON with MD5 and HMAC-SHA1 signature headers, counts the request and doubles the
 * delay, and on a response code of 0 reportSucceed resets both and deletes the batch. After four
 * requests in a row without success, requestEnable turns false and scheduleNext stops queueing
 * passes.
 */
package com.torvinor.framework.module.report

import android.annotation.SuppressLint
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.torvinor.openapi.ComboApplication
import com.torvinor.framework.module.report.db.ReportEventDao
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.utils.AESUtils
import com.torvinor.support.base.utils.DeviceUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.MD5Utils
import com.landaren.combo.config.ConfigCenter
import com.torvinor.support.base.DevicefpProxy as DeviceFPProxy
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.net.NetClient
import com.landaren.combo.utils.JSONHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONException
import org.json.JSONObject
import com.landaren.hotfix.runtime.patch.EmptyArgs
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

@SuppressLint("StaticFieldLeak")
object ReportWorker {

    // 热修复运行时的重定向入口
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * Base delay in milliseconds between passes; reportSucceed restores reportInterval to it.
     */
    private const val TIME_INTERVAL = 10000L

    private const val REPORT = 1

    private const val SECRET_KEY = "REPLACE_WITH_SECRET_KEY"

    /**
     * Once false, scheduleNext queues nothing; nothing in this object sets it back to true.
     */
    private var requestEnable = true

    /**
     * Requests since the last code-0 response; reaching 4 clears requestEnable.
     */
    private var requestTimes = 0

    /**
     * Delay before the next pass, doubled after each request: 10000, 20000, 40000, 80000, 160000
     * ms across four failures.
     */
    private var reportInterval = TIME_INTERVAL

    /**
     * The thread starts when the object is first initialised, and every REPORT message runs report
     * on it one at a time, so passes driven by messages never overlap.
     */
    private val sHandler = HandlerThread("report-thread").apply {
        start()
    }.let {
        object : Handler(it.looper) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    REPORT -> report()
                }
            }
        }
    }

    private fun reportSucceed(reportSize: Int) {
        val director = m__m
        if (director != null && director.isRedirect(5)) {
            director.invocationDispatch(5, this, arrayOf<Any?>(reportSize))
            return
        }
        // reportInternal has already incremented both counters for this request, so resetting here
        // leaves requestTimes at 0 and the delay at 10000 ms after a success.
        requestTimes = 0
        reportInterval = TIME_INTERVAL
        // Removes the events of this batch, skipped unreadable ones included, at most 100.
        ReportEventDao.deleteOldestEvents(reportSize)
    }

    private fun scheduleNext() {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, EmptyArgs.EMPTY)
            return
        }
        // Both conditions must hold; when either fails no message is queued and the loop stops
        // until start runs again with them met.
        if (requestEnable && ReportHandler.getInstance().hasSetEnv) {
            val message = Message.obtain()
            message.what = REPORT
            sHandler.sendMessageDelayed(message, reportInterval)
        }
    }

    /**
     * An empty store returns before scheduleNext, so polling halts until start is called again.
     * Device data is read once per pass and copied into every event of the batch.
     */
    internal fun report() {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, EmptyArgs.EMPTY)
            return
        }
        val reportList = ReportEventDao.queryCountEvents(100)
        if (reportList.isEmpty()) {
            return
        }
        val currentActivity = ComboApplication.getContext()

        val deviceId = SDKInfo.deviceId()
        val plat = SDKInfo.clientType
        val deviceName = DeviceUtils.getUserName(currentActivity)
        val deviceModel = DeviceUtils.getDeviceModel()
        val bundleId = currentActivity.applicationInfo.packageName
        val deviceSystem = DeviceUtils.getDeviceVersion()
        val ramCapacity = DeviceUtils.getTotalRamSpace(currentActivity)
        val deviceFp = DeviceFPProxy.getInstance()?.fingerprint ?: ""
        val deviceSciX = DeviceUtils.getScreenResolutionX(currentActivity)
        val deviceSciY = DeviceUtils.getScreenResolutionY(currentActivity)
        val processorCount = DeviceUtils.getCpuCores()
        val processorType = DeviceUtils.getCpuModel(DeviceUtils.CPU_NAME)
        try {
            val reportContents = reportList.mapNotNull {
                val reportEntity = try {
                    GsonUtils.toBean(AESUtils.decrypt(it), ReportEntity::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                // A record that fails to decrypt or parse is skipped; the rest of the batch is
                // still sent.
                val uploadData = reportEntity?.uploadContent as? UploadContent ?: return@mapNotNull null

                uploadData.deviceInfo?.apply {
                    this.deviceId = deviceId
                    this.plat = plat.toString()
                    this.deviceName = deviceName
                    this.deviceModel = deviceModel
                    this.bundleId = bundleId
                    this.os = deviceSystem
                    // Divides by 1048576, so for example 8589934592 becomes 8192.
                    this.ramCapacity = ramCapacity / (1024 * 1024)
                    this.deviceFp = deviceFp
                    this.deviceSciX = deviceSciX
                    this.deviceSciY = deviceSciY
                    this.processorCount = processorCount
                    this.processorType = processorType ?: ""
                }

                uploadData.deviceInfo?.apply {
                    this.channelSubid = SDKInfo.subChannelId()
                }

                if (uploadData.logInfo != null) {
                    uploadData.logInfo!!.actionId = uploadData.logInfo!!.actionId
                }

                reportEntity
            }
            // reportList.size is passed rather than reportContents.size: with 100 rows of which 3
            // fail to parse, 97 are sent and all 100 are deleted on success.
            reportInternal(reportContents, reportList.size)
            scheduleNext()
        } catch (e: Exception) {
            e.printStackTrace()
            scheduleNext()
        }
    }

    private fun reportInternal(contents: List<ReportEntity>, batchSize: Int) {
        val director = m__m
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(4, this, arrayOf<Any?>(contents, batchSize))
            return
        }
        val contentSize = batchSize

        val body = JSONHelper.toJSONString(contents)

        val contentType = "application/json; charset=utf-8"
        val contentMd5 = MD5Utils.toMD5(body)
        // Whole seconds: 12345678 ms becomes 12345.
        val currentTime = (System.currentTimeMillis() / 1000)
        val requestHeaders = mutableMapOf(
            "cms-signature" to "hmac-sha1",
            "CONTENT-TYPE" to contentType,
            "CONTENT-MD5" to contentMd5,
            "DATE" to currentTime.toString()
        )
        // The signed text is the method, then the MD5, content type, date and signature-method
        // header values, one per line in that order; its hex HMAC goes out as the Authorization
        // header.
        val requestSign =
            "POST\n${requestHeaders["CONTENT-MD5"]}\n${requestHeaders["CONTENT-TYPE"]}\n${requestHeaders["DATE"]}\n${requestHeaders["cms-signature"]}".sha1(
                SECRET_KEY
            )
        requestHeaders["Authorization"] = requestSign
        val trackingUrl = ConfigCenter.currentConfig().url("trackingUrl")
        val result = NetClient.Builder().build()
            .url(trackingUrl)
            .withRequestConfig {
                requestHeaders.forEach { header ->
                    it.header(header.key, header.value)
                }
                it.post(body.toRequestBody(contentType.toMediaType()))
            }.execute(String::class.java).body
        ComboLog.d("reporter worker http result:$result")
        // These run before the response is read, so every request counts; a code-0 answer then
        // undoes both in reportSucceed. A null body, non-JSON text or a missing code throws
        // JSONException and counts as a failure.
        requestTimes++
        reportInterval *= 2
        try {
            val jsonObject = JSONObject(result ?: "")
            if (jsonObject.getInt("code") == 0) {
                reportSucceed(contentSize)
            }
        } catch (e: JSONException) {

        }
        // Checked after any reset, so a success never disables; the fourth failure in a row does,
        // after its delay was already doubled to 160000 ms.
        if (requestTimes >= 4) {
            requestEnable = false
        }
    }

    // HmacSHA1 签名，返回小写十六进制
    private fun String.sha1(key: String): String {
        // If HmacSHA1 is unavailable or the key is rejected, the exception is printed and an empty
        // string is returned, which then becomes the Authorization value.
        val director = m__m
        if (director != null && director.isRedirect(6)) {
            return director.invocationDispatch(6, this@ReportWorker, arrayOf<Any?>(this, key)) as String
        }
        try {
            val encrypt: ByteArray = key.toByteArray(Charsets.UTF_8)
            val mac = Mac.getInstance("HmacSHA1")
            mac.init(SecretKeySpec(encrypt, "HmacSHA1"))
            return byte2hex(mac.doFinal(this.toByteArray(Charsets.UTF_8)))
        } catch (ex: NoSuchAlgorithmException) {
            ex.printStackTrace()
        } catch (ex: InvalidKeyException) {
            ex.printStackTrace()
        }
        return ""
    }

    //二进制转字符串
    private fun byte2hex(b: ByteArray?): String {
        val director = m__m
        if (director != null && director.isRedirect(7)) {
            return director.invocationDispatch(7, this, arrayOf<Any?>(b)) as String
        }
        // Each byte is masked with 0xFF so negative bytes are not sign-extended, and one-digit
        // values get a leading zero: 10 gives "0a", -1 gives "ff"; a null array gives an empty
        // string.
        val sb = StringBuilder()
        var stmp: String
        var n = 0
        while (b != null && n < b.size) {
            stmp = Integer.toHexString(b[n].toInt() and 0xFF)
            if (stmp.length == 1) sb.append('0')
            sb.append(stmp)
            n++
        }
        return sb.toString().lowercase()
    }

    fun start() {
        val director = m__m
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, EmptyArgs.EMPTY)
            return
        }
        // The check runs on the handler thread itself, so a start call made while a REPORT message
        // is pending adds none.
        sHandler.post {
            if (!sHandler.hasMessages(REPORT)) {
                scheduleNext()
            }
        }
    }

    fun init() {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, EmptyArgs.EMPTY)
            return
        }
    }
}
