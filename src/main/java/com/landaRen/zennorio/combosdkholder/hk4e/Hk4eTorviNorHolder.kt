/*
 * Adapts the game's holder interface to the combo SDK by forwarding account initialisation, user
 * agreement display, notification permission requests, deferred deeplinks, cookie token fetching
 * and voice pause and resume to the matching SDK modules. A remote config flag picks the user
 * agreement variant, and the build's oversea flag picks the cookie token endpoint. The token
 * result flows to CookieTokenCallback or CookieTokenOsCallback, which store it in FeatureFlags,
 * and permission outcomes go to a new PermissionResultCallback on each request. All redirect
 * checks read the single static m__m shared by every instance.
 */
package com.landaren.zennorio.combosdkholder.hk4e

import android.Manifest
import android.app.Activity
import android.os.Build
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.combo.MHYCombo
import com.landaren.combo.account.ICNChannelModule
import com.landaren.combo.base.InvokeResult
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.interf.PermissionRequestInfoV2
import com.landaren.zennorio.interfaces.sdkholder.ITorviNorHolder
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import app.build.BuildConfig
import com.landaren.hotfix.runtime.patch.EmptyArgs
import com.torvinor.framework.utils.ComboLog as Logger
import service.ImplementedBy
import com.landaren.combo.language.MultiLangManager as StringRes

/**
 * Registered as the ITorviNorHolder implementation. Each method checks its own redirect index (0
 * to 10) first, then calls the combo SDK. A null module accessor turns the call into a silent
 * no-op.
 */
@ImplementedBy(ITorviNorHolder::class)
class Hk4eTorviNorHolder : ITorviNorHolder {
    override fun invokeResultProcess(invokeResult: InvokeResult) {
        var runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("1622ccbf", 0)) {
            runtimeDirector.invocationDispatch("1622ccbf", 0, this, invokeResult)
            return
        }
        // The result is handed back its own fields, so the holder adds nothing beyond the log
        // line; the invokeResult decides what processing means.
        Logger.i("Hk4eTorviNorHolder: invokeResultProcess start")
        invokeResult.process(
            invokeIndex = invokeResult.invokeIndex,
            invokeName = invokeResult.invokeName,
            returnCode = invokeResult.returnCode,
            returnMessage = invokeResult.returnMessage,
            data = invokeResult.data,
            errMsg = invokeResult.errMsg
        )
    }


    override fun safeInit(callback: IAccountModule.IAccountModuleInitCallback) {
        var runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("1622ccbf", 2)) {
            runtimeDirector.invocationDispatch("1622ccbf", 2, this, callback)
            return
        }
        (MHYCombo.accountModule() as? ICNChannelModule)?.safeInit(callback)
    }

    override fun showWithParams(
        params: String,
        callback: IUAModule.IUACallback,
        activityCallback: IUAModule.IUAActivityCallback
    ) {
        var runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("1622ccbf", 3)) {
            runtimeDirector.invocationDispatch("1622ccbf", 3, this, params, callback, activityCallback)
            return
        }
        // Defaults to true, so the compliance variant runs unless the config explicitly sets the
        // flag to false.
        if (Box.getBoolean(
                "enabled_user_agreement_compliance",
                true
            )
        ) {
            Logger.i("call showWithParamsCompliance")
            MHYCombo.uaModule()?.showWithParamsCompliance(params, callback, activityCallback)
        } else {
            Logger.i("call showWithParams")
            MHYCombo.uaModule()?.showWithParams(params, callback, activityCallback)
        }
    }

    override fun requestPermissionV2ForNative(activity: Activity, requestCode: Int) {
        var runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("1622ccbf", 4)) {
            runtimeDirector.invocationDispatch(
                "1622ccbf", 4,
                this, activity, requestCode
            )
            return
        }

        //API 33 以下无需申请通知权限
        if (Build.VERSION.SDK_INT < 33) {
            return
        }

        // The message text is looked up from the multi-language manager by key.
        val permissionRequestInfoV2 = PermissionRequestInfoV2(
            true,
            StringRes.getString(
                "request_permission_notification"
            ),
            ""
        )
        // A fresh PermissionResultCallback receives the outcome, and a null launch module skips
        // the request silently.
        MHYCombo.launchModule()?.requestPermissionV2ForNative(
            activity,
            Manifest.permission.POST_NOTIFICATIONS,
            permissionRequestInfoV2,
            PermissionResultCallback()
        )
    }

    /**
     * Uses redirect index 1 even though it is declared after the methods using 2 to 4; without a
     * redirect the value is the constant hk4e.
     */
    override fun gameBiz(): String {
        var runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("1622ccbf", 1)) {
            return runtimeDirector.invocationDispatch("1622ccbf", 1, this, *EmptyArgs.EMPTY) as String
        }
        return "hk4e"
    }

    override fun getDeferredDeeplink(): String? {
        var runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("1622ccbf", 5)) {
            return runtimeDirector.invocationDispatch("1622ccbf", 5, this, *EmptyArgs.EMPTY) as String?
        }
        // Returns null when info() is null; otherwise it returns whatever the SDK holds.
        return MHYCombo.info()?.deferredDeeplink
    }

    override fun clearDeferredDeeplink() {
        var runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("1622ccbf", 6)) {
            runtimeDirector.invocationDispatch("1622ccbf", 6, this, *EmptyArgs.EMPTY)
            return
        }
        MHYCombo.info()?.clearDeferredDeeplink()
    }

    override fun getCookieTokenCloud() {
        var runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("1622ccbf", 7)) {
            runtimeDirector.invocationDispatch("1622ccbf", 7, this, *EmptyArgs.EMPTY)
            return
        }

        // Oversea builds use the OS endpoint with CookieTokenOsCallback and other builds use the
        // CN one with CookieTokenCallback. Both callbacks write the same FeatureFlags.accountToken
        // field, so only the chosen branch updates it.
        if (BuildConfig.isOversea) {
            MHYCombo.getCookieTokenCloudOS(CookieTokenOsCallback)
        } else {
            MHYCombo.getCookieTokenCloud(CookieTokenCallback)
        }
    }

    override fun getComboInvokeResultDispatchName(invokeResult: InvokeResult): String {
        var runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("1622ccbf", 8)) {
            return runtimeDirector.invocationDispatch("1622ccbf", 8, this, invokeResult) as String
        }
        // The holder adds no mapping of its own; the name comes straight from the result.
        return invokeResult.dispatchName
    }

    override fun voxResume() {
        var runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("1622ccbf", 9)) {
            runtimeDirector.invocationDispatch("1622ccbf", 9, this, *EmptyArgs.EMPTY)
            return
        }
        // voxResume and voxPause (index 10) mirror each other, and both do nothing when
        // voxModule() returns null.
        MHYCombo.voxModule()?.resume()

    }

    override fun voxPause() {
        var runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("1622ccbf", 10)) {
            runtimeDirector.invocationDispatch("1622ccbf", 10, this, *EmptyArgs.EMPTY)
            return
        }
        MHYCombo.voxModule()?.pause()
    }


    /**
     * One static director serves every instance of the holder.
     */
    companion object {
        // Hotfix hook: when set, calls may be redirected to a patch
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
