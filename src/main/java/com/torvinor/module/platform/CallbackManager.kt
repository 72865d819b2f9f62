/*
 * Routes SDK results back to the game either through the registered IAccountModule callback
 * objects or through FrameworkHandler.callback, which sends a JSON string keyed by a function name
 * such as "login_login". Results go out as {"ret", "msg", optional "data"} JSON built by
 * getResultJson. Login, init and pay results are also reported through PlatformTools.kibanaReport
 * first. On successful logout, role switch or logout notice, clearUser and clearRole tear down
 * shared state in SDKData, fatigue reminders, notices and, on overseas configs, anti-indulgence.
 * Each callback is read only when a result arrives, so it must be assigned before the matching
 * call.
 */
package com.torvinor.module.platform

import android.text.TextUtils
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.ai.AntiIndulgenceManagerV2
import com.torvinor.module.platform.module.fatigue.FatigueRemindManager
import com.torvinor.module.platform.utils.PlatformTools
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.IAccountModule
import org.json.JSONObject

/**
 * 回调给cp的管理
 */
@Deprecated("mdk中使用IInvokeCallback，只有渠道，渠道在过渡阶段可以使用该方法，已有的代码签名千万不能改动")
class CallbackManager {

    // 注意：mdk中使用IInvokeCallback，只有渠道，渠道在过渡阶段可以使用该方法，已有的代码签名千万不能改动
    companion object {
        /**
         * The getter is named instance() for Java callers, and getInstance() is a static alias;
         * both return the one object built when CallbackManagerHolder is first accessed.
         */
        @get:JvmName("instance")
        val instance: CallbackManager = CallbackManagerHolder.holder

        @JvmStatic
        fun getInstance(): CallbackManager = instance
    }

    object CallbackManagerHolder {
        val holder = CallbackManager()
    }

    /**
     * Assigned by callers; while null, the result for that callback is silently dropped.
     */
    var initCallback: IAccountModule.IAccountModuleInitCallback? = null

    var loginCallback: IAccountModule.ILoginCallback? = null

    var logoutCallback: IAccountModule.ILogoutCallback? = null

    var exitCallback: IAccountModule.IExitCallback? = null

    var payCallback: IAccountModule.IPayCallback? = null

    var notifyCallback: IAccountModule.IMiHoYoSDKNotifyCallback? = null


    /**
     * Only failures reach loginCallback; a zero code returns early because success data is
     * delivered through the login interface. A call with only two arguments resolves here rather
     * than to the defaulted overload below.
     */
    fun callLoginResult(returnCode: Int, msg: String) {
        PlatformTools.kibanaReport(
            mapOf("type" to "login_callback", "func_name" to "login", "code" to returnCode, "msg" to msg)
        )
        if (0 == returnCode) {
            // 登陆结果返回值通过 login 接口传给cp
            return
        }
        loginCallback?.onFailed(returnCode, RuntimeException(msg))
    }

    /**
     * Zero calls onSuccess with msg as the payload; any other code calls onFailed with msg wrapped
     * in an exception.
     */
    fun callInitResult(returnCode: Int, msg: String) {
        PlatformTools.kibanaReport(
            mapOf("type" to "init_callback", "func_name" to "init", "code" to returnCode, "msg" to msg)
        )

        if (0 == returnCode) {
            initCallback?.onSuccess(msg)
            return
        }
        initCallback?.onFailed(returnCode,  RuntimeException(msg))
    }

    /**
     * User state is cleared before the game hears about the logout, so its handler already sees
     * cleared SDKData.
     */
    fun callLogoutWithoutConfirm(returnCode: Int, msg: String) {
        clearUser(returnCode)
        FrameworkHandler.instance.callback("login_logout_without_confirm", getResultJson(returnCode, msg))
    }

    /**
     * Unlike the two-argument version, every code, including zero, is forwarded as "login_login"
     * JSON.
     */
    fun callLoginResult(returnCode: Int, msg: String, data: Map<String, Any>? = null) {
        PlatformTools.kibanaReport(
            mapOf("type" to "login_callback", "func_name" to "login", "code" to returnCode, "msg" to msg, "data" to data)
        )
        FrameworkHandler.instance.callback("login_login", getResultJson(returnCode, msg, data))
    }

    fun callLoginWithAccountResult(returnCode: Int, msg: String, data: Map<String, Any>? = null) {
        PlatformTools.kibanaReport(
            mapOf("type" to "login_callback", "func_name" to "login", "code" to returnCode, "msg" to msg, "data" to data)
        )
        FrameworkHandler.instance.callback("login_login_with_account", getResultJson(returnCode, msg, data))
    }

    /**
     * Only a zero code clears role state; the result is forwarded either way.
     */
    fun callSwitchRoleResult(returnCode: Int, msg: String) {
        clearRole(returnCode)
        FrameworkHandler.instance.callback("login_switch_role", getResultJson(returnCode, msg))
    }

    /**
     * The floating UI is hidden for every code. Zero means onSuccess, and -101 or any other code
     * means onFailed.
     */
    fun callLogoutResult(returnCode: Int, msg: String) {
        clearUser(returnCode)
        ComboInternal.uaInternal()?.hide()
        when (returnCode) {
            -101 -> logoutCallback?.onFailed(
                returnCode,
                RuntimeException(msg)
            )
            0 -> logoutCallback?.onSuccess(msg)
            else -> logoutCallback?.onFailed(returnCode, RuntimeException(msg))
        }
    }

    /**
     * Builds the same JSON shape as getResultJson but does not pass it through
     * checkFailCallbackReport.
     */
    fun callOtherResult(funcName: String, returnCode: Int, msg: String, data: Any? = null) {
        val result = HashMap<String, Any>()
        result["ret"] = returnCode
        result["msg"] = msg
        data?.let { result["data"] = data }
        FrameworkHandler.instance.callback(funcName, GsonUtils.toString(result))
    }

    /**
     * Zero means onSuccess with an empty extras map, -108 means onCancel, and anything else means
     * onFailure. A two-argument call resolves to this overload.
     */
    fun callPayResult(returnCode: Int, msg: String) {
        PlatformTools.kibanaReport(
            mapOf("type" to "pay_callback", "func_name" to "pay", "code" to returnCode, "msg" to msg)
        )
        when {
            returnCode == 0 -> {
                payCallback?.onSuccess(msg, "", HashMap())
            }
            returnCode == -108 -> {
                payCallback?.onCancel(msg)
            }
            else -> {
                payCallback?.onFailure(returnCode, RuntimeException(msg))
            }
        }
    }

    fun callPayResult(returnCode: Int, msg: String, data: Map<String, Any>? = null) {
        PlatformTools.kibanaReport(
            mapOf("type" to "pay_callback", "func_name" to "pay", "code" to returnCode, "msg" to msg, "data" to data)
        )
        when {
            returnCode == 0 -> {
                // A null data becomes an empty map, so onSuccess never receives null extras.
                payCallback?.onSuccess(msg, "", data ?: HashMap())
            }
            returnCode == -108 -> {
                payCallback?.onCancel(msg)
            }
            else -> {
                payCallback?.onFailure(returnCode, RuntimeException(msg))
            }
        }
    }

    fun callSetLanguageResult(returnCode: Int, msg: String, data: Map<String, Any>? = null) {
        FrameworkHandler.instance.callback("login_set_language", getResultJson(returnCode, msg, data))
    }

    fun callPriceTierResult(returnCode: Int, msg: String, `object`: Any? =null) {
        FrameworkHandler.instance.callback("login_get_price_tier", getResultJson(returnCode, msg, `object`))
    }

    fun callWillEnterGameResult(returnCode: Int, msg: String, userdata: Map<String, Any>? = null) {
        FrameworkHandler.instance.callback("login_will_enter_game", getResultJson(returnCode, msg, userdata))
    }

    /**
     * jsonData is forwarded unchanged and may be null.
     */
    fun callOtherResult(funcName: String, jsonData: String?) {
        FrameworkHandler.instance.callback(funcName, jsonData)
    }


    fun callNotifyResult(funcName: String, returnCode: Int, msg: String, data: Map<String, Any>? = null) {
        // A successful "login_notify_logout" drops the user and game data and calls
        // onAccountSwitch before the JSON is forwarded. Other function names or nonzero codes are
        // only forwarded.
        if ("login_notify_logout" == funcName && returnCode == 0) {

            FatigueRemindManager.stop()
            SDKData.getInstance().userData = null
            SDKData.getInstance().gameData.clear()
            notifyCallback?.onAccountSwitch()
        }
        FrameworkHandler.instance.callback(funcName, getResultJson(returnCode, msg,data))
    }

    fun callNotifyResult(funcName: String, returnCode: Int, msg: String, data: Any? = null) {
        // Same logout handling as the Map overload, for data of any type.
        if ("login_notify_logout" == funcName && returnCode == 0) {

            FatigueRemindManager.stop()
            SDKData.getInstance().userData = null
            SDKData.getInstance().gameData.clear()
            notifyCallback?.onAccountSwitch()
        }
        FrameworkHandler.instance.callback(funcName, getResultJson(returnCode, msg, data))
    }

    fun callNotifyResult(funcName: String, returnCode: Int, msg: String) {
        // A null fits both overloads; Kotlin picks the more specific Map version, and both behave
        // the same.
        callNotifyResult(funcName, returnCode, msg, null)
    }


    fun callExitResult(returnCode: Int, msg: String) {
        if (returnCode == 0) {
            exitCallback?.onSuccess(msg)
        } else {
            exitCallback?.onFailed(returnCode, RuntimeException(msg))
        }
    }

    /**
     * The UI is hidden for every code, but role and user data are cleared only when the code is
     * zero.
     */
    private fun clearUser(code: Int) {
        ComboInternal.uaInternal()?.hide()
        if (code == 0) {
            clearRole(code)
            SDKData.getInstance().userData = null
        }
    }

    private fun stopAnti() {
        // Anti-indulgence is stopped only when the current config is overseas; otherwise it keeps
        // running.
        if (ConfigCenter.currentConfig().isOversea) {
            AntiIndulgenceManagerV2.getInstance().stop()
        }
    }

    private fun clearRole(code: Int) {
        // For a nonzero code nothing happens, so a failed logout or switch leaves the role and
        // game data in place.
        if (code == 0) {
            ComboInternal.noticeInternal()?.logout()
            stopAnti()
            FatigueRemindManager.stop()

            SDKData.getInstance().gameData.clear()
        }
    }

    /**
     * Example: code -1, msg "x", no data gives {"ret":-1,"msg":"x"}; the "data" key is omitted
     * when data is null.
     */
    private fun getResultJson(returnCode: Int, msg: String, data: Any? = null): String {
        val result = HashMap<String, Any>()
        result["ret"] = returnCode
        result["msg"] = msg
        data?.let { result["data"] = data }
        val resultStr = GsonUtils.toString(result)
        checkFailCallbackReport(resultStr)
        return resultStr
    }

    private fun checkFailCallbackReport(result: String) {
        // The JSON is parsed again to read "ret"; optInt yields 0 when the key is missing, so that
        // case counts as success.
        if (TextUtils.isEmpty(result)) return
        val retJson = JSONObject(result)
        if (retJson.optInt("ret") != 0) {
            // the failure details are collected here but not sent anywhere
            mapOf("ret" to retJson.optInt("ret").toString(), "msg" to result)
        }
    }

}
