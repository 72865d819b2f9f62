/*
 * Loads one or two platform implementation classes when the base context is attached, records
 * which environment ids each one serves, and routes framework calls to them. attachBaseContext
 * fills cacheTemp from the runtime configuration. A later "set_env" module call picks mTemp by
 * matching the current environment id. invoke and invokeReturn dispatch each function name to
 * PlatformHandler, to mTemp directly, or to a method on mTemp found by reflection. Lifecycle
 * callbacks go to mTemp once one is chosen, and to every cached implementation before that.
 * attachBaseContext must run before init and "set_env"; otherwise cacheTemp is empty and mTemp
 * stays null.
 */
package com.torvinor.module.platform

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.utils.ClassUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.ai.AntiIndulgenceManagerV2
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.module.platform.utils.PlatformTools
import com.landaRen.sdk.platform.constants.Icon
import com.torvinor.support.base.utils.ComboDataReportUtils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import org.json.JSONObject

@Deprecated("直接使用ComboInternal")
object PlatformModule : BaseModule() {
    const val RESULT_DATA: String = "result_data"
    const val DEFAULT_KEY: String = "default_key"
    /**
     * The implementation chosen by "set_env". It is null until that call, or when no cached entry
     * lists the current environment; in that case most invoke branches do nothing because they
     * call through `?.`.
     */
    var mTemp: PlatformTemp? = null
    /**
     * Keys are loaded implementation instances and values are the environment ids each serves.
     * HashMap iteration order is unspecified, so if two entries list the same id, whichever is met
     * first wins in findTemp.
     */
    private val cacheTemp = HashMap<PlatformTemp, List<Int>>()

    /**
     * Returns the first implementation whose id list contains the current environment. For
     * example, with cn envs [1, 2] and os envs [3], env 3 selects the os implementation and env 4
     * yields null.
     */
    private fun findTemp(): PlatformTemp? {
        for (mutableEntry in cacheTemp) {
            val ids = mutableEntry.value
            if (ids.contains(SDKInfo.envInfo.env)) {
                return mutableEntry.key
            }
        }
        return null
    }

    /**
     * Only implementations already loaded by attachBaseContext receive this; with an empty cache
     * it does nothing.
     */
    override fun appOnCreate(app: Application) {
        for (temp in cacheTemp.keys) {
            temp.appOnCreate(app)
        }
    }

    override fun attachBaseContext(context: Context, extra: String?) {
        ComboLog.d("platform attach base context :$extra")

        // Environment ids are grouped by area. Configurations with any other area are logged and
        // dropped, so their ids match no implementation.
        val cnEnvs = arrayListOf<Int>()
        val osEnvs = arrayListOf<Int>()

        for (config in ConfigCenter.configurations()) {
            when (config.area) {
                "cn" -> {
                    cnEnvs.add(config.env)
                }

                "os" -> {
                    osEnvs.add(config.env)
                }

                else -> {
                    ComboLog.e("find unknown area '${config.area}' in runtime config")
                }
            }
        }

        // A runtime config may name a single implementation and the env it serves
        val jarName = ConfigCenter.runtimeConfig().extensionValue("jar_name")
        // A named class serves exactly one env id. A missing or non-numeric "env" falls back to 0:
        // "abc" throws NumberFormatException, which is caught, giving 0. The cn and os lists built
        // above go unused on this path.
        if (null != jarName) {
            val env = ConfigCenter.runtimeConfig().extensionValue("env")
            val envInt = try {
                env?.toInt() ?: 0
            } catch (e: Exception) {
                0
            }

            // The instance is cached only when forName yields non-null, so an unloadable name
            // leaves cacheTemp empty.
            ClassUtils.forName<PlatformTemp>(jarName)?.also {
                cacheTemp[it] = listOf(envInt)
            }
        } else {
            // Each fixed class is cached only if it loads, so a missing class leaves that area's
            // env ids unserved.
            ClassUtils.forName<PlatformTemp>("com.torvinor.forMDK.PluginImpl")?.also { cacheTemp[it] = cnEnvs }
            ClassUtils.forName<PlatformTemp>("com.torvinor.forMDKOS.PluginImpl")?.also { cacheTemp[it] = osEnvs }
        }

        // Implementations are attached before PlatformHandler here, while init below runs
        // PlatformHandler first.
        for (temp in cacheTemp.keys) {
            temp.attachBaseContext(context)
        }
        PlatformHandler.getInstance().attachBaseContext(context)
    }

    override fun init() {
        PlatformHandler.getInstance().init()
        for (temp in cacheTemp.keys) {
            temp.init()
        }
    }

    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {
        ComboLog.i("module call , from module name -> $fromModuleName,func name -> $funcName,params -> $params")
        when (funcName) {
            "set_env" -> {
                // mTemp is resolved again on every "set_env" call. If findTemp returns null, mTemp
                // becomes null and lifecycle callbacks fan out to all cached implementations
                // again. gameResType is copied onto the chosen implementation.
                mTemp = findTemp()?.apply {
                    gameResType = this@PlatformModule.gameResType
                }

                // The handler receives params even when they are empty, but only a non-empty value
                // overwrites the implementation's env.
                PlatformHandler.getInstance().setEnv(params)
                if (!TextUtils.isEmpty(params)) {
                    mTemp?.env = params!!
                }
            }
        }
    }

    /**
     * Answers synchronous queries as strings. Unknown names return "", while the user-data lookups
     * can return null when no user data exists.
     */
    override fun moduleCallReturn(funcName: String, params: String?): String? {
        when (funcName) {
            "get_icon_path" -> {
                return if (TextUtils.isEmpty(params)) {
                    ""
                } else {
                    Icon.getIcon(params!!)
                }
            }

            "get_string" -> {
                return PlatformTools.getString(params ?: "")
            }

            "get_combo_token" -> {
                return SDKData.getInstance().userData?.token
            }

            "get_region" -> {
                return SDKData.getInstance().gameData.serverId
            }

            "get_level" -> {
                return SDKData.getInstance().gameData.roleLevel
            }

            "get_account_type" -> {
                return SDKData.getInstance().userData?.accountType?.toString()
            }

            "get_open_id" -> {
                return SDKData.getInstance().userData?.openId
            }

            "get_role_id" -> {
                return SDKData.getInstance().gameData.roleId
            }

            "has_login_info" -> {
                val data = SDKData.getInstance()

                // Yields "true" only when both serverId and roleId are non-empty. For example,
                // serverId "s1" with roleId "" gives "false".
                return (!(TextUtils.isEmpty(data.gameData.serverId)
                        || TextUtils.isEmpty(data.gameData.roleId))).toString()
            }

            else -> {
                return ""
            }
        }
    }

    override fun invoke(funcName: String, params: String?) {
        ComboLog.i("invoke funcName $funcName params $params")
        PlatformTools.kibanaReport(mapOf("type" to "invoke", "func_name" to funcName, "params" to params))

        var inParams: MutableMap<String, Any?>? = null

        // Params are parsed into a map: a JSON object becomes its key/value map, while any other
        // non-empty text is wrapped as {default_key: text}. For example, "1001" fails JSONObject
        // parsing and becomes {"default_key": "1001"}. Empty params leave inParams null.
        try {
            inParams = FrameworkHandler.instance.getMap(JSONObject(params)).toMutableMap()
        } catch (e: Exception) {
            ComboLog.d("params is not the type of json")
            if (!TextUtils.isEmpty(params)) {
                inParams = HashMap()
                inParams[DEFAULT_KEY] = params!!
            } else {
                ComboLog.d("params is null")
            }
        }

        when (funcName) {
            "login_login" -> {
                FrameworkTracker.log(FrameworkTracker.GAME_CALL_LOGIN)
                PlatformHandler.getInstance().login(mTemp)
            }
            "login_enter_game" -> {
                // The role and the extra data must reach SDKData first, because onEnterGame reads
                // gameData right after.
                ComboDataReportUtils.setRole(params)
                PlatformHandler.getInstance().map2extData(inParams)
                mTemp?.onEnterGame(SDKData.getInstance().gameData)
                PlatformHandler.getInstance().enterGame()
                FrameworkTracker.log(FrameworkTracker.GAME_ENTER_GAME)
            }
            "login_exit_game" -> {
                mTemp?.exitGame()
            }
            "login_create_role" -> {
                PlatformHandler.getInstance().map2extData(inParams)
                mTemp?.onCreateRole(SDKData.getInstance().gameData)
            }
            "login_logout" -> {
                PlatformHandler.getInstance().logout(mTemp)
            }
            "login_pay" -> {
                MDKTracker.tracePay(0, 4)
                PlatformHandler.getInstance().pay(mTemp, inParams)
            }
            "login_level_up" -> {
                PlatformHandler.getInstance().map2extData(inParams)
                mTemp?.onLevelUp(SDKData.getInstance().gameData)
                ComboInternal.noticeInternal()?.levelUp("")
            }
            "login_will_enter_game" -> {
                ComboDataReportUtils.setRole(params)
                PlatformHandler.getInstance().map2extData(inParams)
                FrameworkTracker.log(FrameworkTracker.GAME_ENTER_GAME)

                // Overseas configs let PlatformHandler decide the result. Otherwise, success (code
                // 0) is reported at once and the implementation is told the game was entered.
                if (ConfigCenter.currentConfig().isOversea) {
                    PlatformHandler.getInstance().willEnterGame(mTemp, inParams)
                } else {
                    CallbackManager.getInstance().callWillEnterGameResult(0, "willEnterGame success")
                    mTemp?.onEnterGame(SDKData.getInstance().gameData)
                }
            }
            "login_switch_role" -> {
                // A switchRole-style method on mTemp is tried first. Only when the reflective call
                // reports false does the code log out (skipped when logoutType is 104) and report
                // success. getFuncName is asserted non-null, so a name it cannot map throws.
                if (!ClassUtils.invoke(mTemp, FrameworkHandler.instance.getFuncName(funcName)!!, inParams)) {
                    if (mTemp?.logoutType != 104) {
                        mTemp?.logout()
                    }
                    CallbackManager.getInstance().callSwitchRoleResult(0, "switch role success")
                }
            }
            "login_set_language" -> {
                PlatformHandler.getInstance().setLanguage(mTemp, inParams)
            }

            "login_set_device_id" -> {
                // The device id goes to every cached implementation rather than mTemp, so it takes
                // effect even before "set_env".
                for ((temp) in cacheTemp) {
                    ClassUtils.invoke(temp, FrameworkHandler.instance.getFuncName(funcName)!!, inParams)
                }
            }

            "login_get_price_tier" -> {
                PlatformHandler.getInstance().getPriceTier(params)
            }

            "login_open_customer_service" -> {
                mTemp?.openCustomerService()
            }

            "login_open_forum" -> {
                mTemp?.openForum()
            }

            "login_open_user_center" -> {
                mTemp?.openUserCenter()
            }

            "login_scan_code" -> {
            }

            "login_exit" -> {
                PlatformHandler.getInstance().exit(mTemp)
            }

            "login_logout_without_confirm" -> {
                if (mTemp?.logoutType != 104) {
                    mTemp?.logout()
                }
                CallbackManager.getInstance().callLogoutWithoutConfirm(0, "logout with confirm success")
            }

            "login_get_product_list" -> {
                PlatformHandler.getInstance().getProductList(mTemp, inParams)
            }

            "login_set_server_id" -> {
                // The raw params string, not the parsed map, becomes the server id; empty params
                // are ignored and no notice is sent.
                if (!TextUtils.isEmpty(params)) {
                    SDKData.getInstance().gameData.serverId = params!!
                    ComboInternal.noticeInternal()?.setServerID("")
                }
            }
            else -> {
                // Unlisted names are forwarded by reflection to mTemp. When that reports false,
                // the game gets a -10 "no such method" result through the SDK callback.
                if (!ClassUtils.invoke(mTemp, FrameworkHandler.instance.getFuncName(funcName)!!, inParams)) {
                    SDKConfig.instance.callback(funcName,
                        FrameworkHandler.instance.getResultJson(-10,
                            "no such method $funcName",
                            funcName))
                }
            }
        }
    }

    override fun invokeReturn(funcName: String, params: String?): String? {
        ComboLog.i("invokeReturn funcName $funcName params $params")
        PlatformTools.kibanaReport(mapOf("type" to "invokeReturn", "func_name" to funcName, "params" to params))

        // Every query fails with a -10 result until an implementation is chosen, which is why the
        // branches below can assert mTemp non-null.
        if (null == mTemp) {
            return FrameworkHandler.instance.getResultJson(-10, "没有找到实体接入代码")
        }

        when (funcName) {
            "login_get_account_name" -> {
                return accountName
            }

            "login_get_asterisk_name" -> {
                // The implementation's own method is tried first with an empty map. A null result
                // falls back to masking accountName locally, passing whether the implementation
                // supplied a name.
                val result = ClassUtils.invokeReturn(mTemp, FrameworkHandler.instance.getFuncName(funcName)!!, HashMap<String, Any?>())
                PlatformTools.kibanaReport(mapOf("result" to (result?.toString() ?: null)))
                return if (result != null) {
                    result.toString()
                } else {
                    PlatformTools.getAsteriskName(accountName, hasNickName())
                }
            }

            "login_has_customer_service" -> {
                return mTemp!!.hasCustomerService().toString()
            }


            "login_has_forum" -> {
                return mTemp!!.hasForum().toString()
            }

            "login_has_scan_func" -> {
                // Scanning requires qrEnabled. On channel 1 it is also refused for guests. The
                // guest check compares with `== true`, so a missing or non-Boolean "guest" value
                // counts as not a guest.
                val canScan = SDKData.getInstance().initData.qrEnabled
                if (!canScan) {
                    return false.toString()
                }

                // Guests on channel 1 cannot scan
                if (SDKInfo.channelId == 1) {
                    val guest = SDKData.getInstance().userData?.getDataByKey("guest") == true
                    if (guest) {
                        return false.toString()
                    }
                }
                return true.toString()
            }

            "login_has_user_center" -> {
                return mTemp!!.hasUserCenter().toString()
            }

            else -> {
                // Params are parsed the same way as in invoke. A non-null reflective result is
                // returned via toString, and null becomes a -10 error JSON.
                var map: MutableMap<String, Any?>? = null
                try {
                    map = FrameworkHandler.instance.getMap(JSONObject(params)).toMutableMap()
                } catch (e: Exception) {
                    ComboLog.d("params is not the type of json")
                    if (!TextUtils.isEmpty(params)) {
                        map = HashMap()
                        map[DEFAULT_KEY] = params!!
                    } else {
                        ComboLog.d("params is null")
                    }
                }

                val result = ClassUtils.invokeReturn(mTemp, FrameworkHandler.instance.getFuncName(funcName)!!, map)
                return if (result != null) {
                    result.toString()
                } else {
                    FrameworkHandler.instance.getResultJson(-10, "no such method $funcName")
                }
            }
        }
    }

    override fun onAppBackground() {
        super.onAppBackground()
        PlatformHandler.getInstance().onAppBackground()

        // Overseas configs pause the anti-indulgence manager while in background; onAppForward
        // restarts it.
        if (ConfigCenter.currentConfig().isOversea) {
            AntiIndulgenceManagerV2.getInstance().stop()
        }

        if (mTemp == null) {
            for (temp in cacheTemp.keys) {
                temp.onAppBackground()
            }
        } else {
            mTemp?.onAppBackground()
        }
    }

    override fun onAppForward() {
        super.onAppForward()
        PlatformHandler.getInstance().onAppForward()

        if (ConfigCenter.currentConfig().isOversea) {
            AntiIndulgenceManagerV2.getInstance().restart()
        }

        if (mTemp == null) {
            for (temp in cacheTemp.keys) {
                temp.onAppForward()
            }
        } else {
            mTemp?.onAppForward()
        }
    }

    override fun setDevParams(params: String) {
    }

    /**
     * Read fresh from SDKInfo on each access, and copied onto the implementation only when
     * "set_env" runs.
     */
    val gameResType: String
        get() = SDKInfo.targetGame()

    /**
     * Uses the implementation's account name, then the user's openId, then "". It asserts mTemp
     * non-null, so callers must check it first, as invokeReturn does.
     */
    private val accountName: String
        get() {
            val name = mTemp!!.accountName
            return if (TextUtils.isEmpty(name)) {
                SDKData.getInstance().userData?.openId ?: ""
            } else {
                name!!
            }
        }

    /**
     * True when the implementation reports a non-empty account name, meaning accountName did not
     * fall back to openId.
     */
    private fun hasNickName(): Boolean {
        return !TextUtils.isEmpty(mTemp!!.accountName)
    }

    /**
     * Matches exact strings only: "1" and "3" count as dev, so "01" does not.
     */
    private fun isDev(env: String): Boolean {
        return env == "1" || env == "3"
    }

    /**
     * "3" satisfies both isDev and isOs.
     */
    private fun isOs(env: String): Boolean {
        return env == "2" || env == "3"
    }

    /**
     * Like every callback below, this goes only to mTemp once it is set, and to each cached
     * implementation before that.
     */
    override fun onNewIntent(intent: Intent?) {
        if (mTemp == null) {
            for ((temp) in cacheTemp) {
                temp.onNewIntent(intent)
            }
        } else {
            mTemp?.onNewIntent(intent)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        if (mTemp == null) {
            for ((temp) in cacheTemp) {
                temp.onConfigurationChanged(newConfig)
            }
        } else {
            mTemp?.onConfigurationChanged(newConfig)
        }
    }

    /**
     * Before "set_env", every implementation sees the same request code and result, whichever one
     * started the request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (mTemp == null) {
            for ((temp) in cacheTemp) {
                temp.onActivityResult(requestCode, resultCode, data)
            }
        } else {
            mTemp?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onStart() {
        if (mTemp == null) {
            for ((temp) in cacheTemp) {
                temp.onStart()
            }
        } else {
            mTemp?.onStart()
        }
    }

    override fun onStop() {
        if (mTemp == null) {
            for ((temp) in cacheTemp) {
                temp.onStop()
            }
        } else {
            mTemp?.onStop()
        }
    }

    override fun onPause() {
        if (mTemp == null) {
            for ((temp) in cacheTemp) {
                temp.onPause()
            }
        } else {
            mTemp?.onPause()
        }
    }

    override fun onDestroy() {
        if (mTemp == null) {
            for ((temp) in cacheTemp) {
                temp.onDestroy()
            }
        } else {
            mTemp?.onDestroy()
        }
    }

    override fun onBackPressed() {
        if (mTemp == null) {
            for ((temp) in cacheTemp) {
                temp.onBackPressed()
            }
        } else {
            mTemp?.onBackPressed()
        }
    }

    override fun onRestart() {
        if (mTemp == null) {
            for ((temp) in cacheTemp) {
                temp.onRestart()
            }
        } else {
            mTemp?.onRestart()
        }
    }

    override fun onResume() {
        if (mTemp == null) {
            for ((temp) in cacheTemp) {
                temp.onResume()
            }
        } else {
            mTemp?.onResume()
        }
    }

    /**
     * The same Bundle is passed to each implementation in turn, so keys written by one are visible
     * to the next.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        if (mTemp == null) {
            for ((temp) in cacheTemp) {
                temp.onSaveInstanceState(outState)
            }
        } else {
            mTemp?.onSaveInstanceState(outState)
        }
    }

    /**
     * The permission and result arrays are passed through unchanged, including when they are null.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        if (mTemp == null) {
            for ((temp) in cacheTemp) {
                temp.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        } else {
            mTemp?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
