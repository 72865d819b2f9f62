/*
 * Exposes SDK-internal values (environment, game business id, language, server id, role id,
 * configured URLs) and an event-reporting entry point to the combo bridge under the "inner" module
 * path. The nested Dispatcher receives calls by function name. invokeReturn maps each getter name
 * to a module method and returns its result as a string, while invoke passes the raw params of the
 * report-event name to sdkInnerReportEvent. An unknown name yields a -10 error, as a JSON string
 * from invokeReturn or through a DefaultInvokeCallback from invoke. The module keeps no state:
 * each getter reads SDKInfo, ComboInternal or ConfigCenter when it is called, and the init,
 * environment and language hooks only log.
 */
package com.torvinor.framework

import android.app.Application
import com.torvinor.framework.utils.ComboLog
import com.google.gson.reflect.TypeToken
import com.landaren.combo.MHYCombo
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.annotations.ComboDispatcher
import com.landaren.combo.base.annotations.ComboInvoke
import com.landaren.combo.base.annotations.ComboInvokeReturn
import com.landaren.combo.base.annotations.ComboModule
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.tracer.ComboTraceEvent
import com.landaren.combo.tracer.ComboTracker
import com.landaren.combo.utils.JSONHelper
import org.json.JSONObject
import java.lang.reflect.Type

@ComboModule(dispatchPath = "inner", moduleName = "inner")
object InnerModule : IComboModuleInterfaceRoot {

    /**
     * These values are the function names that both the annotations and the Dispatcher's branches
     * match on, so a caller's name must equal them exactly.
     */
    const val SDK_INNER_GET_REGION = "sdk_inner_get_region"
    const val SDK_INNER_GET_URL = "sdk_inner_get_url"
    const val SDK_INNER_GET_ENV = "sdk_inner_get_env"
    const val SDK_INNER_GET_BIZ = "sdk_inner_get_gamebiz"
    const val SDK_INNER_GET_LANG = "sdk_inner_get_lang"
    /**
     * The value names a user id, but the Dispatcher routes it to sdkInnerGetRoleID, which returns
     * the account channel's roleId.
     */
    const val SDK_INNER_GET_ROLE_ID = "sdk_inner_get_user_id"
    const val SDK_INNER_REPORT_EVENT = "sdk_inner_report_event"

    override fun init(context: Application) {
        ComboLog.d("InnerModule.init called")
    }

    override fun setEnvironment(env: Int) {
        ComboLog.d("InnerModule.setEnvironment env=$env")
    }

    override fun setLanguage(lang: String) {
        ComboLog.d("InnerModule.setLanguage lang=$lang")
    }

    @ComboInvokeReturn(
        funcName = SDK_INNER_GET_ENV
    )
    /**
     * String interpolation turns the env into text, so an env of 2 yields "2".
     */
    fun sdkInnerGetEnv() = "${SDKInfo.envInfo.env}"

    @ComboInvokeReturn(
        funcName = SDK_INNER_GET_BIZ
    )
    fun sdkInnerGetGameBiz() = SDKInfo.gameBiz()

    @ComboInvokeReturn(
        funcName = SDK_INNER_GET_LANG
    )
    fun sdkInnerGetLang() = SDKInfo.callerInfo.language

    @ComboInvokeReturn(
        funcName = SDK_INNER_GET_REGION
    )
    fun sdkInnerGetRegion() =
        ComboInternal.accountChannelInternal().serverId

    @ComboInvokeReturn(
        funcName = SDK_INNER_GET_ROLE_ID
    )
    fun sdkInnerGetRoleID() =
        ComboInternal.accountChannelInternal().roleId


    @ComboInvokeReturn(
        funcName = SDK_INNER_GET_URL
    )
    /**
     * Returns an empty string when the current config has no URL for key.
     */
    fun sdkInnerGetUrl(key: String) = ConfigCenter.currentConfig().optUrl(key) ?: ""

    @ComboInvoke(
        funcName = SDK_INNER_REPORT_EVENT
    )
    fun sdkInnerReportEvent(logInfo: String?) {
        // A null or empty payload is logged and dropped before any JSON parsing.
        if (logInfo == null || logInfo.isEmpty()) {
            ComboLog.d("InnerModule.sdkInnerReportEvent called with empty logInfo")
            return
        }
        try {
            ComboLog.d("InnerModule.sdkInnerReportEvent raw: $logInfo")
            val root = JSONObject(logInfo)

            val actionId = root.optInt("actionId", -1)
            val actionName = root.optString("actionName", "")
            val stage = root.optInt("stage", 0)
            val type = root.optInt("type", -1)

            ComboLog.d(
                "InnerModule.sdkInnerReportEvent parsed fields -> actionId=$actionId, actionName=$actionName, stage=$stage, type=$type"
            )

            val extParams: HashMap<String, Any> = hashMapOf()

            // Both spellings are accepted; when both are present, the lowercase "cbody" wins.
            val hasLower = root.has("cbody")
            val hasUpper = root.has("cBody")
            if (hasLower || hasUpper) {
                val cbodyAny: Any? = if (hasLower) root.get("cbody") else root.get("cBody")
                val typeToken: Type = object : TypeToken<HashMap<String, Any>>() {}.type
                // cbody may arrive either as a nested object or as a JSON string
                val cbodyStr: String? = when (cbodyAny) {
                    is JSONObject -> cbodyAny.toString()
                    is String -> cbodyAny
                    else -> null
                }
                // Any other cbody type, such as an array or a number, leaves extParams empty.
                if (cbodyStr != null) {
                    // If the helper returns null, nothing is added and the event is still tracked.
                    val parsed = JSONHelper.fromJSON(cbodyStr, typeToken) as HashMap<String, Any>?
                    parsed?.let { extParams.putAll(it) }
                }
            }

            ComboLog.d("InnerModule.sdkInnerReportEvent extParams size: ${extParams.size}")

            // Each account field falls back to an empty string when accountModule() returns null.
            val userId = MHYCombo.accountModule()?.roleId ?: ""
            val accountType = MHYCombo.accountModule()?.accountType ?: ""
            val accountId = MHYCombo.accountModule()?.accountId ?: ""

            // An anonymous subclass wraps the four parsed fields, including the defaults of -1 or
            // 0 for missing keys, as a trace event.
            val traceEvent = object : ComboTraceEvent(
                actionId,
                actionName,
                type,
                stage,
            ) {}

            // An empty extParams map is passed as null rather than as an empty map.
            ComboTracker.log(
                traceEvent,
                userId,
                accountType,
                accountId,
                if (extParams.isEmpty()) null else extParams
            )

            ComboLog.d(
                "InnerModule.sdkInnerReportEvent tracked: actionId=$actionId, actionName=$actionName, stage=$stage, type=$type, extParamsSize=${extParams.size}, userIdPresent=${userId.isNotEmpty()}"
            )
        } catch (e: Exception) {
            // Parse and tracking exceptions are logged and swallowed, so the caller never receives
            // an error.
            ComboLog.d("InnerModule.sdkInnerReportEvent parse/track exception", e)
        }
    }

    @ComboDispatcher(moduleName = "inner", dispatchPath = "inner")
    object Dispatcher : IComboDispatcher {

        override fun invoke(functionName: String, params: String?, index: Int) {
            // A null params value is treated as an empty string.
            val realParams: String = params ?: ""
            val paramJson: JSONObject = try {
                JSONObject(realParams)
            } catch (e: Exception) {
                JSONObject()
            }

            when (functionName) {
                // The report handler receives the raw params string, not the parsed paramJson.
                SDK_INNER_REPORT_EVENT -> sdkInnerReportEvent(realParams)
                else -> if (index >= 0) {
                    val callback = DefaultInvokeCallback(index, "", "")
                    callback.callback(
                        -10,
                        "no such method: $functionName found in combo."
                    )
                }
            }

        }

        override fun invokeReturn(functionName: String, params: String?): String {
            val realParams: String = params ?: ""
            val paramJson: JSONObject = try {
                JSONObject(realParams)
            } catch (e: Exception) {
                JSONObject()
            }

            // Each result is converted with toString; an unknown name returns a JSON error whose
            // ret is the string "-10" and which names the Dispatcher class.
            return when (functionName) {
                SDK_INNER_GET_REGION -> sdkInnerGetRegion().toString()
                SDK_INNER_GET_ENV -> sdkInnerGetEnv().toString()
                // The whole params string is used as the URL key, so params "login" looks up key
                // "login".
                SDK_INNER_GET_URL -> sdkInnerGetUrl(realParams).toString()
                SDK_INNER_GET_BIZ -> sdkInnerGetGameBiz().toString()
                SDK_INNER_GET_ROLE_ID -> sdkInnerGetRoleID().toString()
                SDK_INNER_GET_LANG -> sdkInnerGetLang().toString()
                else -> "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${Dispatcher::class.java.name}\"}"
            }
        }
    }
}
