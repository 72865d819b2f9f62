/*
 * Wraps the TapTap login SDK as one shared instance. Construction initializes the SDK for the CN
 * region with the game's client id. It also registers one LoginCallback, which forwards every
 * outcome to the mutable callback field. A login call stores the caller's callback and opens the
 * authorization page. The host activity must pass its results to onActivityResult so the SDK can
 * fire that callback. The returned macKey and kid then go through a TapTapVerify in the verify
 * methods, and compileTaptapModel builds the request body for that exchange.
 */
package com.landaRen.sdk.platform.module.login.third

import android.app.Activity
import android.content.Intent
import com.torvinor.module.platform.http.SimpleSubscriber
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.support.utils.Base64Utils
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.support.ToastUtils
import com.taptap.sdk.CallBackManager
import com.taptap.sdk.LoginResponse
import com.taptap.sdk.LoginSdkConfig
import com.taptap.sdk.RegionType
import rx.Subscription
import rx.Observable
import taplogin.LoginCallback
import taplogin.LoginManager
import taplogin.TapTapSdk

class TapTapManager private constructor() {
    companion object {
        const val TYPE_CANCEL = 1
        const val TYPE_ERROR = 2
        const val TYPE_SUCCESS = 0

        /**
         * Reading this builds the manager on first use, so MDKConfig's activity and gameConfig
         * must already be set by then.
         */
        val instance: TapTapManager = TapTapHolder.holder
    }

    val callBackManager: CallBackManager = CallBackManager.Factory.create()

    /**
     * type: 0 登录成功，1 取消登录，2 登录出错
     */
    var callback: (type: Int, LoginResponse?) -> Unit = { _: Int, _: LoginResponse? -> }

    init {
        val loginSdkConfig = LoginSdkConfig().apply {
            this.regionType = RegionType.CN
        }
        TapTapSdk.initialize(MDKConfig.getInstance().activity.applicationContext, MDKConfig.getInstance().gameConfig.taptapClientId, loginSdkConfig)
        // Registered once, since the manager is a single instance. Errors and cancels both pass a
        // null response, are traced as REASON_THIRD_FAIL and show a toast.
        LoginManager.getInstance().registerCallback(callBackManager, object : LoginCallback<LoginResponse> {
                override fun onSuccess(authResult: LoginResponse) {
                    callback(TYPE_SUCCESS, authResult)
                }

                override fun onError(ex: Throwable) {
                    callback(TYPE_ERROR, null)
                    TapTapTracker.traceLoginFailed(TapTapTracker.FailReason.REASON_THIRD_FAIL)
                    ToastUtils.show(MDKTools.getString("login_failed"))
                }

                override fun onCancel() {
                    callback(TYPE_CANCEL, null)
                    ToastUtils.show(MDKTools.getString("login_cancel"))
                    TapTapTracker.traceLoginFailed(TapTapTracker.FailReason.REASON_THIRD_FAIL)
                }

            })
    }

    fun init() {
    }

    fun compileNoProgressPresenterVerify(
        activity: Activity, verify: ApiContract.TapTapVerify, macKey: String, kid: String,
        successCallback: (PhoneLoginEntity) -> Unit,
        errorCallback: (Throwable?) -> Unit
    ): Subscription? {
        // TextUtils.isEmpty treats null and "" alike. If either value is missing, no request is
        // made and null is returned, so neither callback runs.
        return if (android.text.TextUtils.isEmpty(macKey) || android.text.TextUtils.isEmpty(kid)) {
            null
        } else verify.taptapVerify(macKey, kid).subscribe(object : SimpleSubscriber<PhoneLoginEntity>() {
            override fun call(phoneLoginEntity: PhoneLoginEntity) {
                successCallback.invoke(phoneLoginEntity)
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                errorCallback.invoke(e)
            }
        })
    }

    /**
     * taptap登录验证，获取登录态信息
     */
    fun compilePresenterVerify(
        activity: Activity, verify: ApiContract.TapTapVerify, macKey: String?, kid: String?,
        successCallback: (PhoneLoginEntity) -> Unit,
        failCallback: (Throwable?) -> Unit = {}
    ): Subscription? {
        // Same guard as above; it also keeps the !! below from throwing.
        return if (android.text.TextUtils.isEmpty(macKey) || android.text.TextUtils.isEmpty(kid)) {
            null
        } else verify.taptapVerify(macKey!!, kid!!).subscribe(object : PhoneLoginEntityProgressSubscriber(activity) {
                override fun isApiExceptionShow(): Boolean {
                    return false
                }

                override fun call0(phoneLoginEntity: PhoneLoginEntity) {
                    successCallback.invoke(phoneLoginEntity)
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    failCallback.invoke(e)
                }
            })
    }

    /**
     * 构建taptap登录验证请求
     */
    fun compileTaptapModel(macKey: String?, kid: String?, no_regist: Boolean): Observable<PhoneLoginEntity> {
        // Gson turns this into a JSON object with keys mac_key, kid and client_id, and its bytes
        // are Base64-encoded into access_token below.
        val params = hashMapOf(
            "mac_key" to macKey,
            "kid" to kid,
            "client_id" to MDKConfig.getInstance().gameConfig.taptapClientId
        )
        // no_regist is passed through unchanged as a boolean, next to the fixed "tp" thirdparty
        // value.
        val content = hashMapOf<String, Any?>(
            "thirdparty" to "tp",
            "no_regist" to no_regist,
            "access_token" to Base64Utils.encode(
                GsonUtils.toString(params).toByteArray()
            )
        )
        return AccountService.taptapVerify(HttpCompleteUtils.completeNotSign(content))
    }

    /**
     * 调起taptap登录授权页
     * @param callback type: 0 登录成功，1 取消登录，2 登录出错
     */
    fun login(activity: Activity?, callback: (type: Int, LoginResponse?) -> Unit) {
        // Stored before launching so that the registered LoginCallback reports to this caller.
        this.callback = callback
        TapTapTracker.traceReveal()
        // Requests only the public_profile permission.
        LoginManager.getInstance().login(activity, *arrayOf("public_profile"))
    }

    /**
     * 调起taptap登录授权页后的回调
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Must be called from the host Activity's onActivityResult; otherwise the LoginCallback,
        // and so callback, never fires.
        callBackManager.onActivityResult(requestCode, resultCode, intent)
    }

    object TapTapHolder {
        val holder = TapTapManager()
    }
}
