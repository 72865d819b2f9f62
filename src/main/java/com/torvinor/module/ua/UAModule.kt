/*
 * Fronts the user agreement flow: the show calls start the agreement dialog through
 * UserAgreementHandler, the setters forward configuration to it, and the four URL getters build
 * agreement links from UAContext. A Dispatcher receives string-named calls with JSON params and
 * routes show_user_agreement to the IInvokeCallback overload of show, which wraps that callback in
 * an IUACallback and reuses the normal show path. skipUA, set by setSkipFlag, makes the three show
 * variants answer onSkip before anything is registered. Each method first offers the call to
 * runtimeDirector under its own index and returns early when that index is redirected.
 */
package com.torvinor.module.ua

import android.app.Application
import com.torvinor.module.ua.constants.UADomain
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.base.annotations.ComboDispatcher
import com.landaren.combo.base.annotations.ComboInvoke
import com.landaren.combo.base.annotations.ComboModule
import com.landaren.combo.base.annotations.ComboParam
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.interf.IUAModuleInternal
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject
import com.landaren.hotfix.runtime.patch.EmptyArgs

@ComboModule(dispatchPath = "user_agreement", moduleName = "UserAgreementSupport")
object UAModule : IUAModuleInternal {

    var runtimeDirector: RuntimeDirector? = null

    /**
     * Stays false until setSkipFlag sets it; while true, show, showWithParams and showWithToken
     * call onSkip("auto test skip") at once and never reach CallbackManager or
     * UserAgreementHandler.
     */
    private var skipUA = false

    override fun setSkipFlag(autoTest: Boolean) {
        runtimeDirector?.let {
            if (it.isRedirect(0)) {
                it.invocationDispatch(0, this, arrayOf(autoTest))
                return
            }
        }
        skipUA = autoTest
    }

    /*
    * 获取当前隐私政策
    * */
    override fun getCurrentPrivacyAgreementUrl(): String {
            runtimeDirector?.let {
                if (it.isRedirect(9)) {
                    return it.invocationDispatch(9, this, EmptyArgs.EMPTY) as String
                }
            }
            // The four URL getters differ only in the type number and their redirect index; appId,
            // language and biz are read from UAContext at call time, so a later change to
            // UAContext alters the next URL built.
            val channelId = UAContext.channelId
            var channelIdStr = channelId.toString()
            if (channelIdStr.isEmpty()) {
                channelIdStr = "0.0.0"
            }
            return UADomain.getAgreementUrl(
                type = 2,
                appId = UAContext.appId,
                language = UAContext.language,
                channelId = channelIdStr,
                biz = UAContext.getGameBiz()
            )
        }

    /*
    * 获取当前用户协议
    * */
    override fun getCurrentUserAgreementUrl(): String {
            runtimeDirector?.let {
                if (it.isRedirect(8)) {
                    return it.invocationDispatch(8, this, EmptyArgs.EMPTY) as String
                }
            }
            val channelId = UAContext.channelId
            var channelIdStr = channelId.toString()
            if (channelIdStr.isEmpty()) {
                channelIdStr = "0.0.0"
            }
            return UADomain.getAgreementUrl(
                type = 1,
                appId = UAContext.appId,
                language = UAContext.language,
                channelId = channelIdStr,
                biz = UAContext.getGameBiz()
            )
        }

    /*
   * 获取当前分级及消费提示政策
   * */
    override fun getCurrentMinorsAgreementUrl(): String {
            runtimeDirector?.let {
                if (it.isRedirect(10)) {
                    return it.invocationDispatch(10, this, EmptyArgs.EMPTY) as String
                }
            }
            val channelId = UAContext.channelId
            var channelIdStr = channelId.toString()
            if (channelIdStr.isEmpty()) {
                channelIdStr = "0.0.0"
            }
            return UADomain.getAgreementUrl(
                type = 4,
                appId = UAContext.appId,
                language = UAContext.language,
                channelId = channelIdStr,
                biz = UAContext.getGameBiz()
            )
        }

    /**
     * 获取当前SDK第三方信息使用声明Url
     */
    override fun getCurrentThirdPartyAgreementUrl(): String {
            runtimeDirector?.let {
                if (it.isRedirect(11)) {
                    return it.invocationDispatch(11, this, EmptyArgs.EMPTY) as String
                }
            }
            val channelId = UAContext.channelId
            var channelIdStr = channelId.toString()
            if (channelIdStr.isEmpty()) {
                channelIdStr = "0.0.0"
            }
            // These positional arguments follow the same order the other getters name: type,
            // appId, language, channelId, biz.
            return UADomain.getAgreementUrl(
                5,
                UAContext.appId,
                UAContext.language,
                channelIdStr,
                UAContext.getGameBiz()
            )
        }


    /**
     * 对外接口 , 隐藏弹窗协议
     */
    override fun hide() {
        runtimeDirector?.let {
            if (it.isRedirect(4)) {
                it.invocationDispatch(4, this, EmptyArgs.EMPTY)
                return
            }
        }
        // Hiding goes straight to the handler singleton; CallbackManager is not touched here, so a
        // callback registered by show stays registered.
        UserAgreementHandler.instance.hide()
    }

    /**
     * 对外接口 , 绑定数据上报接口
     */
    override fun setDataReporter(reporter: (Boolean, Boolean, Any?) -> Unit) {
        runtimeDirector?.let {
            if (it.isRedirect(3)) {
                it.invocationDispatch(3, this, arrayOf(reporter))
                return
            }
        }
        // The reporter is adapted so only a flag equal to true reaches it as true and anything
        // else as false; data is forwarded unchanged.
        UserAgreementHandler.dataReporter = { accepted, marketing, data -> reporter(accepted == true, marketing == true, data) }
    }

    /**
     * 对外接口 , CP设置是否打开协议流程
     * @param enable true表启用协议流程, false表关闭协议流程
     */
    override fun setEnable(enable: Boolean) {
        runtimeDirector?.let {
            if (it.isRedirect(1)) {
                it.invocationDispatch(1, this, arrayOf(enable))
                return
            }
        }
        // The flag lives in the handler singleton; this object keeps no copy of it.
        UserAgreementHandler.instance.setEnable(enable)
    }

    /**
     * 对外接口 , CP设置SDK环境
     */
    override fun setEnvironment(env: Int) {
        runtimeDirector?.let {
            if (it.isRedirect(13)) {
                it.invocationDispatch(13, this, arrayOf(env))
                return
            }
        }
        // The environment reaches the handler as its decimal string, e.g. 2 becomes "2";
        // UAContext.env is not written by this call.
        UserAgreementHandler.instance.setEnv(env.toString())
    }

    /**
     * 对外接口 , CP设置语言包, 默认中文为zh-cn, 国际版默认为en
     * @param lang 当前语言包
     */
    override fun setLanguage(lang: String) {
        runtimeDirector?.let {
            if (it.isRedirect(14)) {
                it.invocationDispatch(14, this, arrayOf(lang))
                return
            }
        }
        // The language goes to the handler; this call does not write UAContext.language itself.
        UserAgreementHandler.instance.setLanguage(lang)
    }

    /**
     * 对外接口 , 展示弹窗协议, 开始流程
     * @param callback UAModule的回调事件类型
     */
    override fun show(callback: IUAModule.IUACallback) {
        runtimeDirector?.let {
            if (it.isRedirect(5)) {
                it.invocationDispatch(5, this, arrayOf(callback))
                return
            }
        }
        // The skip check comes before registration, so an auto-test skip leaves CallbackManager
        // untouched.
        if (skipUA) {
            callback.onSkip("auto test skip")
            return
        }

        // The callback is registered with CallbackManager before the handler is asked to show, and
        // the same callback is also handed to the handler directly.
        CallbackManager.registerCallback(callback)
        UserAgreementHandler.instance.showUserAgreement(callback)
    }

    /**
     * 高阶接口 , CP传入字符串参数，展示协议弹窗
     * @param params 参数
     * @param callback UAModule的回调事件类型
     */
    override fun showWithParams(params: String, callback: IUAModule.IUACallback) {
        runtimeDirector?.let {
            if (it.isRedirect(7)) {
                it.invocationDispatch(7, this, arrayOf(params, callback))
                return
            }
        }
        if (skipUA) {
            callback.onSkip("auto test skip")
            return
        }

        // Same skip, register, show order as show, with the params string passed to the handler as
        // received.
        CallbackManager.registerCallback(callback)
        UserAgreementHandler.instance.showUserAgreementWithParams(params, callback)
    }

    /**
     * 对外接口 , 展示弹窗协议, 开始流程
     * @param params token参数
     * @param callback UAModule的回调事件类型
     */
    override fun showWithToken(params: String, callback: IUAModule.IUACallback) {
        runtimeDirector?.let {
            if (it.isRedirect(2)) {
                it.invocationDispatch(2, this, arrayOf(params, callback))
                return
            }
        }
        if (skipUA) {
            callback.onSkip("auto test skip")
            return
        }

        // Same order again; the token string is passed to the handler as received.
        CallbackManager.registerCallback(callback)
        UserAgreementHandler.instance.showWithToken(params, callback)
    }

    /**
     * Beyond the redirect check, initialisation does nothing here.
     */
    override fun init(context: Application) {
        runtimeDirector?.let {
            if (it.isRedirect(12)) {
                it.invocationDispatch(12, this, arrayOf(context))
                return
            }
        }

    }

    @ComboDispatcher(dispatchPath = "user_agreement", moduleName = "UserAgreementSupport")
    object Dispatcher : IComboDispatcher {

        /**
         * Separate from UAModule.runtimeDirector; redirect indices here belong to the Dispatcher
         * alone.
         */
        var runtimeDirector: RuntimeDirector? = null

        override fun invoke(functionName: String, paramsJson: String?, callbackId: Int) {
            runtimeDirector?.let {
                if (it.isRedirect(0)) {
                    it.invocationDispatch(0, this, arrayOf(functionName, paramsJson, callbackId))
                    return
                }
            }
            // A null paramsJson becomes an empty string, which JSONObject rejects; that and any
            // other parse failure fall back to an empty object, so the lookups below yield
            // defaults: opt returns null and optString returns an empty string.
            val jsonParams = paramsJson ?: ""
            val jsonObject = try {
                JSONObject(jsonParams)
            } catch (ex: Exception) {
                JSONObject()
            }

            // Only show_user_agreement is routed; its callbackId is wrapped in a
            // DefaultInvokeCallback named after the function, and the outcome of the flow is
            // reported through it.
            when (functionName) {
                "show_user_agreement" -> UAModule.show(
                    DefaultInvokeCallback(callbackId, "show_user_agreement"),
                    jsonObject.opt("obj"),
                    jsonObject.optString("test")
                )

                else -> {
                    // With a negative callbackId an unknown name is dropped silently; otherwise
                    // the caller gets code -10 with a message naming the function.
                    if (callbackId < 0) {
                        return
                    }
                    DefaultInvokeCallback(callbackId, "").callback(
                        -10,
                        "no such method: $functionName found in combo."
                    )
                }
            }
        }

        override fun invokeReturn(functionName: String, paramsJson: String?): String {
            runtimeDirector?.let {
                if (it.isRedirect(1)) {
                    return it.invocationDispatch(1, this, arrayOf(functionName, paramsJson)) as String
                }
            }

            val jsonParams = paramsJson ?: ""
            val json = try {
                JSONObject(jsonParams)
            } catch (ex: Exception) {
                JSONObject()
            }
            // Every function name gets the same reply; for example invokeReturn("get_url", null)
            // yields ret -10 with a msg naming get_url and the Dispatcher's JVM class name.
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${Dispatcher::class.java.name}\"}"
        }
    }


    @ComboInvoke(funcName = "show_user_agreement")
    fun show(callback: IInvokeCallback, @ComboParam obj: Any?, @ComboParam test: String) {
        runtimeDirector?.let {
            if (it.isRedirect(6)) {
                it.invocationDispatch(
                    6,
                    this,
                    arrayOf(callback, obj, test)
                )
                return
            }
        }


        // The IInvokeCallback is bridged through the IUACallback overload of show, so the skip
        // flag, CallbackManager registration and handler flow all apply; skip and accept map to
        // success, refuse to code -1, and onShown reports nothing.
        show(object : IUAModule.IUACallback {
            override fun onShown() {
                runtimeDirector?.let {
                    if (it.isRedirect(0)) {
                        it.invocationDispatch(0, this, EmptyArgs.EMPTY)
                        return
                    }
                }

            }

            override fun onSkip(reason: String) {
                runtimeDirector?.let {
                    if (it.isRedirect(1)) {
                        it.invocationDispatch(
                            1,
                            this,
                            arrayOf(reason)
                        )
                        return
                    }
                }

                // The registered callback is cleared only on skip; accept and refuse leave
                // CallbackManager as it is here.
                CallbackManager.clearCallback()
                // A skip (e.g. the agreement was already accepted) lets the game go on, as an accept does.
                callback.callbackSuccess(reason)
            }

            override fun onAccept() {
                runtimeDirector?.let {
                    if (it.isRedirect(2)) {
                        it.invocationDispatch(2, this, EmptyArgs.EMPTY)
                        return
                    }
                }
                callback.callbackSuccess("accept")
            }

            override fun onRefuse() {
                runtimeDirector?.let {
                    if (it.isRedirect(3)) {
                        it.invocationDispatch(3, this, EmptyArgs.EMPTY)
                        return
                    }
                }
                // Refusal is the only outcome reported as a failure, with code -1 and the message
                // refuse.
                callback.callback(-1, "refuse")
            }
        })
    }

}
