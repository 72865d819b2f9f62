/*
 * Routes SDK calls named as "<module>_<func>" strings either to the BaseModule map in modules or
 * to the dispatchers held by ModulesManager. attachBaseContext has to run first, because it sets
 * up logging, config and the callback manager that moduleCallback uses, and modules must be
 * assigned before invoke, which throws otherwise. invoke rewrites some names (certain login_ calls
 * to all_, the environment setters to info_) and applies their side effects. It then either
 * broadcasts an all_ call to every module and dispatcher or sends the call to one target.
 * invokeReturn resolves synchronous results the same way, and callback delivers results to the
 * registered ComboCallback on the main thread.
 */
package com.torvinor.framework.base

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.torvinor.framework.ComboCallback
import com.torvinor.framework.toIntSafely
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.H
import com.torvinor.support.base.utils.ComboDataReportUtils
import com.landaRen.support.utils.AppStatusManager
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IGameLifecycle
import com.torvinor.support.base.KibanaDataReport

import org.json.JSONException
import org.json.JSONObject

@Deprecated(message = "不建议使用")
class FrameworkHandler private constructor() {
    /**
     * Assigned only in attachBaseContext; calling moduleCallback earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var moduleCallbackManager: ModuleCallbackManager
    @JvmField
    var modules: Map<String, BaseModule>? = null
    @JvmField
    val mMainHandler = Handler(Looper.getMainLooper())

    /**
     * Holds the single instance, created on first access and exposed through the companion's
     * instance.
     */
    object FrameworkHolder {
        val holder = FrameworkHandler()
    }

    fun attachBaseContext(context: Context) {
        KibanaDataReport.getInstance().init(context)
        ComboLog.init(context, "TorviNor")
        ConfigCenter.init(context)

        moduleCallbackManager = ModuleCallbackManager()
        // register receives whatever modules holds at this moment, which may still be null.
        moduleCallbackManager.register(modules)
    }

    /**
     * Activity初始化
     * @param callback 异步回调方法
     */
    fun init(activity: Activity, callback: ComboCallback) {
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.AppStatus.STATUS_NORMAL)
        SDKConfig.instance.init(activity, callback)
    }

    /**
     * Subtracting 32 from the first char code upper-cases an ASCII lowercase letter, e.g.
     * "browser" becomes "Browser"; an empty string fails on it[0].
     */
    private fun captureName(resString: String) =
        resString.toCharArray().also {
            it[0] = it[0] - 32
        }.joinToString("")

    /**
     * 据SDK定义的funcName标准格式返回函数名
     * 对下划线分隔的函数名进行驼峰化处理
     */
    private fun standardFuncName(resString: String): String {
        // Camel-cases after the first segment, e.g. "user_jump_to" gives ["user","jump","to"] and
        // then "userJumpTo".
        if (!resString.contains("_")) {
            return resString
        }
        val list = resString.split("_")
        // Trailing empty pieces are dropped: "user_jump_" splits to ["user","jump",""], the last
        // non-empty index is 1, so two pieces are kept and the result is "userJump"; for "_"
        // nothing is kept and the result is "".
        var endIndex = list.indexOfLast {
            it.isNotEmpty()
        }
        endIndex = if (endIndex >= 0) {
            endIndex + 1
        } else {
            0
        }
        return list.take(endIndex).toTypedArray().apply {
            // Starts at 1 so the first segment keeps its case.
            for (index in 1..size - 1) {
                this[index] = captureName(this[index])
            }
        }.joinToString("")
    }

    /**
     * 拆分moduleName 和 func_name
     */
    fun parseFuncName(funcName: String): Map<String, String>? {
        // Splits at the first underscore only, e.g. "alipay_user_jump" maps module_name to
        // "alipay" and func_name to "userJump"; returns null for empty input or input with no
        // underscore.
        if (TextUtils.isEmpty(funcName)) return null
        if (!"_".toRegex().containsMatchIn(funcName)) return null

        return HashMap<String, String>().apply {
            val module = funcName.substring(0, funcName.indexOf("_"))
            put(MODULE_NAME, module)
            put(FUNC_NAME, standardFuncName(funcName.substring(funcName.indexOf("_") + 1, funcName.length)))
        }
    }

    /**
     * Like parseFuncName but without camel-casing, e.g. "login_enter_game" gives ("login",
     * "enter_game").
     */
    private fun splitInvokeFunc(funcName: String): Pair<String, String>? {
        if (TextUtils.isEmpty(funcName)) return null
        if (!"_".toRegex().containsMatchIn(funcName)) return null

        val module = funcName.substring(0, funcName.indexOf("_"))
        val realFunc = funcName.substring(funcName.indexOf("_") + 1, funcName.length)
        return Pair(module, realFunc)
    }

    /**
     * 调用SDK方法
     * @param funcName 函数名 例：alipay_userjumptocommonbrowser
     * @param params json参数 {key:value....}
     */
    fun invoke(funcName: String, params: String?, callbackHash: Int) {
        if (null == modules) {
            throw RuntimeException("Improper initialization of framework, modules not loaded!")
        }

        ComboDataReportUtils.report("invoke", funcName, params)

        // Both names notify every IGameLifecycle module; null or malformed params become an empty
        // JSONObject, so role_id and server_id fall back to "".
        if (funcName == "login_enter_game" || funcName == "login_will_enter_game") {
            ModulesManager.comboModules().forEach {
                if (it is IGameLifecycle) {
                    val param = try { JSONObject(params ?: "") } catch (e: JSONException) { JSONObject() }
                    it.onGameEnter(param.optString("role_id") ?: "", param.optString("server_id") ?: "")
                }
            }
        }

        // Only these three are turned into all_ broadcasts; "login_will_enter_game" stays
        // addressed to the login module.
        var func = funcName.let {
            when (it) {
                "login_enter_game",
                "login_create_role",
                "login_level_up" -> {
                    it.replace("login", "all")
                }
                else -> it
            }
        }

        // Renamed so that only the info module receives it; null params return before any
        // dispatch, and non-numeric params make toInt throw NumberFormatException.
        if (func == "all_set_env") {
            func = func.replace("all", "info")
            if (params == null) return
            ConfigCenter.setEnv(params.toInt())
            H.setEnv(params)
        }

        // Expects {"env":..., "game_biz":...}; bad JSON or a missing key is logged and the call is
        // dropped without dispatch.
        if (func == "all_set_env_and_gamebiz") {
            try {
                val jsonObject = JSONObject(params)
                val env = jsonObject.getString("env")
                func = func.replace("all", "info")
                val gamebiz = jsonObject.getString("game_biz")
                ConfigCenter.setEnv(env.toIntSafely(), gamebiz)
                H.setEnv(env)
            } catch (e: JSONException) {
                ComboLog.w("all_set_env_and_gamebiz  param is not the type of json", e)
                return
            }
        }

        val parse = parseFuncName(func)
        var newParam: String? = params
        // Non-oversea configs always get "zh-cn"; oversea ones get "en" when params are empty,
        // otherwise the caller's value.
        if (func == "all_set_language") {
            newParam = when {
                !ConfigCenter.currentConfig().isOversea -> {
                    "zh-cn"
                }
                TextUtils.isEmpty(params) -> {
                    "en"
                }
                else -> {
                    params
                }
            }
        }
        if (func == "all_game_init") {
            // 告诉SDK内各个模块 游戏初始化完成
            FrameworkTracker.log(FrameworkTracker.COMBO_INIT)
            if ("all" == parse?.get(MODULE_NAME)) {
                ModulesManager.comboModules().forEach {
                    if (it is IGameLifecycle) {
                        it.onGameInitSuccess()
                    }
                }
            }
        }
        // 设置音量
        if (func == "all_set_volume") {
            // Receives the raw params, and the call is still broadcast below because its name
            // starts with all_.
            ComboInternal.noticeInternal()?.setVolume(params)
        }

        // Each BaseModule gets the name with "all" replaced by its key, e.g. key "pay" gets
        // "pay_game_init", while every dispatcher gets only "game_init" with callbackHash -1.
        if ("all" == parse?.get(MODULE_NAME)) {
            modules?.forEach {
                // 将"all"开头转换为对应的moduleName
                it.value.invoke(func.replaceFirst("all", it.key), newParam)
            }
            val (_, realFunc) = splitInvokeFunc(func) ?: return
            ModulesManager.dispatchers().values.forEach {
                it.invoke(realFunc, newParam, -1)
            }
        } else {
            // A matching dispatcher takes priority and receives the original params; only without
            // one does the BaseModule under that name get the full func name.
            val (module, realFunc) = splitInvokeFunc(func) ?: return
            ModulesManager.dispatchers()[module]?.let {
                it.invoke(realFunc, params, -1)
                return
            }
            // 以下是为了兼容BaseModule
            if (modules != null) {
                val moduleName = parse?.get(MODULE_NAME)
                if (moduleName != null && modules!!.containsKey(moduleName)) {
                    modules!![moduleName]!!.invoke(func, newParam)
                }
            }
        }
    }

    /**
     * 调用SDK方法并同步返回结果
     */
    fun invokeReturn(funcName: String, params: String?): String? {
        // Resolution order is a dispatcher called with the name minus its module prefix, then a
        // BaseModule called with the full name, then an error result; each path is reported.
        val split = splitInvokeFunc(funcName)
        val dispatcher = ModulesManager.dispatchers()[split?.first ?: ""]
        if (dispatcher != null && split?.second != null) {
            // 注意此处传入的是去掉模块名之后的realFunc
            val result = dispatcher.invokeReturn(split.second, params)
            ComboDataReportUtils.report("callback", funcName, params, result)
            return result
        }

        ComboDataReportUtils.report("invokeReturn", funcName, params)

        val parse = parseFuncName(funcName)
        if (modules != null) {
            val moduleName = parse?.get(MODULE_NAME)
            if (moduleName != null && modules!!.containsKey(moduleName)) {
                val result = modules!![moduleName]!!.invokeReturn(funcName, params)
                ComboDataReportUtils.report("callback", funcName, params, result)
                return result
            }
        }

        // Yields a JSON object with ret -10 and msg "no such method <funcName>".
        val resultStr = getResultJson(-10, "no such method $funcName")
        ComboDataReportUtils.report("callback", funcName, params, resultStr)
        return resultStr
    }

    /**
     * 模块之间调用
     * @param fromModuleName 调用者模块名称
     * @param moduleName 被call模块的名称
     * @param funcName 方法名称
     * @param params 参数
     */
    fun moduleCall(fromModuleName: String, moduleName: String? = "", funcName: String?, params: String?) {
        // An empty or null moduleName broadcasts to every module; an unknown name is silently
        // ignored.
        ComboLog.i("module call fromModuleName-->$fromModuleName,moduleName-->$moduleName,funcName-->$funcName,params-->$params")
        if (modules == null) {
            ComboLog.w("modules is empty")
            return
        }
        if (funcName == null) {
            ComboLog.e("funcName is null")
            return
        }
        if (TextUtils.isEmpty(moduleName)) {
            modules!!.values.forEach {
                it.moduleCall(fromModuleName, funcName, params)
            }
        } else {
            if (modules!!.containsKey(moduleName)) {
                modules!![moduleName]!!.moduleCall(fromModuleName, funcName, params)
            }
        }
    }

    /**
     * 请直接使用ComboInternal进行模块间的交互
     */
    @Deprecated(message = "请直接使用ComboInternal进行模块间的交互")
    fun moduleCallReturn(moduleName: String?, funcName: String?, params: String? = ""): String? {
        // Returns "" when modules is null, funcName is null or the module is unknown, so callers
        // cannot tell those cases from an empty result.
        ComboLog.i("module call return moduleName-->$moduleName,funcName-->$funcName,params-->$params")
        if (modules == null) {
            ComboLog.w("modules is empty")
            return ""
        }
        if (funcName == null) {
            ComboLog.e("funcName is null")
            return ""
        }
        return if (moduleName != null && modules!!.containsKey(moduleName)) {
            modules!![moduleName]!!.moduleCallReturn(funcName, params)
        } else {
            ""
        }
    }

    /**
     * 模块回调
     */
    fun moduleCallback(funcName: String?, data: String?) {
        // Depends on attachBaseContext having initialised moduleCallbackManager.
        moduleCallbackManager.callback(funcName, data)
    }

    /**
     *  结果回调
     */
    fun callback(funcName: String?, data: String?) {
        // SDKConfig.instance.callback is read when the runnable runs, not when it is posted; if it
        // is null nothing is delivered, but a non-null funcName is still reported.
        mMainHandler.post(object : Runnable {
            override fun run() {
                val callback = SDKConfig.instance.callback
                if (callback != null) {
                    callback.onResult(funcName, data)
                }
                if (null != funcName) {
                    ComboDataReportUtils.report("callback", funcName, null, data)
                }
            }
        })
    }

    // 工具方法
    fun getMap(jsonObj: JSONObject): Map<String, Any> {
        // Converts only the top level; nested JSONObject or JSONArray values are stored as they
        // are.
        val map = HashMap<String, Any>()
        val keys = jsonObj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            try {
                map[key] = jsonObj[key]
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return map
    }

    fun getFuncName(funcName: String): String? {
        // E.g. "alipay_user_jump" gives "userJump"; a name without an underscore gives null.
        val map = parseFuncName(funcName)
        return map?.get(FUNC_NAME)
    }

    /**
     * 生成用于SDK回调的结果json
     */
    @Deprecated("通过ComboParam 注解的IInvokeCallback进行回调")
    fun getResultJson(code: Int, msg: String, funcName: String? = null, data: Map<String, Any>? = null): String {
        // ret and msg are always set; funcName and data are added only when non-null, and the map
        // is serialized by GsonUtils.
        val map = HashMap<String, Any?>()
        map["ret"] = code
        map["msg"] = msg
        if (funcName != null) {
            map["funcName"] = funcName
        }
        if (data != null) {
            map["data"] = data
        }
        return GsonUtils.toString(map)
    }

    companion object {
        /**
         * FUNC_NAME and MODULE_NAME are the keys of the map returned by parseFuncName.
         */
        const val FUNC_NAME = "func_name"
        const val MODULE_NAME = "module_name"
        const val ALL = "all"
        const val NEEDED_CHANGE_URL = "needed_change_url"
        val instance: FrameworkHandler = FrameworkHolder.holder
    }
}
