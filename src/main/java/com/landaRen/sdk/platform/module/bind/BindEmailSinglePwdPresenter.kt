/*
 * Binds the current guest account to an email account from the single-password bind screen. The
 * screen calls startMMT(email) to get a verification challenge, sendCaptcha to mail a code, and
 * login, which must pass ManMachineVerify before realLogin sends the credentials. A successful
 * login stores the resulting account as MDKConfig's tempAccount. Flags on the response then route
 * to device verification, safe-phone binding, the real-name screen, or straight to startBinding,
 * which links the guest to tempAccount and makes tempAccount current. Every subscription made here
 * is added to compositeSubscription, and every method, including each anonymous override, first
 * offers the call to m__m.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.LoginEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

/**
 * Presenter for BindEmailSinglePwdActivity whose model is a BindEmailSinglePwdModel created here;
 * each use casts mModel back to that type to reach its bind-specific calls.
 */
class BindEmailSinglePwdPresenter(activity: BindEmailSinglePwdActivity) :
    BaseRegisterEmailPresenter<BindEmailSinglePwdActivity>(
        activity,
        BindEmailSinglePwdModel()
    ) {

    companion object {
        /**
         * When set and isRedirect(i) returns true for a method's index, that method passes its
         * arguments to invocationDispatch and skips its own body. The indexes 0 to 8 belong to
         * this class's methods. Each anonymous subscriber or callback counts its own indexes from
         * 0 again.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
        /**
         * Values passed as the type argument of mActivity.startMMT to pick which challenge the
         * activity runs: TYPE_GEE comes with Gee settings JSON, TYPE_ALI with a scene string.
         */
        const val TYPE_GEE = 1
        const val TYPE_ALI = 2
    }

    /**
     * Mails a code for the "regist" purpose to email. Challenge results are attached only when
     * they are complete. On success it shows a toast with the email filled into the format and
     * tells the activity through getCaptchaSuccess. An empty email only shows a toast and sends
     * nothing.
     */
    fun sendCaptcha(
        email: String?,
        token: String?,
        geetestChallenge: String?,
        geetestValidate: String?,
        geetestSeccode: String?
    ) {
        if (m__m?.isRedirect(0) == true) {
            m__m?.invocationDispatch(
                0,
                this,
                arrayOf<Any?>(
                    email,
                    token,
                    geetestChallenge,
                    geetestValidate,
                    geetestSeccode
                )
            )
            return
        }
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(MDKTools.getString("email_empty"))
        } else {
            var mmtEntity: MMTEntity? = null
            // The MMT entity is built only when token is non-empty and StringUtils.isEmpty reports
            // false for the three Gee values; the !! assertions below rely on this check.
            // Otherwise null is sent with the request.
            if (!TextUtils.isEmpty(token) && !StringUtils.isEmpty(geetestChallenge, geetestValidate, geetestSeccode)) {
                mmtEntity = MMTEntity()
                mmtEntity.key = token!!
                mmtEntity.geetestChallenge = geetestChallenge!!
                mmtEntity.geetestValidate = geetestValidate!!
                mmtEntity.geetestSeccode = geetestSeccode!!
            }
            val overallResponseObservable =
                (mModel as BindEmailSinglePwdModel).sendEmailCaptcha("regist", email!!, mmtEntity)
            compositeSubscription.add(
                overallResponseObservable.subscribe(object :
                    ProgressSubscriber<Any>() {
                    public override fun call(data: Any?) {
                        if (m__m?.isRedirect(0) == true) {
                            m__m?.invocationDispatch(0, this, arrayOf<Any?>(data))
                            return
                        }
                        ToastUtils.show(StringUtils.safeFormat(MDKTools.getString("send_mail_success"), email))
                        mActivity.getCaptchaSuccess()
                    }
                })
            )
        }
    }

    /**
     * Sends guest_id, the current account's uid, together with aid and token from tempAccount,
     * plus device and region, all signed by completeSign. It expects tempAccount to have been set
     * by realLogin or finish first.
     */
    fun startBinding() {
        if (m__m?.isRedirect(7) == true) {
            m__m?.invocationDispatch(7, this, arrayOfNulls<Any>(0))
            return
        }
        val hashMap = HashMap<String, Any?>()
        hashMap["guest_id"] = MDKAccountManager.getCurrentAccount()?.uid
        hashMap["device"] = MDKConfig.getInstance().gameConfig.deviceId
        hashMap["aid"] = MDKConfig.getInstance().tempAccount.uid
        hashMap["region"] = MDKConfig.getInstance().gameConfig.region
        hashMap["token"] = MDKConfig.getInstance().tempAccount.token
        compositeSubscription.add(
            (mModel as BindEmailSinglePwdModel).bind(
                HttpCompleteUtils.completeSign(
                    hashMap
                )
            ).subscribe(object : ProgressSubscriber<Any>() {
                public override fun call(data: Any) {
                    if (m__m?.isRedirect(0) == true) {
                        m__m?.invocationDispatch(0, this, arrayOf(data))
                        return
                    }
                    // These values are read before temp2Current(). guestUid therefore still refers
                    // to the account that was current when the request started, while the checks
                    // below read getCurrentAccount() after the switch.
                    val guestUid = MDKAccountManager.getCurrentAccount()?.uid
                    val aid = MDKConfig.getInstance().tempAccount.uid
                    val token = MDKConfig.getInstance().tempAccount.token
                    MDKConfig.getInstance().temp2Current()
                    // Persists the now-current account and removes the guest record, so the local
                    // store matches the new binding.
                    DBManager.getInstance().saveOrUpdate(MDKAccountManager.getCurrentAccount())
                    DBManager.getInstance().deleteGuest()
                    // 绑定成功原路返回
                    mActivity.sdkActivity.finish()
                    // The bind and real-name callbacks fire only when the account already carries
                    // a mobile number or an identity card, each tested separately, so both, one or
                    // neither may fire.
                    if (!TextUtils.isEmpty(MDKAccountManager.getCurrentAccount()?.mobile)) {
                        InitManager.callBindCallback(aid)
                    }
                    if (!TextUtils.isEmpty(MDKAccountManager.getCurrentAccount()?.identityCard)) {
                        InitManager.callRealNameCallback(aid)
                    }
                    // A null showName becomes an empty string so the tips dialog always gets a
                    // non-null name.
                    val username = MDKAccountManager.getCurrentAccount()?.showName ?: ""
                    // 弹出绑定成功提示弹窗
                    BindManager.getInstance().bindSuccessTips(username, guestUid, aid, token)
                }

                // Supplies the notice text the progress subscriber uses while the bind request
                // runs.
                override fun getNoticeText(): String {
                    if (m__m?.isRedirect(1) == true) {
                        val runtimeDirector = m__m
                        return runtimeDirector?.invocationDispatch(
                            1,
                            this, arrayOfNulls<Any>(0)
                        ) as String
                    }
                    return MDKTools.getString("bind_request")
                }

                // Clears tempAccount before normal error handling so a failed bind leaves no
                // half-promoted account behind.
                override fun onError(exception: Throwable?) {
                    if (m__m?.isRedirect(2) == true) {
                        m__m?.invocationDispatch(2, this, arrayOf(exception))
                        return
                    }
                    MDKConfig.getInstance().tempAccount = null
                    super.onError(exception)
                }
            })
        )
    }

    /**
     * The email is only checked for emptiness and is not sent. createMMT("2") returns the
     * challenge settings. If isGee is set, the activity gets TYPE_GEE with the JSON from
     * toGeeJson; otherwise it gets TYPE_ALI with no JSON and the aliScene value. A null result
     * does nothing.
     */
    fun startMMT(email: String?) {
        if (m__m?.isRedirect(1) == true) {
            m__m?.invocationDispatch(1, this, arrayOf<Any?>(email))
            return
        }
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(MDKTools.getString("username_empty"))
        } else {
            compositeSubscription.add(
                (mModel as BindEmailSinglePwdModel).createMMT("2")
                    .subscribe(object : ProgressSubscriber<CreateMMTEntity>() {
                        public override fun call(data: CreateMMTEntity?) {
                            if (m__m?.isRedirect(0) == true) {
                                m__m?.invocationDispatch(0, this, arrayOf<Any?>(data))
                                return
                            }
                            if (data != null) {
                                if (data.isGee) {
                                    mActivity.startMMT(
                                        TYPE_GEE, data.toGeeJson()
                                    )
                                } else {
                                    mActivity.startMMT(
                                        TYPE_ALI, null, data.mmtData?.aliScene!!
                                    )
                                }
                            }
                        }
                    })
            )
        }
    }

    /**
     * Override that forwards only type, settings and scene to the activity. The email and password
     * arguments are not used here.
     */
    override fun startMMT(
        type: Int, geeSetting: JSONObject?, ali: String, email: String, password: String
    ) {
        if (m__m?.isRedirect(6) == true) {
            m__m?.invocationDispatch(
                6, this, arrayOf<Any?>(type, geeSetting, ali, email, password)
            )
            return
        }
        mActivity.startMMT(type, geeSetting, ali)
    }

    /**
     * Checks run in order and stop at the first failure: empty username, empty password, then
     * length. For example, "abc12" has 5 characters and shows the invalid-password toast, while
     * "abc123" passes. Only the passed callback is implemented, and its header is handed on to
     * realLogin.
     */
    fun login(username: String?, password: String?) {
        if (m__m?.isRedirect(2) == true) {
            m__m?.invocationDispatch(2, this, arrayOf<Any?>(username, password))
            return
        }
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(MDKTools.getString("username_empty"))
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.show(MDKTools.getString("password_empty"))
        } else if (password!!.length < 6) {
            ToastUtils.show(MDKTools.getString("invaild_password"))
        } else {
            ManMachineVerify.verify(
                mActivity.sdkActivity, "/shield/api/login", "login", null, null,
                username, object : ManMachineVerify.MMVerifyCallback {
                    override fun passed(header: String) {
                        if (m__m?.isRedirect(0) == true) {
                            m__m?.invocationDispatch(
                                0, this, arrayOf<Any>(header)
                            )
                            return
                        }
                        realLogin(username, password, header)
                    }
                })
        }
    }

    /**
     * Logs in through the model with the verification header. PhoneLoginEntityProgressSubscriber
     * delivers the result to call0.
     */
    private fun realLogin(email: String?, password: String?, header: String?) {
        if (m__m?.isRedirect(3) == true) {
            m__m?.invocationDispatch(
                3,
                this,
                arrayOf<Any?>(email, password, header)
            )
            return
        }
        val login = (mModel as BindEmailSinglePwdModel).login(email, password, header)
        compositeSubscription.add(login.subscribe(object :
            PhoneLoginEntityProgressSubscriber(mActivity.sdkActivity) {
            public override fun call0(data: PhoneLoginEntity) {

                if (m__m?.isRedirect(0) == true) {
                    m__m?.invocationDispatch(0, this, arrayOf(data))
                    return
                }
                // The login account becomes tempAccount with type 2 and loginAccount set to the
                // typed email before any branch. The device-grant, safe-phone and direct paths all
                // read this state later.
                val loginEntity = data.account
                val currentAccount = loginEntity.toAccount()
                currentAccount.loginAccount = email
                currentAccount.type = 2
                MDKConfig.getInstance().tempAccount = currentAccount
                // Device grant comes first. The Intent carries this activity's class name as
                // back_model, the credentials and the bind_single_type flag so the verify flow can
                // return here. It also receives whether mobile and safe mobile are present.
                if (data.isDeviceGrantRequired) {
                    val bindPwdIntent = Intent()
                    bindPwdIntent.putExtra(
                        "back_model",
                        "com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdActivity"
                    )
                    bindPwdIntent.putExtra("username", email)
                    bindPwdIntent.putExtra("password", password)
                    bindPwdIntent.putExtra("bind_single_type", true)
                    LoginManager.getInstance().startLoginVerify(
                        mActivity.sdkActivity,
                        loginEntity.verifyMobile,
                        loginEntity.verifyType,
                        !TextUtils.isEmpty(loginEntity.mobile),
                        !TextUtils.isEmpty(loginEntity.safeMobile),
                        bindPwdIntent,
                        data
                    )
                } else if (data.isSafeMobileRequired) {
                    // The bind layout is hidden while the safe-phone flow runs. onFailed shows it
                    // again, onSuccess continues the bind and then shows it, and verifyEmailClose
                    // finishes the activity.
                    mActivity.mLayout?.visibility = View.GONE
                    BindManager.getInstance().bindSafePhone(object : BindSafePhoneCallback {
                        override fun verifyEmailClose() {
                            if (m__m?.isRedirect(2) == true) {
                                m__m?.invocationDispatch(
                                    2,
                                    this,
                                    arrayOfNulls<Any>(0)
                                )
                                return
                            }
                            mActivity.sdkActivity.finish()
                        }

                        override fun onFailed() {
                            if (m__m?.isRedirect(1) == true) {
                                m__m?.invocationDispatch(
                                    1,
                                    this,
                                    arrayOfNulls<Any>(0)
                                )
                                return
                            }
                            mActivity.mLayout?.visibility = View.VISIBLE
                        }

                        override fun onSuccess() {
                            if (m__m?.isRedirect(0) == true) {
                                m__m?.invocationDispatch(
                                    0,
                                    this,
                                    arrayOfNulls<Any>(0)
                                )
                                return
                            }
                            goBindOrRealName(loginEntity, currentAccount, email, password)
                            mActivity.mLayout?.visibility = View.VISIBLE
                        }
                    }, currentAccount.uid, currentAccount.token, currentAccount.email)
                } else {
                    // With neither requirement, the real-name check or the bind follows at once.
                    goBindOrRealName(loginEntity, currentAccount, email, password)
                }
            }

            override fun getNoticeText(): String {
                if (m__m?.isRedirect(1) == true) {
                    val runtimeDirector = m__m
                    return runtimeDirector?.invocationDispatch(
                        1,
                        this,
                        arrayOfNulls<Any>(0)
                    ) as String
                }
                // Notice text for the login request's progress subscriber.
                return MDKTools.getString("phone_message_request")
            }
        }))
    }

    /**
     * An account that is already real-name verified goes straight to startBinding. Otherwise the
     * real-name screen opens with the credentials, this account's uid and token, and the
     * bind_single_type flag, and names this activity's class as the one to return to.
     */
    fun goBindOrRealName(
        loginEntity: LoginEntity,
        currentAccount: Account,
        email: String?,
        password: String?
    ) {
        if (m__m?.isRedirect(4) == true) {
            m__m?.invocationDispatch(
                4,
                this,
                arrayOf(loginEntity, currentAccount, email, password)
            )
            return
        }
        if (loginEntity.isRealName) {
            startBinding()
        } else {
            val realNameIntent = Intent()
            realNameIntent.putExtra("username", email)
            realNameIntent.putExtra("password", password)
            realNameIntent.putExtra("uid", currentAccount.uid)
            realNameIntent.putExtra("token", currentAccount.token)
            realNameIntent.putExtra("bind_single_type", true)

            RealNameManager.getInstance().open(
                "com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdActivity",
                realNameIntent, 3
            )
        }
    }


    /**
     * Rebuilds tempAccount from the given entity in the same way as realLogin, then makes the same
     * real-name decision. The real-name path reads uid and token back from the tempAccount set
     * just above.
     */
    override fun finish(email: String?, password: String?, loginEntity: PhoneLoginEntity) {
        if (m__m?.isRedirect(5) == true) {
            m__m?.invocationDispatch(
                5, this, arrayOf<Any?>(email, password, loginEntity)
            )
            return
        }
        val account = loginEntity.account.toAccount()
        account.loginAccount = email
        account.type = 2
        MDKConfig.getInstance().tempAccount = account
        if (loginEntity.account.isRealName) {
            startBinding()
        } else {
            goRealName(email, password)
        }
    }

    /**
     * Same Intent as in goBindOrRealName, except that uid and token come from MDKConfig's
     * tempAccount rather than a passed Account, so tempAccount must already be set.
     */
    private fun goRealName(
        email: String?, password: String?
    ) {
        if (m__m?.isRedirect(8) == true) {
            m__m?.invocationDispatch(8, this, arrayOf(email, password))
            return
        }
        val realNameIntent = Intent()
        realNameIntent.putExtra("username", email)
        realNameIntent.putExtra("password", password)
        realNameIntent.putExtra("uid", MDKConfig.getInstance().tempAccount.uid)
        realNameIntent.putExtra("token", MDKConfig.getInstance().tempAccount.token)
        realNameIntent.putExtra("bind_single_type", true)
        RealNameManager.getInstance().open(
            "com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdActivity",
            realNameIntent, 3
        )
    }
}
