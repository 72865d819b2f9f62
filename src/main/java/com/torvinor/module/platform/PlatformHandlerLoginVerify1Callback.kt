/*
 * Handles the comboLogin response for PlatformHandlerLoginVerify1. On failure it logs the event,
 * may log out the channel, shows the message in a dialog or a toast, and reports onFailed. On
 * success it stores the verify entity and user data, builds a ComboLoginResponseEntity from the
 * request json and the response, and then either reports success at once or first passes the
 * token, uid and country code to the UA module. Every path that ends the flow hides the progress
 * view that the request showed.
 */
package com.torvinor.module.platform

import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.view.ProgressViewUtils
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.view.EnsureTipsDialog
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IUAModule
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

internal class PlatformHandlerLoginVerify1Callback(
    private val loginVerify: PlatformHandlerLoginVerify1,
    private val accountModule: IChannelModule
) : ComboResponseCallback<PlatformApiServer.LoginVerifyEntity>() {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun onFailure(code: Int, t: Throwable) {
        if (m__m != null && m__m!!.isRedirect(1)) {
            m__m!!.invocationDispatch(1, this, arrayOf(code, t))
            return
        }

        val tips = t.message
        FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_FAILED)
        // The channel is logged out here unless its logout type is LOGOUT_TYPE_OPEN_DIALOG.
        if (accountModule.logoutType() != IChannelModule.LogoutType.LOGOUT_TYPE_OPEN_DIALOG) {
            accountModule.logout(null)
        }
        // Code -108 gets a dialog that cannot be cancelled, and its OK button dismisses it. Every
        // other code gets a toast with the same message.
        if (code == -108) {
            val dialog = EnsureTipsDialog(SDKConfig.instance.activity, tips ?: "", PlatformTools.getString("tips_ok"))
            dialog.setEnsureListener {
                dialog.dismiss()
                false
            }
            dialog.setCancelable(false)
            dialog.show()
        } else {
            ToastUtils.show(tips)
        }

        ProgressViewUtils.hide(SDKConfig.instance.activity)
        // A null throwable message reaches the caller as "verify error!", while the dialog shows
        // an empty string and the toast is given the message as is.
        loginVerify.loginCallback?.onFailed(code, RuntimeException(tips ?: "verify error!"))
    }

    override fun onSuccess(entity: PlatformApiServer.LoginVerifyEntity?) {
        if (m__m != null && m__m!!.isRedirect(0)) {
            m__m!!.invocationDispatch(0, this, arrayOf<Any?>(entity))
            return
        }

        // A null entity is reported as failure -999, and nothing is stored on the handler or in
        // SDKData.
        if (entity == null) {
            loginVerify.loginCallback?.onFailed(-999, RuntimeException("verify error,callback entity is null!"))
            ProgressViewUtils.hide(SDKConfig.instance.activity)
            return
        }
        // The entity is stored on the handler first because the response entity built below reads
        // it back from handler.loginVerifyEntity.
        loginVerify.handler.loginVerifyEntity = entity
        FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_SUCCESS)
        // userData is set before params is built, because params takes its uid from
        // userData.openId and not from the request json.
        SDKData.instance.userData = entity.toUserData()

        // 协议界面跳转
        val params = mapOf(
            "token" to loginVerify.json.optString("token"),
            "uid" to SDKData.instance.userData?.openId,
            "country_code" to loginVerify.json.optString("country_code")
        )

        // The channel token and uid come from the request json, not from the verify response.
        val channelEntity = IAccountModule.ChannelLoginResponseEntity(
            loginVerify.json.optString("token"),
            loginVerify.json.optString("uid"),
            false,
            false
        )
        // Read back from the handler, where the non-null entity was stored above.
        val verifyEntity = loginVerify.handler.loginVerifyEntity!!
        // A null or empty data string becomes an empty JSONObject. A non-empty string must be
        // valid JSON, or the JSONObject constructor throws.
        val comboLoginResponseEntity = IAccountModule.ComboLoginResponseEntity(
            channelEntity,
            verifyEntity.openId,
            verifyEntity.comboToken,
            SDKInfo.deviceId(),
            SDKInfo.channelId,
            SDKInfo.envInfo.appId,
            verifyEntity.accountType,
            if (!TextUtils.isEmpty(verifyEntity.data)) JSONObject(verifyEntity.data) else JSONObject()
        )

        // With no UA module, success is reported at once and no agreement screen is shown.
        val uaModule = ComboInternal.uaInternal()
        if (uaModule == null) {
            loginVerify.loginCallback?.onSuccess("", comboLoginResponseEntity)
            ProgressViewUtils.hide(SDKConfig.instance.activity)
            return
        }
        // The params map is sent as a JSON string, and the answer on the agreement screen decides
        // between onSuccess and onCancel.
        uaModule.showWithToken(GsonUtils.toString(params), object : IUAModule.IUACallback {
            // 同意了
            override fun onAccept() {
                loginVerify.loginCallback?.onSuccess("", comboLoginResponseEntity)
                ProgressViewUtils.hide(SDKConfig.instance.activity)
            }

            // The progress view is hidden as soon as the screen appears, and the later accept,
            // skip or refuse handlers hide it again.
            override fun onShown() = ProgressViewUtils.hide(SDKConfig.instance.activity)

            // 跳过了界面
            override fun onSkip(reason: String) {
                // A skip is treated the same as acceptance, and reason is not used.
                loginVerify.loginCallback?.onSuccess("", comboLoginResponseEntity)
                ProgressViewUtils.hide(SDKConfig.instance.activity)
            }

            // 拒绝了
            override fun onRefuse() {
                loginVerify.loginCallback?.onCancel()
                ProgressViewUtils.hide(SDKConfig.instance.activity)
                // After a refusal only channel 1 is logged out; other channels keep their session
                // and only get onCancel.
                if (SDKInfo.channelId == 1) {
                    accountModule.logout(null)
                }
            }
        })
    }
}
