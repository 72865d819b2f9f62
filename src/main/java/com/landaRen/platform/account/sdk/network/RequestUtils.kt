/*
 * Builds JSON request bodies, a timestamped signature and the common request headers for the
 * account SDK's network calls. Two settings held in this object shape the output: setEnv picks the
 * salt that createSign hashes, and setAutoTest adds an extra header in getHeader. Both are read
 * when a request is built, so they should be set before that.
 */
package com.landaren.platform.account.sdk.network

import com.google.gson.Gson
import com.landaren.platform.account.sdk.PorteEnv
import com.landaren.platform.account.sdk.PorteInfo
import com.landaren.platform.account.sdk.risk.RiskManager
import com.landaren.platform.account.sdk.utils.PorteLogUtils
import com.landaren.platform.utilities.md5
import java.net.URLEncoder
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 网络请求的计算
 *
 */
object RequestUtils {

    private val SALT_DEV = "SALT_DEV_PLACEHOLDER"
    private val SALT_PROD = "SALT_PROD_PLACEHOLDER"

    private val randomRange =
        "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890"

    private var autoTest = false
    /**
     * Starts with the dev salt until setEnv chooses otherwise.
     */
    private var salt = SALT_DEV
    private var dictChars = randomRange.toList()
    /**
     * 将object转换为requestBody
     */
    fun createBody(params: HashMap<String, Any>): RequestBody {
        // If Gson throws, the stack trace is reported and the body falls back to an empty string,
        // so a RequestBody is still returned.
        val body = try {
            Gson().toJson(params)
        } catch (e: Exception) {
            PorteLogUtils.reportWarning(e.stackTraceToString())
            ""
        }
        return body.toRequestBody(
            "application/json; charset=utf-8".toMediaTypeOrNull()
        )
    }

    /**
     * 将json字符串转换为requestBody
     */
    fun createBody(jsonBody: String?): RequestBody {
        // A null string becomes an empty JSON-typed body.
        return (jsonBody ?: "").toRequestBody(
            "application/json; charset=utf-8".toMediaTypeOrNull()
        )
    }

    /**
     * 创建body的sign
     */
    fun createSign(params: HashMap<String, Any>): String {
        return try {
            // Time is in whole seconds since the epoch.
            val time = (System.currentTimeMillis() / 1000).toString()
            val randStr =
                (1..6).map { dictChars.random() }.joinToString("")
            val jsonBody = Gson().toJson(params)
            // The hashed content joins salt, time, random string and JSON body, with q left empty;
            // the result looks like "1700000000,aB3xYz," followed by the MD5 of that content.
            val content = "salt=$salt&t=$time&r=$randStr&b=$jsonBody&q="
            "$time,$randStr,${content.md5()}"
        } catch (e: Exception) {
            // Any failure gives an empty sign instead of an exception.
            PorteLogUtils.reportWarning(e.stackTraceToString())
            ""
        }
    }

    fun getHeader(): Map<String, String> {
        // Most values are URL-encoded as UTF-8; client type, device id and lifecycle id are sent
        // as they are.
        return mutableMapOf<String, String>(
            "x-rpc-app_id" to URLEncoder.encode(PorteInfo.appId, "utf-8"),
            "x-rpc-client_type" to PorteInfo.clientType,
            "x-rpc-device_id" to PorteInfo.deviceID,
            "x-rpc-device_fp" to URLEncoder.encode(RiskManager.deviceFp, "utf-8"),
            "x-rpc-device_name" to URLEncoder.encode(PorteInfo.deviceName, "utf-8"),
            "x-rpc-device_model" to URLEncoder.encode(PorteInfo.deviceModel, "utf-8"),
            "x-rpc-sys_version" to URLEncoder.encode(PorteInfo.deviceOs, "utf-8"),
            "x-rpc-game_biz" to URLEncoder.encode(PorteInfo.gameBiz, "utf-8"),
            "x-rpc-app_version" to URLEncoder.encode(PorteInfo.appVersion, "utf-8"),
            "x-rpc-sdk_version" to "2.54.0",
            "x-rpc-lifecycle_id" to PorteInfo.lifecycleId,
            "x-rpc-account_version" to "2.54.0"
        ).also {
            // The auto-test header is present only after setAutoTest(true).
            if (autoTest) {
                it["x-rpc-auto_test"] = "true"
            }
        }.toMap()
    }

    /**
     * 根据环境设置对应的salt
     */
    fun setEnv(env: PorteEnv) {
        salt = when (env) {
            // DEV and UE use the dev salt; every other environment uses the prod salt.
            PorteEnv.DEV, PorteEnv.UE -> SALT_DEV
            PorteEnv.SANDBOX, PorteEnv.PRE, PorteEnv.PRODUCT, PorteEnv.PTS -> SALT_PROD
        }
    }

    fun setAutoTest(autoTest: Boolean) {
        this.autoTest = autoTest
    }
}
