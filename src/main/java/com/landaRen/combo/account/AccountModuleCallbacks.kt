/*
 * The file holds two kinds of adapter. LogoutWrapperCallback and SwitchRoleCallback clear shared
 * state (AntiIndulgenceManagerV2's heartbeat and SDKData's gameData) before passing the result to
 * another callback of the same type. The Invoke classes turn a module result into IInvokeCallback
 * answers: callbackSuccess with a message and a payload, or callback with a code, a message and
 * optional name-value pairs. The init, logout-confirm and pay classes start a next step through
 * AccountModule.channelImpl or AccountModule.pay, so the game hears the outcome of that later step
 * rather than of this one.
 */
package com.landaren.combo.account

import android.app.Application
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.base.IInvokeInterceptor
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.interf.INormalCallback
import com.torvinor.framework.trace.FrameworkTracker
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.module.ai.AntiIndulgenceManagerV2
import org.json.JSONObject

/*
 * The callbacks AccountModule hands to its channel: each turns a channel result into the answer
 * the game or the app waits for.
 */

/** Runs the channel's own init once the cloud sub-channel is ready. */
class RealInitSuccessCallback(private val callback: IAccountModule.IAccountModuleInitCallback) : () -> Unit {
    /**
     * The same init callback goes on to realInit, so the channel's own result answers the caller.
     * This class reports nothing itself.
     */
    override fun invoke() {
        AccountModule.channelImpl.realInit(callback)
    }
}

/** The cloud sub-channel could not be set up, so init fails. */
class RealInitFailedCallback(private val callback: IAccountModule.IAccountModuleInitCallback) : () -> Unit {
    override fun invoke() {
        // On this path realInit never runs. The caller gets INIT_FAILED with a fixed message.
        callback.onFailed(IAccountModule.INIT_FAILED, Exception("cloud sub channel init failed"))
    }
}

/**
 * A null exception message becomes "", so the invoke callback always gets a string. The code
 * passes through unchanged.
 */
class RealInitInvokeCallback(private val callback: IInvokeCallback) : IAccountModule.IAccountModuleInitCallback {
    override fun onSuccess(result: String) {
        callback.callbackSuccess(result)
    }

    override fun onFailed(code: Int, exception: Exception) {
        callback.callback(code, exception.message ?: "")
    }
}

/** The environment reaches the channel whether or not the cloud sub-channel could be set up. */
class SetEnvironmentSuccessCallback(private val env: Int) : () -> Unit {
    override fun invoke() {
        AccountModule.channelImpl.setEnvironment(env)
    }
}

/**
 * This failure is only logged. The environment is then applied exactly as on the success path, so
 * the caller cannot tell the two apart.
 */
class SetEnvironmentFailedCallback(private val env: Int) : () -> Unit {
    override fun invoke() {
        ComboLog.d("cloud sub channel init failed, env $env set on the channel only")
        AccountModule.channelImpl.setEnvironment(env)
    }
}

class LoginInvokeCallback(private val callback: IInvokeCallback) : IAccountModule.ILoginCallback {
    override fun onSuccess(uuid: String, entity: IAccountModule.ComboLoginResponseEntity) {
        // The tracker event is logged before the game is answered. The entity's response map is
        // the success payload.
        FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_SUCCESS)
        callback.callbackSuccess("login success", entity.toResponseMap())
    }

    override fun onFailed(code: Int, ex: Exception) {
        FrameworkTracker.log(FrameworkTracker.COMBO_LOGIN_FAILED)
        callback.callback(code, ex.message ?: "")
    }

    override fun onCancel() {
        // A cancel is reported as a plain failure whose code is LOGIN_CANCEL.
        callback.callback(IAccountModule.LOGIN_CANCEL, "login cancel")
    }
}

/** A finished logout forgets the role and stops the anti-addiction heartbeat first. */
class LogoutWrapperCallback(private val callback: IAccountModule.ILogoutCallback) : IAccountModule.ILogoutCallback {
    /**
     * The steps run in this order: the heartbeat stops, the role data is cleared, the notice
     * module is told (skipped when noticeInternal() returns null), and only then is the wrapped
     * callback called. Failure and cancel leave all state as it was.
     */
    override fun onSuccess(result: String) {
        AntiIndulgenceManagerV2.instance.stop()
        SDKData.instance.gameData.clear()
        ComboInternal.noticeInternal()?.logout()
        callback.onSuccess(result)
    }

    override fun onFailed(code: Int, exception: Exception) {
        callback.onFailed(code, exception)
    }

    override fun onCancel() {
        callback.onCancel()
    }
}

/** The logout confirm: left and back cancel, right logs out through the channel. */
class LogoutActionCallback(
    private val callback: IAccountModule.ILogoutCallback?,
    private val inCallback: IAccountModule.ILogoutCallback?
) : CommonUIManager.IConfirmAction {
    override fun onLeftButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
        ReplaceableUIManager.closeUserInterface("Common.Confirm")
        // The callback may be null; then the confirm just closes.
        callback?.onCancel()
    }

    override fun onRightButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
        ReplaceableUIManager.closeUserInterface("Common.Confirm")
        // The logout result goes to inCallback, not to callback, so callback only ever hears a
        // cancel from this dialog.
        AccountModule.channelImpl.logout(inCallback)
    }

    override fun onBackPressed() {
        ReplaceableUIManager.closeUserInterface("Common.Confirm")
        callback?.onCancel()
    }
}

class LogoutInvokeCallback(private val callback: IInvokeCallback) : IAccountModule.ILogoutCallback {
    override fun onSuccess(result: String) {
        callback.callbackSuccess(result)
        // The performance action ends only on success, under the invoke name in upper case; for
        // example, an invoke named logout ends LOGOUT. Failure and cancel leave the action open.
        ComboInternal.performanceModule()?.onActionEnd(callback.invokeName().uppercase())
    }

    override fun onFailed(code: Int, exception: Exception) {
        callback.callback(code, exception.message ?: "")
    }

    override fun onCancel() {
        callback.callback(IAccountModule.LOGOUT_CANCEL, "logout cancel")
    }
}

/**
 * The logout path without a confirm answers the game through the same class, so both paths give
 * the same codes and messages.
 */
typealias LogoutWithoutConfirmInvokeCallback = LogoutInvokeCallback

class GuestBindPhoneInvokeCallback(private val callback: IInvokeCallback) : IAccountModule.IGuestBindCallback {
    override fun onSuccess(result: String) {
        callback.callbackSuccess(result)
    }

    override fun onFailed(code: Int, exception: Exception) {
        callback.callback(code, exception.message ?: "")
    }
}

class VerifyEmailInvokeCallback(private val callback: IInvokeCallback) : IAccountModule.IResultCallback {
    override fun onResult(result: String?) {
        // The result is passed on as plain text and may be null.
        callback.callbackPlainText(result)
    }
}

class OpenUserCenterInvokeCallback(private val callback: IInvokeCallback) : IAccountModule.IUserCenterCallback {
    override fun onResult(type: String, code: Int?, msg: String) {
        // A null code is sent as 0. The type travels as the extra "type" pair.
        callback.callback(code ?: 0, msg, "type" to type)
    }
}

/** A role switch forgets the old role before the game hears of it. */
class SwitchRoleCallback(private val callback: IAccountModule.ISwitchRoleCallback) : IAccountModule.ISwitchRoleCallback {
    override fun onSuccess(result: String) {
        AntiIndulgenceManagerV2.instance.stop()
        // This is the same clearing as LogoutWrapperCallback, without telling the notice module of
        // a logout.
        SDKData.instance.gameData.clear()
        callback.onSuccess(result)
    }

    override fun onFailed(code: Int, exception: Exception) {
        callback.onFailed(code, exception)
    }
}

class SwitchRoleInvokeCallback(private val callback: IInvokeCallback) : IAccountModule.ISwitchRoleCallback {
    override fun onSuccess(result: String) {
        callback.callbackSuccess(result)
        // Unlike LogoutInvokeCallback, the SWITCH_ROLE action ends after success and after failure
        // alike, each time after the game is answered.
        ComboInternal.performanceModule()?.onActionEnd("SWITCH_ROLE")
    }

    override fun onFailed(code: Int, exception: Exception) {
        callback.callback(code, exception.message ?: "")
        ComboInternal.performanceModule()?.onActionEnd("SWITCH_ROLE")
    }
}

class ProductListV1InvokeCallback(private val callback: IInvokeCallback) : ComboLoginManager.IFetchProductListCallback {
    override fun onSuccess(result: List<Any>) {
        callback.callbackSuccess("get_product_list success", result)
    }

    override fun onFailed(code: Int, e: Exception) {
        callback.callback(code, e.message ?: "")
    }
}

/** Once the order exists, the channel pays it; the pay result goes back to the game. */
class PayInvokeCallback(
    private val gameProductId: String?,
    private val productName: String?,
    private val productDesc: String?,
    private val expend: String?,
    private val currency: String?,
    private val goodsPlat: String?,
    private val bizMeta: String?,
    private val amount: Int?,
    private val callback: IInvokeCallback
) : ComboLoginManager.ICreateOrderCallback {
    override fun onSuccess(orderId: String, foreignSerial: String?, encodeOrder: String?) {
        // The orderId from the create-order step becomes the pay call's order id. The product
        // fields, the amount, foreignSerial and encodeOrder are passed on unchanged and may be
        // null.
        AccountModule.pay(
            amount, gameProductId, productName, productDesc, expend, orderId, currency,
            foreignSerial, encodeOrder, goodsPlat, bizMeta,
            object : IAccountModule.IPayCallback {
                override fun onSuccess(partnerOrderNo: String, orderNo: String?, extInfo: Map<String, Any?>) {
                    // On success the partner order number goes out as "order_id" and the order
                    // number as "order_no". Cancel and unknown carry only "order_id", which may be
                    // null.
                    callback.callbackSuccess(
                        "pay success",
                        "order_id" to partnerOrderNo,
                        "order_no" to orderNo,
                        "ext_info" to extInfo
                    )
                }

                override fun onFailure(code: Int, ex: Exception) {
                    callback.callback(code, ex.message ?: "")
                }

                override fun onCancel(partnerOrderNo: String?) {
                    callback.callback(IAccountModule.PAY_CANCEL, "pay cancel", "order_id" to partnerOrderNo)
                }

                override fun onUnknown(partnerOrderNo: String?) {
                    callback.callback(IAccountModule.PAY_UNKONWEN, "pay unknown", "order_id" to partnerOrderNo)
                }
            }
        )
    }

    override fun onFailed(code: Int, e: Exception) {
        // When the order cannot be created, pay never runs and the game gets the create step's
        // error code.
        callback.callback(code, e.message ?: "")
    }
}

/** Lets every game command through; it logs the calls that reach the account module first. */
class InitInvokeInterceptor(private val context: Application) : IInvokeInterceptor {
    override fun intercept(funcName: String, params: String?, callbackId: Int): Boolean {
        // The log line names the function, the callback id and the app's package; params are not
        // logged.
        ComboLog.d("invoke $funcName ($callbackId) in ${context.packageName}")
        return false
    }
}

/** The combo server ended the session: the login is dropped and the game is told. */
class ComboLogoutCallbackImpl : ComboLoginManager.IComboLogoutCallback {
    override fun onLogout() {
        // The steps run in this order: the login state is invalidated, the role data is cleared,
        // and the game is notified with LOGOUT and an empty payload. The anti-addiction heartbeat
        // is not stopped here.
        AccountModule.invalidLoginState()
        SDKData.instance.gameData.clear()
        InvokeNotify.notify(IAccountModule.NotifyEvent.LOGOUT, "")
    }
}
