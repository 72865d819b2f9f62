package com.torvinor.framework

import android.app.Application
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.annotations.ComboDispatcher
import com.landaren.combo.base.annotations.ComboModule
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IGameLifecycle
import com.landaren.combo.interf.IInitDispatchModule
import com.torvinor.framework.module.info.InfoModule
import org.json.JSONObject

/**
 * The "all" module: the settings every module shares (environment, game biz, language, device
 * id, volume) and the game's lifecycle, handed on to each module.
 */
@ComboModule(moduleName = "all", dispatchPath = "all")
object DispatchModule : IInitDispatchModule {

    override fun init(app: Application) {
    }

    override fun setEnvironment(v: Int) {
    }

    override fun setLanguage(language: String) {
    }

    override fun setEnvironmentForInit(environment: String?) {
        InfoModule.setEnvInfo(environment)
    }

    override fun setEnvironmentAndGameBizForInit(environment: Int, gameBiz: String) {
        InfoModule.setEnvAndBizInfo(environment, gameBiz)
    }

    override fun setLanguageForInit(language: String?) {
        InfoModule.updateLanguage(language)
        val lang = language ?: return
        ModulesManager.comboModules().forEach { it.setLanguage(lang) }
    }

    override fun setDeviceId(deviceId: String?) {
        InfoModule.setDeviceId(deviceId)
    }

    override fun setVolume(sound: String?) {
        ComboInternal.noticeInternal()?.setVolume(sound)
    }

    @ComboDispatcher(moduleName = "all", dispatchPath = "all")
    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, callbackId: Int) {
            when (functionName) {
                IInitDispatchModule.InvokeName.SET_ENV -> setEnvironmentForInit(params)
                IInitDispatchModule.InvokeName.SET_ENV_AND_GAMEBIZ -> {
                    val json = JSONObject(params ?: "{}")
                    setEnvironmentAndGameBizForInit(json.optString("env").toIntSafely(), json.optString("game_biz"))
                }
                IInitDispatchModule.InvokeName.SET_LANGUAGE -> setLanguageForInit(params)
                IInitDispatchModule.InvokeName.SET_DEVICE_ID -> setDeviceId(params)
                IInitDispatchModule.InvokeName.SET_VOLUME -> setVolume(params)
                else -> {
                    lifecycleEvent(functionName, params)
                    ModulesManager.dispatchers().forEach { (path, dispatcher) ->
                        if (dispatcher !== this) dispatcher.invoke(functionName, params, -1)
                    }
                }
            }
        }

        private fun lifecycleEvent(functionName: String, params: String?) {
            val modules = ModulesManager.comboModules().filterIsInstance<IGameLifecycle>()
            when (functionName) {
                "game_init" -> modules.forEach { it.onGameInitSuccess() }
                "enter_game" -> {
                    val json = JSONObject(params ?: "{}")
                    modules.forEach { it.onGameEnter(json.optString("role_id"), json.optString("server_id")) }
                }
                "exit_game" -> modules.forEach { it.onGameExit() }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${Dispatcher::class.java.name}\"}"
        }
    }
}
