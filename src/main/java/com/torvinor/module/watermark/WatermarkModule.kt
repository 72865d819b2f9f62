/*
 * Exposes the watermark feature as a combo module: every implemented interface method forwards
 * straight to WatermarkHandler, which holds the actual watermark logic and state. Calls that
 * arrive by name through the nested Dispatcher go to the same forwarding methods, so both entry
 * points end in WatermarkHandler. An activity observer registered when the object is first
 * initialized tells WatermarkHandler when an activity reports ON_DESTROY.
 */
package com.torvinor.module.watermark

import android.app.Activity
import android.app.Application
import android.view.Window
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.annotations.ComboDispatcher
import com.landaren.combo.base.annotations.ComboInvoke
import com.landaren.combo.base.annotations.ComboModule
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.interf.IWaterMarkModule
import com.landaren.combo.interf.IWaterMarkModuleInternal
import org.json.JSONObject
import java.util.Observable
import java.util.Observer

@ComboModule(dispatchPath = "watermark", moduleName = "watermark")
internal object WatermarkModule : IWaterMarkModuleInternal {

    init {
        // Registered once, on first access to the object; the observer fires for every activity
        // status change, and only ON_DESTROY is acted on.
        LifecycleManager.registerActivityObserver(object : Observer {
            override fun update(observable: Observable?, arg: Any?) {
                if (arg == ActivityStatus.ON_DESTROY) {
                    WatermarkHandler.gameActivityDestroy()
                }
            }
        })
    }

    /**
     * The funcName must match the string the Dispatcher below switches on, or named calls will not
     * reach this method.
     */
    @ComboInvoke(funcName = "set_config")
    override fun callerSetConfig(params: String?) {
        WatermarkHandler.callerSetConfig(params)
    }

    @ComboInvoke(funcName = "set_enable")
    override fun callerSetEnable(enable: String?) {
        WatermarkHandler.callerSetEnable(enable)
    }

    override fun coverWaterMark(window: Window) {
        WatermarkHandler.coverWaterMark(window)
    }


    override fun onGameEnter(userId: String, region: String) {
        WatermarkHandler.onGameEnter(userId, region)
    }

    override fun onGameInitSuccess() {
        WatermarkHandler.onGameInit()
    }

    override fun removeWaterMark(window: Window) {
        WatermarkHandler.removeWaterMark(window)
    }


    override fun requestWatermarkWithSpecialRation(
        width: Int,
        height: Int,
        lucencyRatio: Int,
        callback: IWaterMarkModule.WatermarkBitmapCallBack
    ) {
        WatermarkHandler.requestWatermarkWithSpecialRatio(width, height, lucencyRatio, callback)
    }


    override fun setGameActivity(activity: Activity) {
        WatermarkHandler.zennoRioSetActivity(activity)
    }

    override fun init(context: Application) {

    }

    override fun onGameExit() {

    }

    override fun onGameInitStart() {

    }

    override fun setEnvironment(env: Int) {
    }

    override fun setLanguage(lang: String) {
    }

    @ComboDispatcher(dispatchPath = "watermark", moduleName = "watermark")
    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, callbackID: Int) {
            // A null params string is forwarded as an empty string, so the handler methods never
            // receive null from this path.
            val realParam = params ?: ""
            try {
                JSONObject(realParam)
            } catch (e: Exception) {
                JSONObject()
            }
            when (functionName) {
                "set_config" -> callerSetConfig(realParam)
                "set_enable" -> callerSetEnable(realParam)
                else -> if (callbackID >= 0) {
                    DefaultInvokeCallback(
                        callbackID,
                        ""
                    ).callback(-10, "no such method: $functionName found in combo.")
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            val realParam = params ?: ""
            try {
                JSONObject(realParam)
            } catch (e: Exception) {
                JSONObject()
            }
            // Returns the -10 error JSON for every function name, because no function is handled
            // through the returning path; ret is a JSON string, not a number.
            return """{"ret":"-10","msg":"no such method: $functionName found in ${Dispatcher.javaClass.name}"}"""
        }

    }

}
