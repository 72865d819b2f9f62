/*
 * Shared module that applies init settings and fans calls out to the other modules. The
 * environment is passed to ConfigCenter and H, then sent on to the "info" dispatcher only.
 * Language, device id, volume and unknown names go to every dispatcher except this module's own.
 * Its Dispatcher maps incoming names back onto these methods, so a setting can arrive directly or
 * by name. Game steps also reach lifecycle modules before the broadcast.
 */
package com.torvinor.framework

import android.app.Application
import android.text.TextUtils
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.annotations.ComboDispatcher
import com.landaren.combo.base.annotations.ComboModule
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IGameLifecycle
import com.landaren.combo.interf.IInitDispatchModule
import com.torvinor.support.base.H
import org.json.JSONObject

/**
 * The "all" module: what every module shares. The environment goes to the settings and then to
 * the info module, which applies it to the SDK; language, device id, volume and the game's steps
 * go to every module's dispatcher.
 */
@ComboModule(moduleName = "all", dispatchPath = "all")
object DispatchModule : IInitDispatchModule {

    /**
     * Empty: the environment and language are applied through the ForInit methods and the
     * Dispatcher instead.
     */
    override fun init(app: Application) {
    }

    override fun setEnvironment(v: Int) {
    }

    override fun setLanguage(language: String) {
    }

    override fun setEnvironmentForInit(environment: String?) {
        // A null environment returns before any setting changes.
        val env = environment ?: return
        // ConfigCenter gets the parsed int, while H and the info module get the original string.
        ConfigCenter.setEnv(env.toIntSafely())
        H.setEnv(env)
        // The callback id -1 is used for every forward in this module. A dispatcher such as the
        // launch one only replies to ids of 0 or more. If "info" is not in the map, ?. skips the
        // call without error.
        ModulesManager.dispatchers()["info"]?.invoke(IInitDispatchModule.InvokeName.SET_ENV, env, -1)
    }

    override fun setEnvironmentAndGameBizForInit(environment: Int, gameBiz: String) {
        ConfigCenter.setEnv(environment, gameBiz)
        H.setEnv(environment.toString())
        // env travels as a string inside the JSON. For example, environment 2 and gameBiz "g" give
        // {"env":"2","game_biz":"g"}.
        val params = JSONObject().put("env", environment.toString()).put("game_biz", gameBiz).toString()
        ModulesManager.dispatchers()["info"]?.invoke(IInitDispatchModule.InvokeName.SET_ENV_AND_GAMEBIZ, params, -1)
    }

    /** The mainland settings always use "zh-cn"; oversea ones fall back to "en". */
    override fun setLanguageForInit(language: String?) {
        // An empty string counts as missing too: "" on an oversea config becomes "en". Because
        // isEmpty already ruled out null, the !! below cannot throw.
        val lang = when {
            !ConfigCenter.currentConfig().isOversea -> "zh-cn"
            TextUtils.isEmpty(language) -> "en"
            else -> language!!
        }
        broadcast(IInitDispatchModule.InvokeName.SET_LANGUAGE, lang)
    }

    override fun setDeviceId(deviceId: String?) {
        broadcast(IInitDispatchModule.InvokeName.SET_DEVICE_ID, deviceId)
    }

    override fun setVolume(sound: String?) {
        // The notice part, when ComboInternal has one, gets the volume before the other modules
        // do.
        ComboInternal.noticeInternal()?.setVolume(sound)
        broadcast(IInitDispatchModule.InvokeName.SET_VOLUME, sound)
    }

    /**
     * Skips the "all" entry. Otherwise a broadcast would come back into this module's Dispatcher,
     * whose else branch would broadcast it again without end.
     */
    private fun broadcast(functionName: String, params: String?) {
        ModulesManager.dispatchers().forEach { (path, dispatcher) ->
            if (path != "all") dispatcher.invoke(functionName, params, -1)
        }
    }

    @ComboDispatcher(moduleName = "all", dispatchPath = "all")
    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, callbackId: Int) {
            when (functionName) {
                IInitDispatchModule.InvokeName.SET_ENV -> setEnvironmentForInit(params)
                IInitDispatchModule.InvokeName.SET_ENV_AND_GAMEBIZ -> {
                    // Null params become "", which JSONObject rejects. Malformed or missing JSON
                    // drops the call without any reply.
                    val json = try {
                        JSONObject(params ?: "")
                    } catch (e: Exception) {
                        return
                    }
                    // A missing key becomes "" through optString before toIntSafely runs.
                    setEnvironmentAndGameBizForInit(json.optString("env").toIntSafely(), json.optString("game_biz"))
                }
                IInitDispatchModule.InvokeName.SET_LANGUAGE -> setLanguageForInit(params)
                IInitDispatchModule.InvokeName.SET_DEVICE_ID -> setDeviceId(params)
                IInitDispatchModule.InvokeName.SET_VOLUME -> setVolume(params)
                else -> {
                    // Any other name is treated as a game step. Lifecycle modules hear it first,
                    // then every other dispatcher gets it unchanged.
                    gameLifecycle(functionName, params)
                    broadcast(functionName, params)
                }
            }
        }

        /** game_init and enter_game also reach the modules that follow the game's lifecycle. */
        private fun gameLifecycle(functionName: String, params: String?) {
            // Only modules implementing IGameLifecycle take part. Names other than game_init and
            // enter_game match no branch here and do nothing.
            val modules = ModulesManager.comboModules().filterIsInstance<IGameLifecycle>()
            when (functionName) {
                "game_init" -> modules.forEach { it.onGameInitSuccess() }
                "enter_game" -> {
                    // Bad or missing params still reach the modules, but the role and server ids
                    // become empty strings.
                    val json = try {
                        JSONObject(params ?: "")
                    } catch (e: Exception) {
                        JSONObject()
                    }
                    modules.forEach { it.onGameEnter(json.optString("role_id"), json.optString("server_id")) }
                }
            }
        }

        /**
         * No name returns a value from this module. Every call gets the -10 "no such method" JSON,
         * which carries this class's name.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${Dispatcher::class.java.name}\"}"
        }
    }
}
