/*
 * Exposes webview control and game lifecycle hooks as one module. The calls load, show and close
 * act on a webview picked by name, setWebViewVolume forwards to WebViewVolume, and entering the
 * game notifies PreloadManager. Each public method first checks runtimeDirector, and when it
 * reports a redirect for that method's index, it passes the call to invocationDispatch instead of
 * running its own body. Object initialisation registers an activity observer, and init waits for
 * the production config to be ready before it sets up the tracker. The nested Dispatcher answers
 * calls made by function name and reports every name as unknown with code -10.
 */
package com.landaRen.sdk

import android.app.Activity
import android.app.Application

import com.torvinor.support.basewebview.WebViewVolume
import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaRen.sdk.webview.module.preload.PreloadManager
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.annotations.ComboDispatcher
import com.landaren.combo.base.annotations.ComboModule
import com.landaren.combo.config.ComboProdConfig
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.interf.IGameLifecycle
import com.landaren.combo.interf.IWebViewModuleInternal
import com.torvinor.support.basewebview.track.WebViewTracker
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import org.json.JSONObject

import com.landaren.hotfix.runtime.patch.EmptyArgs

@ComboModule(dispatchPath = "web", moduleName = "webview")
object WebViewModule : IWebViewModuleInternal, IGameLifecycle {

    /**
     * Null unless assigned from outside, in which case every method runs its own body. Each method
     * passes its own index to isRedirect: this object uses 0 to 10, each once. On true, the call
     * and its arguments go to invocationDispatch, and methods that return after it skip their
     * body.
     */
    @JvmField
    var runtimeDirector: RuntimeDirector? = null

    /**
     * Runs once, on first access to the object, so the observer is registered before any method
     * here executes.
     */
    init {
        // 注册activity生命周期监听
        LifecycleManager.registerActivityObserver(WebViewActivityObserver)
    }


    override fun close(name: String) {
        runtimeDirector?.let { runtime ->
            if (runtime.isRedirect(3)) {
                runtime.invocationDispatch(3, this, arrayOf(name))
                return
            }
        }
        MiHoYoWebview.close(name)
    }

    override fun init(context: Application) {
        runtimeDirector?.let { runtime ->
            if (runtime.isRedirect(4)) {
                runtime.invocationDispatch(4, this, arrayOf(context))
                return
            }
        }
        ConfigCenter.prodConfig().registerConfigReadyCallback(object :
            ComboProdConfig.IConfigReadyCallback {
            override fun whenReady(config: Map<String, Any>) {
                // 初始化Tracker
                WebViewTracker.init()

                // Unregistering from inside whenReady limits tracker initialisation to one run per
                // registration; whenFail does nothing and leaves the callback registered.
                ConfigCenter.prodConfig()
                    .unregisterConfigReadyCallback(this)
            }

            override fun whenFail(config: Map<String, Any>) {

            }
        })
    }


    // region IWebViewModuleInternal


    /**
     * 加载webview
     * @param activity [Activity] 上下文
     *
     * @param url [String] 展示的url地址
     *
     * @param name [String] webview的唯一id
     *
     * @param userAgent [String] user-agent，为空时不设置
     *
     * @param callback 注册里回调函数，用于webview事件返回
     */
    override fun load(
        activity: Activity,
        url: String,
        name: String,
        userAgent: String,
        callback: ((String) -> Unit)?
    ) {
        runtimeDirector?.let { runtime ->
            if (runtime.isRedirect(1)) {
                runtime.invocationDispatch(1, this, arrayOf(activity, url, name, userAgent, callback))
                return
            }
        }
        // The webview for name is initialised with the activity and given its listener, and the
        // optional user agent is applied, all before the url is loaded.
        MiHoYoWebview.init(activity, name)
        MiHoYoWebview.setUniWebViewListener(name, callback)
        // An empty userAgent skips this call, so an empty string never reaches setUserAgentCloud.
        if (userAgent.isNotEmpty()) {
            MiHoYoWebview.setUserAgentCloud(name, userAgent)
        }
        MiHoYoWebview.load(name, url)
    }

    override fun show(name: String) {
        runtimeDirector?.let { runtime ->
            if (runtime.isRedirect(2)) {
                runtime.invocationDispatch(2, this, arrayOf(name))
                return
            }
        }
        MiHoYoWebview.show(name)
    }
    // endregion


    override fun setWebViewVolume(volume: Int) {
        runtimeDirector?.let { runtime ->
            if (runtime.isRedirect(0)) {
                runtime.invocationDispatch(0, this, arrayOf(volume))
                return
            }
        }
        // No range check is done here; the value is forwarded unchanged.
        WebViewVolume.setWebViewVolume(volume)
    }

    /**
     * The body is empty, so a non-redirected call ignores the environment value.
     */
    override fun setEnvironment(environment: Int) {
        runtimeDirector?.let { runtime ->
            if (runtime.isRedirect(5)) {
                runtime.invocationDispatch(5, this, arrayOf(environment))
            }
        }
    }

    // region IGameLifecycle
    override fun onGameInitStart() {
        runtimeDirector?.let { runtime ->
            if (runtime.isRedirect(8)) {
                runtime.invocationDispatch(8, this, EmptyArgs.EMPTY)
            }
        }
    }

    override fun onGameInitSuccess() {
        runtimeDirector?.let { runtime ->
            if (runtime.isRedirect(9)) {
                runtime.invocationDispatch(9, this, EmptyArgs.EMPTY)
            }
        }
    }

    override fun onGameEnter(userId: String, region: String) {
        runtimeDirector?.let { runtime ->
            if (runtime.isRedirect(7)) {
                runtime.invocationDispatch(7, this, arrayOf(userId, region))
                return
            }
        }
        // Of the lifecycle hooks here, only this one does work without a redirect; userId and
        // region reach only invocationDispatch.
        PreloadManager.notifyEnterGame()
    }

    override fun setLanguage(lang: String) {
        runtimeDirector?.let { runtime ->
            if (runtime.isRedirect(6)) {
                runtime.invocationDispatch(6, this, arrayOf(lang))
                return
            }
        }
    }

    override fun onGameExit() {
        runtimeDirector?.let { runtime ->
            if (runtime.isRedirect(10)) {
                runtime.invocationDispatch(10, this, EmptyArgs.EMPTY)
            }
        }
    }
    // endregion

    @ComboDispatcher(dispatchPath = "web", moduleName = "webview")
    object Dispatcher : IComboDispatcher {

        /**
         * Separate from the module's runtimeDirector; its indices 0 and 1 belong to invoke and
         * invokeReturn only.
         */
        @JvmField
        var runtimeDirector: RuntimeDirector? = null

        override fun invoke(functionName: String, params: String?, callbackId: Int) {
            runtimeDirector?.let { runtime ->
                if (runtime.isRedirect(0)) {
                    runtime.invocationDispatch(0, this, arrayOf(functionName, params, callbackId))
                    return
                }
            }
            // A null params becomes an empty string, which JSONObject rejects, so null or
            // malformed input ends up as an empty JSONObject instead of an exception.
            val param = params ?: ""
            val jason = try {
                JSONObject(param)
            } catch (e: Exception) {
                JSONObject()
            }
            // The when has only an else branch, so every functionName is treated as unknown.
            when (functionName) {
                else -> {
                    // A negative callbackId means no reply: invoke("x", null, -1) does nothing,
                    // while callbackId 3 gets callback(-10, "no such method: x found in combo.").
                    if (callbackId >= 0) {
                        DefaultInvokeCallback(
                            callbackId,
                            ""
                        ).callback(
                            -10,
                            "no such method: $functionName found in combo."
                        )
                    }
                }
            }
        }

        override fun invokeReturn(functionName: String, params: String?): String {
            runtimeDirector?.let { runtime ->
                if (runtime.isRedirect(1)) {
                    // The dispatched result is cast to String, so a null or non-String result
                    // makes the cast throw.
                    return runtime.invocationDispatch(1, this, arrayOf(functionName, params)) as String
                }
            }
            val param = params ?: ""
            val jason = try {
                JSONObject(param)
            } catch (e: Exception) {
                JSONObject()
            }
            // For functionName "foo" this returns {"ret":"-10","msg":"no such method: foo found in
            // com.landaRen.sdk.WebViewModule$Dispatcher"}, which uses the JVM name of this nested
            // object; ret is a string, not a number.
            return when (functionName) {
                else -> {
                    "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${Dispatcher::class.java.name}\"}"
                }
            }
        }
    }
}
