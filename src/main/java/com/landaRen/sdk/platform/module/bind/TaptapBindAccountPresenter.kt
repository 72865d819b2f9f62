/*
 * Links an account to a TapTap identity through three network steps run in a fixed order: a
 * password login, then creating an action ticket for the logged-in account, then the third-party
 * bind request that carries that ticket along with the mac key and kid. Each step subscribes to an
 * Observable from TaptapBindAccountModel and starts the next step only from its success callback.
 * Every subscription is added to compositeSubscription. loginEntity is the state shared between
 * steps: the login callback writes it, and goRealNameOrBack reads it after binding to build and
 * save the current account. After a bind either reactivation starts, or the SDK activity closes
 * and the flow moves to real-name, real-person or the final login result.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.LoginEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateManager
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import rx.Observable

class TaptapBindAccountPresenter(activity: TaptapBindAccountActivity) :
    BaseMvpPresenter<TaptapBindAccountActivity, TaptapBindAccountModel>(
        activity,
        TaptapBindAccountModel()
    ) {

    companion object {
        /**
         * Hotfix hook checked at the top of every method and callback; while it is null each
         * isRedirect check is false and the local code runs.
         */
        val runtimeDirector: RuntimeDirector? = null
    }

    @JvmField
    var loginEntity: LoginEntity? = null

    fun taptapBind(
        username: String,
        password: String,
        macKey: String?,
        kid: String?
    ) {
        // When the director claims index 0, the arguments go to it and nothing below runs; the
        // same guard with other indexes opens each method here.
        if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector.invocationDispatch(0, this, arrayOf(username, password, macKey, kid))
            return
        }
        // Empty username or password stops here with a toast, and no request or subscription is
        // made.
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(MDKTools.getString("username_empty"))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(MDKTools.getString("password_empty"))
            return
        }
        // The login is sent with a null header argument.
        val observable: Observable<PhoneLoginEntity> = mModel.login(
            username, password, null
        )
        val sdkActivity = mActivity.sdkActivity
        val subscription =
            observable.subscribe(object : PhoneLoginEntityProgressSubscriber(sdkActivity) {
                // On a successful login the account is kept and its uid and token feed ticket
                // creation; if the response has no account, both are passed as null.
                override fun call0(entity: PhoneLoginEntity) {
                    if (runtimeDirector?.isRedirect(0) == true) {
                        runtimeDirector?.invocationDispatch(0, this, arrayOf(entity))
                        return
                    }
                    loginEntity = entity.account
                    val account = loginEntity?.toAccount()
                    createTicket(
                        parentEntity = entity,
                        username = username,
                        uuid = account?.uid,
                        token = account?.token,
                        macKey = macKey,
                        kid = kid
                    )

                }

                // Text shown by the progress subscriber while the request runs; all three steps
                // use the same bind_request string.
                override fun getNoticeText(): String {
                    if (runtimeDirector?.isRedirect(1) == true) {
                        return runtimeDirector?.invocationDispatch(1, this, arrayOf()) as String
                    }
                    return MDKTools.getString("bind_request")
                }
            })
        // Kept in the presenter's composite subscription along with the other two steps'
        // subscriptions.
        compositeSubscription.add(subscription)
    }

    /**
     * Second step: asks the model for a ticket for the uid and token from the login, and passes
     * the ticket on to startBinding.
     */
    fun createTicket(
        parentEntity: PhoneLoginEntity,
        username: String,
        uuid: String?,
        token: String?,
        macKey: String?,
        kid: String?
    ) {
        if (runtimeDirector?.isRedirect(1) == true) {
            runtimeDirector.invocationDispatch(
                1,
                this,
                arrayOf(parentEntity, username, uuid, token, macKey, kid)
            )
            return
        }
        val subscription = mModel.createTicket(uuid, token)
            .subscribe(object : ProgressSubscriber<TicketEntity>() {
                override fun call(entity: TicketEntity) {
                    if (runtimeDirector?.isRedirect(0) == true) {
                        runtimeDirector.invocationDispatch(0, this, arrayOf(entity))
                        return
                    }
                    // An unsuccessful ticket response ends the flow here with an error, and the
                    // bind request is never sent.
                    if (entity.isSuccess()) {
                        startBinding(parentEntity, username, entity.ticket, macKey, kid)
                    } else {
                        // Raises the error through the subscriber's own onError, so it is handled
                        // like a failed request.
                        onError(IllegalStateException("ticket not created"))
                    }
                }

                override fun getNoticeText(): String {
                    if (runtimeDirector?.isRedirect(1) == true) {
                        return runtimeDirector.invocationDispatch(1, this, arrayOf()) as String
                    }
                    return MDKTools.getString("bind_request")
                }
            })
        compositeSubscription.add(subscription)
    }

    /**
     * Third step: sends the ticket with macKey and kid; the bind response body is never read, and
     * its arrival alone moves the flow on.
     */
    fun startBinding(
        parentEntity: PhoneLoginEntity,
        username: String,
        ticket: String?,
        macKey: String?,
        kid: String?
    ) {
        if (runtimeDirector?.isRedirect(2) == true) {
            runtimeDirector.invocationDispatch(2, this, arrayOf(parentEntity, username, ticket, macKey, kid))
            return
        }
        val subscription = mModel.thirdPartyBind(ticket, macKey, kid)
            .subscribe(object : ProgressSubscriber<Any>() {

                override fun call(bindReponse: Any?) {
                    if (runtimeDirector?.isRedirect(0) == true) {
                        runtimeDirector.invocationDispatch(0, this, arrayOf(bindReponse))
                        return
                    }
                    // An account that must be reactivated is stored as the logging account and the
                    // reactivation screen opens with this activity's class name; saving, closing
                    // the activity and real-name handling are all skipped.
                    if (parentEntity.isReactiveRequired) {
                        MDKConfig.getInstance().loggingAccount = parentEntity.account.toAccount()
                        ReactivateManager.navigate("com.landaRen.sdk.platform.module.bind.TaptapBindAccountActivity")
                        return
                    }
                    goRealNameOrBack(parentEntity, username)
                }

                override fun getNoticeText(): String {
                    if (runtimeDirector?.isRedirect(1) == true) {
                        return runtimeDirector.invocationDispatch(1, this, arrayOf()) as String
                    }
                    return MDKTools.getString("bind_request")
                }
            })
        compositeSubscription.add(subscription)
    }

    /**
     * Saves the bound account as current, closes the SDK activity, then picks the follow-up:
     * real-name binding first, else optional real-name modification followed by either real-person
     * verification or the final login result.
     */
    private fun goRealNameOrBack(parentEntity: PhoneLoginEntity, username: String?) {
        if (runtimeDirector?.isRedirect(3) == true) {
            runtimeDirector.invocationDispatch(
                3, this, arrayOf(parentEntity, username)
            )
            return
        }
        // The account is rebuilt from loginEntity and marked with the typed username and type 2
        // before it is saved.
        val account = loginEntity?.toAccount()
        account?.loginAccount = username
        account?.type = 2
        val loginManager = MDKConfig.getInstance()
        // The record returned by saveOrUpdate becomes the current account before any follow-up
        // screen opens.
        loginManager.currentAccount = DBManager.getInstance().saveOrUpdate(account)
        mActivity.sdkActivity.finish()
        // reportLoginSuccess runs here only from the real-name onSuccess callback, and the 5 is
        // passed to RealNameManager unchanged.
        if (parentEntity.needBindRealName()) {
            RealNameManager.getInstance().open(object : RealNameCallback {
                override fun onSuccess() {
                    if (runtimeDirector?.isRedirect(0) == true) {
                        runtimeDirector.invocationDispatch(0, this, arrayOf())
                        return
                    }
                    reportLoginSuccess()
                }

                override fun onFailed() {
                    if (runtimeDirector?.isRedirect(1) == true) {
                        runtimeDirector.invocationDispatch(1, this, arrayOf())
                        return
                    }
                }
            }, 5)
            return
        }
        // This branch does not return, so the real-person check and the login result below still
        // run after the modify screen opens.
        if (parentEntity.needModifyRealName()) {
            ModifyRealNameActivity.navigate(parentEntity)
        }
        if (parentEntity.needRealPerson()) {
            RealPersonManager.open(parentEntity)
            return
        }
        // Uses the account built from loginEntity; the non-null assertion throws if the login step
        // never set it.
        val sdkInternalUid = account!!.uid
        val sdkInternalToken = account.token
        LoginManager.getInstance().loginResult(sdkInternalUid, sdkInternalToken, false)
        LoginSuccessTipsManager.getInstance().showOld()
        reportLoginSuccess()
    }

    private fun reportLoginSuccess() {
        if (runtimeDirector?.isRedirect(4) == true) {
            runtimeDirector.invocationDispatch(4, this, arrayOf())
            return
        }
        // Ends at once when the init config marks temple or user mode.
        if (MDKConfig.getInstance().initConfig.isTemple || MDKConfig.getInstance().initConfig.isUser) {
            return
        }
    }
}
