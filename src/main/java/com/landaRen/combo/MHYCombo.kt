/*
 * Acts as a single entry point for the SDK's feature modules. It pulls each module from
 * ComboInternal or ModulesManager and, while global auto test is on, hands back an
 * AutoTestInvocationHandler proxy in its place. The auto-test flag is read on every call and not
 * cached. setGlobalAutoTest therefore changes what later getters return, but references taken
 * earlier keep their old form. Most entry points first give m__m a chance to take the call through
 * isRedirect and invocationDispatch, each with its own fixed index. init writes environment, game
 * biz and language into the init-dispatch module. The cookie-token calls report through a plain
 * string callback.
 */
package com.landaren.combo

import android.text.TextUtils
import com.landaren.combo.base.ICallbackInterceptor
import com.landaren.combo.base.IInvokeInterceptor
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IAttributionModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IDownloadModule
import com.landaren.combo.interf.IInfoModule
import com.landaren.combo.interf.IInitDispatchModule
import com.landaren.combo.interf.INoticeModule
import com.landaren.combo.interf.IShareModule
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.interf.IWaterMarkModule
import com.landaren.combo.interf.IWebViewModule
import com.landaren.combo.interf.ILaunchModuleInternal
import com.landaren.combo.interf.IVoxModuleInternal
import com.landaren.platform.account.sdk.bean.Account
import com.landaren.platform.account.sdk.callback.IExchangeTokenCallback
import com.landaRen.sdk.platform.MDKInternal
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object MHYCombo {

    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * Index 0 for the redirect check. Under global auto test, initDispatchModule returns the
     * proxy, so these setters return defaults and never reach the real module.
     */
    fun init(environment: Int, gameBiz: String, lang: String) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, arrayOf<Any?>(environment, gameBiz, lang))
            return
        }
        val module = initDispatchModule()
        // An empty gameBiz selects the environment-only setter, which takes the environment as
        // text. For example, 2 becomes "2".
        if (TextUtils.isEmpty(gameBiz)) {
            module.setEnvironmentForInit(environment.toString())
        } else {
            module.setEnvironmentAndGameBizForInit(environment, gameBiz)
        }

        module.setLanguageForInit(lang)
    }

    /**
     * As init, then ext: "userAgreementWebLanguage" sets the language of the agreement pages,
     * which may differ from the SDK language.
     */
    fun init(environment: Int, gameBiz: String, lang: String, ext: Map<String, String>) {
        // The base init's redirect check still applies here, but this overload has none of its
        // own.
        init(environment, gameBiz, lang)
        // uaModule can return null, and then the language is skipped. Under auto test, the proxy
        // swallows setLanguage.
        ext["userAgreementWebLanguage"]?.let { uaModule()?.setLanguage(it) }
    }

    fun accountModule(): IChannelModule? {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            return runtimeDirector.invocationDispatch(2, this, arrayOf<Any?>()) as IChannelModule?
        }
        // ComboInternal hands back a non-null module here, so it is wrapped with no null check. A
        // launch module that is null counts as auto test off.
        return ComboInternal.accountChannelInternal().let {
            if (ComboInternal.launchInternal()?.isGlobalAutoTest() == true) {
                AutoTestInvocationHandler(it).getProxyInstance() as IChannelModule
            } else {
                it
            }
        }
    }

    fun uaModule(): IUAModule? {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            return runtimeDirector.invocationDispatch(3, this, arrayOf<Any?>()) as IUAModule?
        }
        // Null stays null in both branches. Only a present module is wrapped.
        val module = ComboInternal.uaInternal()
        return if (ComboInternal.launchInternal()?.isGlobalAutoTest() == true) {
            module?.let { AutoTestInvocationHandler(it).getProxyInstance() as IUAModule }
        } else {
            module
        }
    }

    fun downloadModule(): IDownloadModule? {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            return runtimeDirector.invocationDispatch(4, this, arrayOf<Any?>()) as IDownloadModule?
        }
        // Loaded by name rather than from ComboInternal. The plain cast throws if the loaded
        // object is some other type.
        val module = ModulesManager.loadModule("download") as IDownloadModule?
        return if (ComboInternal.launchInternal()?.isGlobalAutoTest() == true) {
            module?.let { AutoTestInvocationHandler(it).getProxyInstance() as IDownloadModule }
        } else {
            module
        }
    }

    fun noticeModule(): INoticeModule? {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            return runtimeDirector.invocationDispatch(5, this, arrayOf<Any?>()) as INoticeModule?
        }
        val module = ComboInternal.noticeInternal()
        return if (ComboInternal.launchInternal()?.isGlobalAutoTest() == true) {
            module?.let { AutoTestInvocationHandler(it).getProxyInstance() as INoticeModule }
        } else {
            module
        }
    }

    fun shareModule(): IShareModule? {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            return runtimeDirector.invocationDispatch(6, this, arrayOf<Any?>()) as IShareModule?
        }
        val module = ComboInternal.shareInternal()
        return if (ComboInternal.launchInternal()?.isGlobalAutoTest() == true) {
            module?.let { AutoTestInvocationHandler(it).getProxyInstance() as IShareModule }
        } else {
            module
        }
    }

    fun watermarkModule(): IWaterMarkModule? {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            return runtimeDirector.invocationDispatch(7, this, arrayOf<Any?>()) as IWaterMarkModule?
        }
        val module = ComboInternal.waterMarkModuleInternal()
        return if (ComboInternal.launchInternal()?.isGlobalAutoTest() == true) {
            module?.let { AutoTestInvocationHandler(it).getProxyInstance() as IWaterMarkModule }
        } else {
            module
        }
    }

    fun webViewModule(): IWebViewModule? {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            return runtimeDirector.invocationDispatch(8, this, arrayOf<Any?>()) as IWebViewModule?
        }
        val module = ComboInternal.webViewInternal()
        return if (ComboInternal.launchInternal()?.isGlobalAutoTest() == true) {
            module?.let { AutoTestInvocationHandler(it).getProxyInstance() as IWebViewModule }
        } else {
            module
        }
    }

    /**
     * Like accountModule, the info module is wrapped without a null check.
     */
    fun info(): IInfoModule? {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
            return runtimeDirector.invocationDispatch(9, this, arrayOf<Any?>()) as IInfoModule?
        }
        return ComboInternal.info().let {
            if (ComboInternal.launchInternal()?.isGlobalAutoTest() == true) {
                AutoTestInvocationHandler(it).getProxyInstance() as IInfoModule
            } else {
                it
            }
        }
    }

    fun attributionModule(): IAttributionModule? {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
            return runtimeDirector.invocationDispatch(10, this, arrayOf<Any?>()) as IAttributionModule?
        }
        val module = ComboInternal.attributionInternal()
        return if (ComboInternal.launchInternal()?.isGlobalAutoTest() == true) {
            module?.let { AutoTestInvocationHandler(it).getProxyInstance() as IAttributionModule }
        } else {
            module
        }
    }

    /**
     * The return type is non-null, so callers such as init use the result directly.
     */
    fun initDispatchModule(): IInitDispatchModule {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(11)) {
            return runtimeDirector.invocationDispatch(11, this, arrayOf<Any?>()) as IInitDispatchModule
        }
        return ComboInternal.initDispatchModule().let {
            if (ComboInternal.launchInternal()?.isGlobalAutoTest() == true) {
                AutoTestInvocationHandler(it).getProxyInstance() as IInitDispatchModule
            } else {
                it
            }
        }
    }

    /**
     * The interceptor is passed straight to ComboInternal. This object keeps no list of its own.
     */
    fun registerInvokeInterceptor(interceptor: IInvokeInterceptor) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(12)) {
            runtimeDirector.invocationDispatch(12, this, arrayOf<Any?>(interceptor))
            return
        }
        ComboInternal.registerInvokeInterceptor(interceptor)
    }

    fun registerCallbackInterceptor(interceptor: ICallbackInterceptor) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(13)) {
            runtimeDirector.invocationDispatch(13, this, arrayOf<Any?>(interceptor))
            return
        }
        ComboInternal.registerCallbackInterceptor(interceptor)
    }

    /**
     * 设置全局 Auto Test
     */
    fun setGlobalAutoTest(autoTest: Boolean) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, arrayOf<Any?>(autoTest))
            return
        }
        ComboInternal.launchInternal()?.setGlobalAutoTest(autoTest.toString())
    }

    /**
     * No redirect check and no auto-test wrapping, so this is always the real launch module or
     * null.
     */
    fun launchModule(): ILaunchModuleInternal? = ComboInternal.launchInternal()

    /** The team voice module, or null when the build holds none. */
    fun voxModule(): IVoxModuleInternal? = try {
        ModulesManager.loadModule("vox") as? IVoxModuleInternal
    } catch (e: Throwable) {
        null
    }

    /** Refreshes the cookie token through the passport; callback gets it, or "" when it failed. */
    fun getCookieTokenCloud(callback: (String) -> Unit) {
        // With no passport platform, the callback runs at once on the caller's thread, and the
        // refresh is never started.
        val platform = MDKInternal.passportPlatform() ?: return callback("")
        platform.refreshCookieToken(object : IExchangeTokenCallback {
            override fun onSuccess(pAccount: Account?) {
                callback(pAccount?.tokenStr ?: "")
            }

            override fun onFailed(errorCode: Int, errorMsg: String) {
                callback("")
            }
        })
    }

    /** The oversea entry point: the same refresh, the passport serving the oversea account. */
    fun getCookieTokenCloudOS(callback: (String) -> Unit) {
        // Same body as getCookieTokenCloud, with the same "" outcomes.
        getCookieTokenCloud(callback)
    }
}
