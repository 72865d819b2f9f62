/*
 * Holds the SDK-wide game Activity and the host's ComboCallback in one shared instance, which
 * SDKConfigHolder creates and the companion's instance returns. init fills both fields; until init
 * or the setter runs, reading activity throws. callback(funcName, result) passes the result to the
 * stored ComboCallback and then reports the event. Each property accessor and method first asks
 * runtimeDirector whether its index is redirected, and if so returns or hands off through
 * invocationDispatch instead of touching the fields.
 */
package com.torvinor.framework.base

import android.app.Activity
import com.torvinor.framework.ComboCallback
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.utils.ComboDataReportUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

/**
 * 基本配置
 */
class SDKConfig private constructor() {

    /**
     * Backed by activityStore, which starts null, so a read before init or an assignment throws
     * UninitializedPropertyAccessException, the same failure a lateinit property gives.
     */
    @Deprecated("不要使用和游戏Activity相关的内容了，和activity无关的context考虑用ComboApplication.getContext")
    var activity: Activity
        get(){
            val director = runtimeDirector
            if(director != null && director.isRedirect(0)){
                return director.invocationDispatch(0, this, EmptyArgs.EMPTY) as Activity
            }
            return activityStore ?: throw UninitializedPropertyAccessException("lateinit property activity has not been initialized")
        }
        set(value){
            val director = runtimeDirector
            if(director != null && director.isRedirect(1)){
                director.invocationDispatch(1, this, arrayOf<Any?>(value))
                return
            }
            activityStore = value
        }
    /**
     * Defaults to null, so a callback made before init reaches no host.
     */
    var callback: ComboCallback? = null
        get(){
            val director = runtimeDirector
            if(director != null && director.isRedirect(2)){
                return director.invocationDispatch(2, this, EmptyArgs.EMPTY) as ComboCallback?
            }
            return field
        }

    set(value){
        val director = runtimeDirector
        if(director != null && director.isRedirect(3)){
            director.invocationDispatch(3, this, arrayOf<Any?>(value))
            return
        }
        field = value
    }
    fun callback(funcName: String, result: String) {
        val director = runtimeDirector
        if(director != null && director.isRedirect(5)){
                director.invocationDispatch(5, this, arrayOf<Any?>(funcName, result))
                return
            }
        // With no callback set the host is not notified, but the report on the next line still
        // runs.
        callback?.onResult(funcName, result)
        // The third report argument is always an empty string here.
        ComboDataReportUtils.report("callback", funcName, "", result)
    }

    private var activityStore: Activity? = null
    /**
     * Has its own runtimeDirector, separate from the companion's, so holder and instance are
     * redirected independently.
     */
    object SDKConfigHolder{
        @JvmField
        var  runtimeDirector: RuntimeDirector? = null
        /**
         * Built eagerly, once, when the holder object is first initialized.
         */
        private val holderInstance: SDKConfig =  SDKConfig()
        val holder: SDKConfig
            get() {
                val director = runtimeDirector
                if(director != null && director.isRedirect(0)){
                        return director.invocationDispatch(0, this, EmptyArgs.EMPTY) as SDKConfig
                    }
                return holderInstance
            }
    }

    companion object {
        //平台名
        const val PLAT = "Android"
        //小写的平台名
        const val PLAT_LOWER = "android"
        const val BASE_PRE_NAME = "combo_sdk_"
        const val CHANNEL_CONFIG_PATH = "channel_config_v1.5.json"

        val instance: SDKConfig
            get() {
                val director = runtimeDirector
                if(director != null && director.isRedirect(0)){
                        return director.invocationDispatch(0, this, EmptyArgs.EMPTY) as SDKConfig
                    }
                return sdkInstance
            }
        /**
         * Reads holder once, when the companion is initialized. A later redirect of holder does
         * not change what instance returns unless instance itself is redirected.
         */
        private val sdkInstance: SDKConfig = SDKConfigHolder.holder
        @JvmField
        var  runtimeDirector: RuntimeDirector? = null
    }

    fun init(activity: Activity, comboCallback: ComboCallback) {
        val director = runtimeDirector
        if(director != null && director.isRedirect(4)){
                director.invocationDispatch(4, this, arrayOf<Any?>(activity, comboCallback))
                return
            }
        // Written straight to the backing field, so the activity setter's redirect check at index
        // 1 does not apply here.
        this.activityStore = activity
        // The same activity is also handed to ComboApplication as the game activity.
        ComboApplication.setGameActivity(activity)
        // Goes through the callback setter, so a redirect at index 3 can intercept the assignment.
        this.callback = comboCallback

    }
}
