/*
 * Shows a reactivation screen inside the host SdkActivity and, when the user confirms, sends the
 * logging account's reactivate ticket to ReactivateAccountService and builds an Account from the
 * returned PhoneLoginEntity. afterLogin then routes on shared MDKConfig state. If a tempAccount
 * exists, it either binds through createTicket and startTapTapBinding (when a mac_key extra is
 * present) or binds the guest through startBinding or the real-name screen. Otherwise it runs
 * device verification, safe-phone binding or the real-name check before loginResult. Every request
 * subscription joins one CompositeSubscription that onDestroy cancels, and the navigate overloads
 * pass back_model, code, mac_key and kid extras that later steps read.
 */
package com.landaRen.sdk.platform.module.login.reactive

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.RealPersonManager
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.Base64Utils
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.support.ToastUtils
import rx.subscriptions.CompositeSubscription

/**
 * Screen logic hosted by an SdkActivity and driven by the intent it was built with; the confirm
 * button does nothing unless MDKConfig.loggingAccount is set when it is tapped.
 */
@Deprecated(message = "使用plugin ui重构")
class ReactivateAccountActivity(
    sdkActivity: SdkActivity,
    intent: Intent,
) : BaseActivity(sdkActivity, intent) {
    private var mLayout: ReactivateAccountLayout? = null
    /**
     * Collects the subscription of every request made here so that onDestroy can cancel pending
     * callbacks, which would otherwise still run after sdkActivity has finished.
     */
    private var compositeSubscription = CompositeSubscription()

    init {
        // The layout becomes the content view before any listener is attached, so mLayout is
        // non-null for the rest of init.
        ReactivateAccountLayout(sdkActivity).let {
            sdkActivity.setContentView(it)
            mLayout = it
        }
        MDKInternalTracker.trace(MDKInternalTracker.ACTIVE_REVEAL)

        // With a null loggingAccount the tap is ignored: no request is sent and no ACTIVE_REQUEST
        // trace is recorded.
        mLayout?.setMainStyleListener {
            MDKConfig.getInstance().loggingAccount?.let { loggingAccount ->
                MDKInternalTracker.trace(MDKInternalTracker.ACTIVE_REQUEST)
                val subscription = ReactivateAccountService.reactivateAccount(loggingAccount.reactivateTicket)
                    .subscribe(object : PhoneLoginEntityProgressSubscriber(sdkActivity) {
                        // Receives the parsed PhoneLoginEntity from
                        // PhoneLoginEntityProgressSubscriber; the account built here is handed
                        // straight to afterLogin.
                        override fun call0(entity: PhoneLoginEntity) {
                            MDKInternalTracker.trace(MDKInternalTracker.ACTIVE_REQUEST_SUCCESS)
                            ReactivateAccountService.reactivateAccount(loggingAccount.reactivateTicket)
                            // Type 4 converts with toTapTapAccount and any other type with
                            // toAccount; both paths assert entity.account is non-null, so a
                            // response without an account throws here.
                            val reactiveAccount = if (loggingAccount.type == 4)
                                entity.account?.toTapTapAccount()!! else entity.account!!.toAccount()
                            // The rebuilt account keeps the logging account's type, login name and
                            // nickname, replacing whatever the conversion produced.
                            reactiveAccount.type = loggingAccount.type
                            reactiveAccount.loginAccount = loggingAccount.loginAccount
                            reactiveAccount.nickName = loggingAccount.nickName
                            afterLogin(reactiveAccount, entity)
                        }

                        // The failure trace is recorded after the base subscriber's own error
                        // handling has run.
                        override fun onError(e: Throwable?) {
                            super.onError(e)
                            MDKInternalTracker.trace(MDKInternalTracker.ACTIVE_REQUEST_FAILED)
                        }

                        override fun getNoticeText(): String {
                            return MDKTools.getString("login_request")
                        }
                    })
                compositeSubscription.add(subscription)
            }
        }
        // Closing finishes the host, records the close trace and then goes back with the flag set
        // to true.
        mLayout?.setCloseOnClickListener {
            sdkActivity.finish()
            MDKInternalTracker.trace(MDKInternalTracker.ACTIVE_CLOSE)
            onBackPressed(true)
        }
    }

    /**
     * Checks tempAccount first, so in that branch the device-grant and safe-mobile flags of the
     * entity are never looked at; the remaining branches are tried in order, and only the first
     * match runs.
     */
    private fun afterLogin(reactiveAccount: Account, entity: PhoneLoginEntity) {
        if (MDKConfig.getInstance().tempAccount != null) {
            // mac_key is only put by the three-argument navigate, so its presence selects the
            // ticket-and-bind path over guest binding.
            val macKey = intent.getStringExtra("mac_key")
            if (macKey != null) {
                createTicket(entity, reactiveAccount.mobile ?: "", reactiveAccount.uid, reactiveAccount.token, macKey, intent.getStringExtra("kid"))
            } else {
                // tempAccount is replaced before startBinding, because startBinding sends
                // tempAccount.uid as aid and its success handler reads tempAccount again.
                MDKConfig.getInstance().tempAccount = reactiveAccount
                // Finishes this screen and opens NewGuestBindPhoneActivity through RealNameManager
                // with mode 3, forwarding the code extra together with the new uid and token.
                if (entity.needBindRealName()) {
                    sdkActivity.finish()
                    val mIntent = Intent()
                    mIntent.putExtra("code", intent.getStringExtra("code"))
                    mIntent.putExtra("uid", reactiveAccount.uid)
                    mIntent.putExtra("token", reactiveAccount.token)
                    RealNameManager.getInstance().open("com.landaRen.sdk.platform.module.bind.NewGuestBindPhoneActivity", mIntent, 3)
                } else {
                    startBinding(reactiveAccount)
                }
            }
        } else if (entity.isDeviceGrantRequired) {
            // The account is saved and made current before login verification starts, so the
            // verify flow works on the reactivated account; the host finishes only after that flow
            // has been started.
            MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(reactiveAccount)
            LoginManager.getInstance().startLoginVerify(sdkActivity, entity.account!!.verifyMobile,
                entity.account!!.verifyType, !TextUtils.isEmpty(entity.account!!.mobile),
                !TextUtils.isEmpty(entity.account!!.safeMobile), entity)
            sdkActivity.finish()
        } else if (entity.isSafeMobileRequired) {
            MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(reactiveAccount)
            // The host view is hidden while the safe-phone binding runs. onSuccess and onFailed
            // make it visible again, while verifyEmailClose only finishes the host.
            sdkActivity.window.decorView.visibility = View.GONE
            BindManager.getInstance().bindSafePhone(object : BindSafePhoneCallback() {
                override fun onSuccess() {
                    realNameCheck(entity, reactiveAccount)
                    sdkActivity.window.decorView.visibility = View.VISIBLE
                }

                override fun verifyEmailClose() {
                    sdkActivity.finish()
                }

                // On failure the user is sent back to the login UI instead of continuing the
                // login.
                override fun onFailed() {
                    sdkActivity.finish()
                    LoginManager.getInstance().showLoginUI()
                    sdkActivity.window.decorView.visibility = View.VISIBLE
                }
            }, reactiveAccount.uid, reactiveAccount.token, reactiveAccount.email)
        } else {
            realNameCheck(entity, reactiveAccount)
        }
    }

    /**
     * Shared cleanup for every ticket and bind failure: it closes the screen, reopens phone login
     * and clears tempAccount, so a later afterLogin does not take the guest-binding branch.
     */
    private fun bindError() {
        sdkActivity.finish()
        LoginManager.getInstance().phoneLogin(null)
        MDKConfig.getInstance().tempAccount = null
    }

    /**
     * Runs after a successful third-party bind. It rebuilds the account with toAccount regardless
     * of the original type and forces type 1; the final branch asserts that the account is
     * non-null.
     */
    private fun goRealNameOrBack(entity: PhoneLoginEntity, loginAccount: String?) {
        val account = entity.account?.toAccount()
        account?.loginAccount = loginAccount
        account?.type = 1
        MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(account)
        sdkActivity.finish()
        // Checks in the same order as realNameCheck (bind real name, modify real name, real
        // person, otherwise success), but opens real-name mode 5 with a callback that does
        // nothing.
        if (entity.needBindRealName()) {
            RealNameManager.getInstance().open(object : RealNameCallback {
                override fun onSuccess() {}
                override fun onFailed() {}
            }, 5)
        } else if (entity.needModifyRealName()) {
            ModifyRealNameActivity.navigate(entity)
        } else if (entity.needRealPerson()) {
            RealPersonManager.open(entity)
        } else {
            LoginManager.getInstance().loginResult(account!!.uid, account.token, false)
        }
    }

    /**
     * Finishes the host and stores the given account as current before branching; the real-name
     * bind opens mode 3 with an empty name and carries uid and token in the intent.
     */
    private fun realNameCheck(entity: PhoneLoginEntity, account: Account) {
        sdkActivity.finish()
        MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(account)
        if (entity.needBindRealName()) {
            val intent = Intent()
            intent.putExtra("uid", account.uid)
            intent.putExtra("token", account.token)
            RealNameManager.getInstance().open("", intent, 3)
        } else if (entity.needModifyRealName()) {
            ModifyRealNameActivity.navigate(entity)
        } else if (entity.needRealPerson()) {
            RealPersonManager.open(entity)
        } else {
            LoginManager.getInstance().loginResult(account.uid, account.token, false)
        }
    }

    /**
     * Sends the current account's uid as guest_id and the temp account's uid as aid, signed by
     * completeSign; the temp account must be non-null here, because its uid is read without a null
     * check.
     */
    private fun startBinding(account: Account) {
        val params = HashMap<String, Any?>()
        params["guest_id"] = MDKAccountManager.getCurrentAccount()?.uid
        params["device"] = MDKConfig.getInstance().gameConfig.deviceId
        params["aid"] = MDKConfig.getInstance().tempAccount.uid
        params["region"] = MDKConfig.getInstance().gameConfig.region
        params["token"] = account.token
        val subscription = AccountService.guestBind(HttpCompleteUtils.completeSign(params)).subscribe(object : ProgressSubscriber<Any?>() {
            override fun call(o: Any?) {
                // currentUid, userId and token are read before temp2Current runs, so
                // bindSuccessTips gets the uid that was current before that call and the temp
                // account's uid and token.
                val currentUid = MDKAccountManager.getCurrentAccount()?.uid
                val userId = MDKConfig.getInstance().tempAccount.uid
                val token = MDKConfig.getInstance().tempAccount.token
                MDKConfig.getInstance().temp2Current()
                DBManager.getInstance().saveOrUpdate(MDKAccountManager.getCurrentAccount())
                DBManager.getInstance().deleteGuest()
                sdkActivity.finish()
                // The bind and real-name callbacks fire independently, each only when the current
                // account read after temp2Current has a non-empty mobile or identityCard; both can
                // fire for one account.
                if (!TextUtils.isEmpty(MDKAccountManager.getCurrentAccount()?.mobile)) {
                    InitManager.callBindCallback(userId)
                }
                if (!TextUtils.isEmpty(MDKAccountManager.getCurrentAccount()?.identityCard)) {
                    InitManager.callRealNameCallback(userId)
                }
                BindManager.getInstance().bindSuccessTips(MDKAccountManager.getCurrentAccount()?.showName ?: "",
                    currentUid,
                    userId,
                    token
                )
            }

            override fun getNoticeText(): String {
                return MDKTools.getString("bind_request")
            }

            // A failed guest bind clears tempAccount but leaves the screen open.
            override fun onError(e: Throwable) {
                super.onError(e)
                MDKConfig.getInstance().tempAccount = null
            }
        })
        compositeSubscription.add(subscription)
    }

    /**
     * Requests an unsigned ticket with action_type bind_third. Only a response with isSuccess true
     * continues to startTapTapBinding; a false result and a request error both end in bindError.
     */
    fun createTicket(entity: PhoneLoginEntity, loginAccount: String, accountId: String?, gameToken: String?, macKey: String?, kid: String?) {
        val params = hashMapOf(
            "action_type" to "bind_third",
            "account_id" to accountId,
            "game_token" to gameToken
        )
        val subscription = AccountService.createTicket(HttpCompleteUtils.completeNotSign(params)).subscribe(object : ProgressSubscriber<TicketEntity>() {
            override fun call(ticketEntity: TicketEntity) {
                if (ticketEntity.isSuccess) {
                    startTapTapBinding(entity, loginAccount, ticketEntity.ticket, macKey, kid)
                } else {
                    bindError()
                }
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                bindError()
            }

            override fun getNoticeText(): String {
                return MDKTools.getString("bind_request")
            }
        })
        compositeSubscription.add(subscription)
    }

    /**
     * For the two login screens it builds a new result with check_agreement_status false and
     * pre-fills username only for account type 1 or 2 with a non-empty loginAccount; any other
     * back_model returns backIntent unchanged.
     */
    override fun getBackData(): Intent? {
        return if (TextUtils.equals(backModel, "com.landaRen.sdk.platform.module.login.NewAccountLoginActivity") ||
            TextUtils.equals(backModel, "com.landaRen.sdk.platform.module.login.NewPhoneLoginActivity")
        ) {
            val intent = Intent()
            intent.putExtra("check_agreement_status", false)
            val account = MDKConfig.getInstance().loggingAccount
            if (account != null && !TextUtils.isEmpty(account.loginAccount) &&
                (account.type == 2 || account.type == 1)
            ) {
                intent.putExtra("username", account.loginAccount)
            }
            intent
        } else {
            backIntent
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here drops any request still in flight, so its success or error handler never
        // runs against the finished screen.
        compositeSubscription.unsubscribe()
    }

    /**
     * access_token is the Base64 of the UTF-8 bytes of a JSON object holding mac_key, kid and
     * client_id; the ticket from createTicket is sent as action_ticket, and the request is signed.
     */
    fun startTapTapBinding(entity: PhoneLoginEntity, loginAccount: String, ticket: String?, macKey: String?, kid: String?) {
        val macParams = HashMap<String, Any?>()
        macParams["mac_key"] = macKey
        macParams["kid"] = kid
        macParams["client_id"] = MDKConfig.getInstance().gameConfig.taptapClientId
        val params = HashMap<String, Any?>()
        params["action_ticket"] = ticket
        params["thirdparty"] = "tp"
        params["access_token"] = Base64Utils.encode(GsonUtils.toString(macParams).toByteArray())
        val subscription = AccountService.taptapBind(HttpCompleteUtils.completeSign(params)).subscribe(object : ProgressSubscriber<Any?>() {
            override fun call(o: Any?) {
                MDKConfig.getInstance().temp2Current()
                goRealNameOrBack(entity, loginAccount)
            }

            // bindError runs for every failure; a repeated-bind APIException then shows its own
            // toast in place of the base error handling.
            override fun onError(e: Throwable?) {
                bindError()
                if (e is APIException && e.isBindRepeated) {
                    ToastUtils.show(MDKTools.getString("taptap_tips_phone_bind_repeated"))
                } else {
                    super.onError(e)
                }
            }

            override fun getNoticeText(): String {
                return MDKTools.getString("bind_request")
            }
        })
        compositeSubscription.add(subscription)
    }

    companion object {
        /**
         * Passes a null backModel, so no back_model extra is stored and getBackData falls through
         * to backIntent.
         */
        fun navigate() {
            navigate(null)
        }

        /**
         * Starts SdkActivity with a model extra naming this class, which the host uses to build
         * this screen; the same task flags are set in every overload.
         */
        fun navigate(backModel: String?) {
            val context = MDKConfig.getInstance().getActivity()
            val intent = Intent(context, SdkActivity::class.java)
            intent.putExtra("model", ReactivateAccountActivity::class.java.name)
            if (!TextUtils.isEmpty(backModel)) {
                intent.putExtra("back_model", backModel)
            }
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            MDKConfig.getInstance().getActivity().startActivity(intent)
        }

        /**
         * The code extra stored here is read back in afterLogin and forwarded to the guest
         * bind-phone screen.
         */
        fun navigate(code: String, backModel: String?) {
            val context = MDKConfig.getInstance().getActivity()
            val intent = Intent(context, SdkActivity::class.java)
            intent.putExtra("model", ReactivateAccountActivity::class.java.name)
            if (!TextUtils.isEmpty(backModel)) {
                intent.putExtra("back_model", backModel)
            }
            intent.putExtra("code", code)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            MDKConfig.getInstance().getActivity().startActivity(intent)
        }

        /**
         * mac_key and kid are always stored or skipped together, but afterLogin only tests mac_key
         * to pick the ticket path.
         */
        fun navigate(macKey: String?, kid: String?, backModel: String?) {
            val context = MDKConfig.getInstance().getActivity()
            val intent = Intent(context, SdkActivity::class.java)
            if (macKey != "") {
                intent.putExtra("mac_key", macKey)
                intent.putExtra("kid", kid)
            }
            intent.putExtra("model", ReactivateAccountActivity::class.java.name)
            if (!TextUtils.isEmpty(backModel)) {
                intent.putExtra("back_model", backModel)
            }
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            MDKConfig.getInstance().getActivity().startActivity(intent)
        }
    }
}
