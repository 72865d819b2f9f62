/*
 * Drives the email registration screen by checking input, fetching a human-verification challenge,
 * sending an email code, and submitting the registration. Each of these calls a method on mModel,
 * subscribes to its result and adds the subscription to compositeSubscription. startMMT only
 * fetches challenge data and passes it to the activity, and sendCaptch takes challenge results as
 * optional arguments. A successful registration stores the account as current and closes the
 * screen, then either reports the login result or opens real-name verification. Registration
 * failures become localized toasts, or a dialog offering login when the API reports the email as
 * registered.
 */
package com.landaRen.sdk.platform.module.register

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.RSAUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.net.rxadapter.HttpException
import com.landaren.combo.support.ToastUtils
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Bound to one EmailSendActivity with a new EmailSendModel; mActivity, mModel and
 * compositeSubscription come from BaseMvpPresenter.
 */
class EmailSendPresenter(activity: EmailSendActivity) :
    BaseMvpPresenter<EmailSendActivity, EmailSendModel>(activity, EmailSendModel()) {


    /**
     * Checks stop at the first empty field, show one toast and send no request; e.g. username "a",
     * password "" and captcha "1234" show only password_empty.
     */
    fun register(username: String?, password: String?, captch: String?) {
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(MDKTools.getString("username_empty"))
            return
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(MDKTools.getString("password_empty"))
            return
        }

        if (TextUtils.isEmpty(captch)) {
            ToastUtils.show(MDKTools.getString("captcha_empty"))
            return
        }

        // The password is RSA-encrypted with the embedded public key, and only the encrypted text
        // reaches the model.
        val enPsw = RSAUtils.encryptByPublicKey(
            password,
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"
        )
        // The four empty strings fill positional parameters; only the username, the encrypted
        // password and the captcha carry values.
        val prepare = mModel.register(
            username,
            enPsw,
            "",
            "",
            "",
            "",
            captch
        )
        val subscrocall = prepare.subscribe(object : PhoneLoginEntityProgressSubscriber(mActivity.sdkActivity) {
            override fun call0(entity: PhoneLoginEntity) {
                // A missing account is handled like a timeout: a network_time_out toast is shown
                // and nothing is saved.
                val account = entity.getAccount()?.toAccount()
                if (account == null) {
                    ToastUtils.show(MDKTools.getString("network_time_out"))
                } else {
                    account.setLoginAccount(username)
                    account.setType(2)
                    account.setNewAccount()
                    val instance = MDKConfig.getInstance()
                    // The record returned by saveOrUpdate, not the local object, becomes the
                    // current account.
                    instance.setCurrentAccount(DBManager.getInstance().saveOrUpdate(account))
                    // The screen closes before either follow-up, so neither the login result nor
                    // real-name verification returns to it.
                    mActivity.sdkActivity.finish()
                    // The realName flag on the response's account chooses between finishing login
                    // and opening real-name verification.
                    if (entity.getAccount()!!.isRealName()) {
                        LoginManager.getInstance().loginResult(account.getUid(), account.getToken(), account.getType() == 3)
                    } else {
                        goRealName()
                    }
                }
            }

            override fun onError(e: Throwable?) {
                // Everything runs on the UI thread because it hides the progress dialog and shows
                // toasts or a dialog.
                mActivity.sdkActivity.runOnUiThread(object : Runnable {
                    override fun run() {
                        dismissDialog()
                        val nohttp = MultiLangManager.getString("network_no_connection")
                        when (e) {
                            is APIException -> {
                                if (TextUtils.isEmpty((e as APIException).describe)) {
                                    ToastUtils.show(MultiLangManager.getString("http_unknow_host"))
                                } else {
                                    // For an already registered email a two-button dialog appears;
                                    // only a callback value of 1 starts account login.
                                    if ((e as APIException).isEmailReg()) {
                                        TwoBottomBtnDialog(
                                            mActivity.sdkActivity,
                                            {
                                                if (it == 1) {
                                                    LoginManager.getInstance().accountLogin(null)
                                                }
                                            },
                                            "email_exist",
                                            "re_register",
                                            "go_login"
                                        ).show()
                                    } else
                                        ToastUtils.show((e as APIException).describe)
                                }
                                // Logged for every APIException, whichever toast or dialog was
                                // shown.
                                LogUtils.e("http error " + e.message)
                            }
                            is UnknownHostException -> {
                                ToastUtils.show(MultiLangManager.getString("http_unknow_host"))
                            }
                            is SocketTimeoutException,
                            is HttpException -> {
                                ToastUtils.show(MultiLangManager.getString("http_time_out"))
                            }
                            is ConnectException -> {
                                ToastUtils.show(MultiLangManager.getString("http_unknow_host"))
                            }
                            else -> {
                                ToastUtils.show(MultiLangManager.getString("http_unknow_host"))
                            }
                        }
                    }
                })
            }

        })
        // Kept with the presenter's other requests in compositeSubscription.
        compositeSubscription.add(subscrocall)
    }

    /**
     * Opens real-name verification with mode 2 and empty callbacks, so its outcome is not acted on
     * here.
     */
    fun goRealName() {
        RealNameManager.getInstance().open(object : RealNameCallback {
            override fun onSuccess() {
            }

            override fun onFailed() {
            }

        }, 2)
    }


    /*****************
     * send captch
     */
    fun sendCaptch(
        email: String?,
        key: String? = null,
        challenge: String? = null,
        validate: String? = null,
        seccode: String? = null,
        aliData: String? = null
    ) {
        // Without an email no request is made.
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(MDKTools.getString("email_empty"))
            return
        }

        // Stays null when no challenge data is given; the geetest fields are used only when key
        // and all three challenge values are present.
        var mmtEntity: MMTEntity? = null
        if (!TextUtils.isEmpty(key) && !StringUtils.isEmpty(challenge, validate, seccode)) {
            mmtEntity = MMTEntity()
            mmtEntity!!.setKey(key!!)
            mmtEntity!!.setGeetestChallenge(challenge!!)
            mmtEntity!!.setGeetestValidate(validate!!)
            mmtEntity!!.setGeetestSeccode(seccode!!)
        }

        // aliData replaces any geetest entity with a new one, so when both are given only aliData
        // is sent.
        if (!TextUtils.isEmpty(aliData)) {
            mmtEntity = MMTEntity()
            mmtEntity!!.setAliData(aliData!!)
        }

        // The captcha request is sent with the purpose "regist" and may carry a null mmtEntity.
        val prepare = mModel.sendEmailCaptcha("regist", email!!, mmtEntity)
        val subscrocall = prepare.subscribe(object : ProgressSubscriber<Any>() {
            override fun call(t: Any?) {
                // The success toast inserts the email into the localized text before the activity
                // is told the code was sent.
                ToastUtils.show(StringUtils.safeFormat(MDKTools.getString("send_mail_success"), email))
                mActivity.getCaptchaSuccess()
            }
        })

        compositeSubscription.add(subscrocall)
    }

    /**
     * The username is only checked for emptiness; it is not sent with the challenge request.
     */
    fun startMMT(username: String?) {
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(MDKTools.getString("username_empty"))
            return
        }
        val prepare = mModel.createMMT("2")
        val subscrocall = prepare.subscribe(object : ProgressSubscriber<CreateMMTEntity>() {
            override fun call(createMMTEntity: CreateMMTEntity?) {
                if (createMMTEntity == null) return
                // isGee selects mode 1 with the geetest JSON; otherwise mode 2 receives the ali
                // scene from the challenge data.
                if (createMMTEntity.isGee()) {
                    mActivity.startMMT(1, createMMTEntity.toGeeJson())
                } else {
                    mActivity.startMMT(2, aliScene = createMMTEntity.getMmtData()?.getAliScene()!!)
                }
            }
        })

        compositeSubscription.add(subscrocall)
    }
}
