/*
 * Starts the SDK's two face-verification routes. open launches the host SdkActivity with
 * FaceVerifyActivity as its model and the phone-login entity attached. passportRealPeron runs the
 * passport platform's GAME_MINOR real-person check and turns its callbacks into the caller's
 * passed or failed action, followed by a login result on the passed path. The bind and verify opt
 * strings exposed here are what RealPeopleService.requestRealPerson compares against. Every entry
 * point, including the two getters and the three passport callbacks, first checks a
 * runtimeDirector at its own index and, when redirected, hands over its arguments and skips the
 * local body.
 */
package com.landaRen.sdk.platform.module.shiren

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.passport.PassportBridge
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.bean.Account
import com.landaren.platform.account.sdk.login.realperson.IPorteRealPersonCallback
import com.landaren.platform.account.sdk.login.realperson.RealPersonType

object RealPersonManager {
    @JvmField
    var runtimeDirector: RuntimeDirector? = null

    /**
     * These are private; outside code reads them only through the getters below, which a
     * runtimeDirector can override at indices 0 and 1.
     */
    private const val BIND_REALPEOPLE_OPT_VALUE = "BindRealperson"
    private const val VERIFY_REALPEOPLE_OPT_VALUE = "VerifyRealperson"

    val BIND_REALPEOPLE_OPT: String
        get() {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                return runtimeDirector.invocationDispatch(0, this, arrayOf<Any?>()) as String
            }
            return BIND_REALPEOPLE_OPT_VALUE
        }

    val VERIFY_REALPEOPLE_OPT: String
        get() {
            val runtimeDirector = runtimeDirector
            if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                return runtimeDirector.invocationDispatch(1, this, arrayOf<Any?>()) as String
            }
            return VERIFY_REALPEOPLE_OPT_VALUE
        }

    @JvmStatic
    fun open(entity: PhoneLoginEntity) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            // Unlike the getters, which pass this, the @JvmStatic entry points dispatch with a
            // null receiver.
            runtimeDirector.invocationDispatch(2, null, arrayOf<Any?>(entity))
            return
        }

        val activity = MDKConfig.getInstance().activity

        val intent = Intent(activity, SdkActivity::class.java)
        intent.putExtra("model", "com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity")
        intent.putExtra("entity", entity)
        // NEW_TASK allows the start from a context outside an activity task. CLEAR_TOP closes the
        // activities above an existing SdkActivity in its task instead of stacking a second one.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        MDKConfig.getInstance().activity.startActivity(intent)
    }

    /**
     * 通行证刷脸
     */
    @JvmStatic
    fun passportRealPeron(passedAction: () -> Unit, failedAction: (() -> Unit)?) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, null, arrayOf<Any?>(passedAction, failedAction))
            return
        }
        // If passportPlatform() is null the call is skipped, and neither passedAction nor
        // failedAction ever runs.
        MDKInternal.passportPlatform()?.realPerson(
            ComboApplication.getCurrentActivity(),
            RealPersonType.GAME_MINOR,
            object : IPorteRealPersonCallback {
                // Each callback checks this object's own director field at its own index: onFailed
                // at 0, onSkip at 1 and onSuccess at 2.
                var runtimeDirector: RuntimeDirector? = null

                /**
                 * @param errCode 接口状态码
                 * @param message 错误信息
                 */
                override fun onFailed(errCode: Int, message: String) {
                    val runtimeDirector = runtimeDirector
                    if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                        runtimeDirector.invocationDispatch(0, this, arrayOf<Any?>(errCode, message))
                        return
                    }
                    // The toast text comes from PassportBridge for the error code and message.
                    // failedAction is then posted 100 ms later on the main looper, so it runs on
                    // the main thread; if failedAction is null, the delayed task does nothing.
                    ReplaceableUIManager.showToast(PassportBridge.toastMessage(errCode, message))
                    Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                        var runtimeDirector: RuntimeDirector? = null

                        override fun run() {
                            val runtimeDirector = runtimeDirector
                            if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                                runtimeDirector.invocationDispatch(0, this, arrayOf<Any?>())
                                return
                            }
                            failedAction?.invoke()
                        }
                    }, 100)
                }

                override fun onSuccess(account: String?, sessionId: String?) {
                    val runtimeDirector = runtimeDirector
                    if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                        runtimeDirector.invocationDispatch(2, this, arrayOf<Any?>(account, sessionId))
                        return
                    }
                    // The SDK activity is finished before passedAction runs, and the login result
                    // is reported last with the passport's current account. With no current
                    // account, both aid and token are passed as null.
                    ComboApplication.finishCurrentSDKActivity()
                    passedAction()
                    val currentAccount: Account? = MDKInternal.passportPlatform()?.currentAccount
                    LoginManager.getInstance().loginResult(
                        currentAccount?.aid,
                        currentAccount?.tokenStr,
                        false
                    )
                }

                override fun onSkip() {
                    val runtimeDirector = runtimeDirector
                    if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                        runtimeDirector.invocationDispatch(1, this, arrayOf<Any?>())
                        return
                    }
                    // Skipping takes exactly the success path: the same finish, the same
                    // passedAction and the same login report.
                    ComboApplication.finishCurrentSDKActivity()
                    passedAction()
                    val currentAccount: Account? = MDKInternal.passportPlatform()?.currentAccount
                    LoginManager.getInstance().loginResult(
                        currentAccount?.aid,
                        currentAccount?.tokenStr,
                        false
                    )
                }
            })
    }
}
