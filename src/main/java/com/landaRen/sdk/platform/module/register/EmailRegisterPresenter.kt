/*
 * Drives an email-and-password registration screen. startRegister validates input and shows a
 * confirmation dialog. Its confirm button then checks the account through checkEmail, registers
 * directly, or starts MMT verification, depending on two init-config flags. checkEmail's response
 * can restart MMT, offer a go-to-login dialog for an existing email, or hand off to
 * RegisterManager to send a code. finish stores the new account, closes the SDK activity, and
 * either reports the login result or opens real-name verification. Each method first asks the
 * shared static runtimeDirector whether its index is redirected; if so, it passes its arguments to
 * invocationDispatch and skips its own body.
 */
package com.landaRen.sdk.platform.module.register

import android.text.TextUtils
import android.view.View
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.EnsureTipsDialog
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.CheckAccountEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.bind.BaseRegisterEmailPresenter
import com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdModel
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.net.rxadapter.HttpException
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.json.JSONObject

/**
 * The base presenter is built from the activity and a new BindEmailSinglePwdModel for each
 * presenter instance.
 */
@Deprecated(message = "国内已无邮箱注册功能")
class EmailRegisterPresenter(activity: EmailRegisterActivity) :
    BaseRegisterEmailPresenter<EmailRegisterActivity>(activity, BindEmailSinglePwdModel()) {

    // 检查邮箱是否已注册
    fun checkEmail(
        email: String?,
        password: String?,
        key: String? = null,
        challenge: String? = null,
        validate: String? = null,
        seccode: String? = null,
        aliData: String? = null
    ) {

        // Index 0 is checkEmail's slot in this class. The anonymous objects below reuse 0 and 1
        // for their own methods and pass themselves, not the presenter, as this.
        runtimeDirector?.let { it ->
            if (it.isRedirect(0)) {
                it.invocationDispatch(
                    0, this, arrayOf(
                        email,
                        password,
                        key,
                        challenge,
                        validate,
                        seccode,
                        aliData
                    )
                )
                return
            }
        }

        //校验用户名
        if (TextUtils.isEmpty(email)) {
            // TextUtils.isEmpty treats both null and "" as empty, so either one shows a toast and
            // sends no request.
            ToastUtils.show(MDKTools.getString("email_empty"))
            return
        }

        //校验密码
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(MDKTools.getString("password_empty"))
            return
        }
        // entity stays null unless a key comes with challenge, validate and seccode that pass
        // StringUtils.isEmpty, or unless aliData is given.
        var entity: MMTEntity? = null
        if (!TextUtils.isEmpty(key)) {
            if (!StringUtils.isEmpty(challenge, validate, seccode)) {
                entity = MMTEntity()
                // The !! cannot fail here because key was checked as non-empty just above.
                entity.key = key!!
            }
        }
        // When aliData is present, a fresh entity holding only aliData replaces any key-based
        // entity built above.
        if (!TextUtils.isEmpty(aliData)) {
            entity = MMTEntity()
            entity.aliData = aliData!!
        }
        // The subscription goes into compositeSubscription. email!! is safe because the empty
        // check above returned early for null.
        compositeSubscription.add(mModel.checkAccount(
            email!!,
            MDKConfig.getInstance().gameConfig.deviceId,
            entity
        )
            .subscribe(object : ProgressSubscriber<CheckAccountEntity>() {
                // Supplies the notice text used by ProgressSubscriber; inside this subscriber,
                // this method uses redirect index 1.
                override fun getNoticeText(): String {
                    runtimeDirector?.let { run ->
                        if (run.isRedirect(1)) {
                            return (run.invocationDispatch(
                                1,
                                this,
                                EmptyArgs.EMPTY
                            ) as String)
                        }
                    }
                    return MDKTools.getString("phone_message_request")
                }

                // Inside the subscriber, call uses redirect index 0. mmtRequred is checked before
                // exist, so a verification demand wins even for an existing email.
                override fun call(response: CheckAccountEntity) {
                    runtimeDirector?.let { run ->
                        if (run.isRedirect(0)) {
                            run.invocationDispatch(0, this, arrayOf(response))
                            return
                        }
                    }
                    if (response.mmtRequred) {
                        // Restarts verification with the same credentials and ends handling of
                        // this response.
                        startMMT(email, password)
                        return
                    }
                    if (response.exist) {
                        // The dialog gets string keys for its message and two buttons; only which
                        // == 1 acts, and any other value leaves the user on this screen.
                        TwoBottomBtnDialog(
                            mActivity.sdkActivity, object : TwoBottomBtnDialog.OnClick {
                                override fun onClick(which: Int) {
                                    runtimeDirector?.let { run ->
                                        if (run.isRedirect(0)) {
                                            run.invocationDispatch(
                                                0,
                                                this,
                                                arrayOf(which)
                                            )
                                            return
                                        }
                                    }

                                    // The second button opens account login with a null argument.
                                    if (which == 1) {
                                        LoginManager.getInstance().accountLogin(null)
                                    }
                                }
                            },
                            "email_exist",
                            "re_register",
                            "go_login"
                        )
                            .show()

                    } else {
                        // For a new email, code sending is handed to RegisterManager together with
                        // the activity's root view.
                        RegisterManager.getInstance().emailRegisterSendCode(
                            mActivity.sdkActivity,
                            email,
                            password,
                            mActivity.root
                        )
                    }
                }
            }))
    }

    /**
     * Index 1 is startRegister's slot in the presenter class.
     */
    fun startRegister(email: String?, password: String?) {
        runtimeDirector?.let{
            if(it.isRedirect(1)){
                it.invocationDispatch(1,this, arrayOf(email,password))
                return
            }
        }
        //校验用户名
        if (TextUtils.isEmpty(email)) {
            // Same null-or-empty rule as checkEmail, but the toast uses the username_empty key.
            ToastUtils.show(MDKTools.getString("username_empty"))
            return
        }

        //校验密码
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(MDKTools.getString("password_empty"))
            return
        }
        // The confirmation text is the ensure_email string with the email formatted into it.
        var dialog: EnsureTipsDialog = EnsureTipsDialog(
            mActivity.sdkActivity,
            StringUtils.safeFormat(MDKTools.getString("ensure_email"), email),
            MDKTools.getString("register_login")
        ).apply {
            setEnsureListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    runtimeDirector?.let{
                        if(it.isRedirect(0)){
                            it.invocationDispatch(0,this, arrayOf(view))
                            return
                        }
                    }
                    // The dialog is closed before routing. With disableMMt and enableEmailCaptcha
                    // both true, the account is checked first. With only disableMMt true,
                    // registration is called directly. Otherwise MMT verification starts.
                    dismiss()
                    //先检测是否可以注册
                    if (MDKConfig.getInstance().initConfig.disableMMt) {
                        if (MDKConfig.getInstance().initConfig.enableEmailCaptcha) {
                            // Empty strings plus the default null aliData mean checkEmail builds
                            // no MMT entity.
                            checkEmail(email, password, "", "", "", "")
                        } else {
                            // Registration gets empty verification fields and the register_request
                            // string as its notice text.
                            register(
                                email, password, "", "", "",
                                "", MDKTools.getString("register_request")
                            )
                        }
                    } else {
                        startMMT(email, password)
                    }
                }
            })
        }
        dialog.show()
    }

    /**
     * Index 6 for showError. Errors map to toasts by type: UnknownHostException, ConnectException
     * and any other throwable all show http_unknow_host, while SocketTimeoutException and
     * HttpException show http_time_out.
     */
    override fun showError(e: Throwable?, key: String?) {
        runtimeDirector?.let {
            if (it.isRedirect(6)) {
                it.invocationDispatch(6, this, arrayOf(e, key))
                return
            }
        }

        val failLoginNoNetwork = MultiLangManager.getString("network_no_connection")

        // An APIException with an empty describe falls back to http_unknow_host. One flagged
        // isEmailReg gets the same go-to-login dialog as checkEmail. Any other shows describe
        // itself.
        if (e is APIException) {
            if (TextUtils.isEmpty(e.describe)) {
                ToastUtils.show(MultiLangManager.getString("http_unknow_host"))
            } else if (e.isEmailReg) {
                TwoBottomBtnDialog(
                    mActivity.sdkActivity,
                    object : TwoBottomBtnDialog.OnClick {
                        override fun onClick(which: Int) {
                            runtimeDirector?.let { it ->
                                if (it.isRedirect(0)) {
                                    it.invocationDispatch(
                                        0,
                                        this,
                                        arrayOf(which)
                                    )
                                    return
                                }
                            }
                            if (which == 1) {
                                LoginManager.getInstance().accountLogin(null)
                            }
                        }
                    },
                    "email_exist",
                    "re_register",
                    "go_login"
                ).show()
            } else ToastUtils.show(e.describe)
            // Only the APIException branch is logged.
            LogUtils.e("http error " + e.message)
        } else if (e is UnknownHostException) {
            ToastUtils.show(MultiLangManager.getString("http_unknow_host"))
        } else if (e is SocketTimeoutException || e is HttpException) {
            ToastUtils.show(MultiLangManager.getString("http_time_out"))
        } else if (e is ConnectException) {
            ToastUtils.show(MultiLangManager.getString("http_unknow_host"))
        } else {
            ToastUtils.show(MultiLangManager.getString("http_unknow_host"))
        }
    }

    /**
     * Index 3; all five arguments are forwarded unchanged to the activity's startMMT.
     */
    override fun startMMT(type: Int, data: JSONObject?, ali: String, email: String, password: String) {
        runtimeDirector?.let {
            if (it.isRedirect(3)) {
                it.invocationDispatch(3, this, arrayOf(type, data, ali, email, password))
                return
            }
        }
        mActivity.startMMT(type, data, ali, email, password)
    }

    /**
     * Index 2. The account from entity is turned into a bean of type 2, marked new and saved.
     * currentAccount holds whatever saveOrUpdate returns, not the bean itself.
     */
    override fun finish(account: String?, secret: String?, entity: PhoneLoginEntity) {
        runtimeDirector?.let {
            if (it.isRedirect(2)) {
                it.invocationDispatch(2, this, arrayOf(account, secret, entity))
                return
            }
        }
        var bean = entity.account.toAccount()
        bean.loginAccount = account
        bean.type = 2
        bean.setNewAccount()
        MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(bean)

        // The SDK activity is closed in both branches below, before the login result or real-name
        // screen.
        mActivity.sdkActivity.finish()

        // For a real-name account, login is reported with the bean's uid and token, and the third
        // argument is bean.type == 3.
        if (entity.account.isRealName) {
            LoginManager.getInstance().loginResult(
                bean.uid,
                bean.token,
                bean.type == 3
            )
        } else {

            // Without real-name status, login is not reported here; real-name verification opens
            // instead.
            goRealName()
        }
    }

    /**
     * 跳转实名认证
     */
    fun goRealName() {
        // Index 4 for goRealName in the presenter class.
        runtimeDirector?.let { run ->
            if (run.isRedirect(4)) {
                run.invocationDispatch(4, this, EmptyArgs.EMPTY)
                return
            }
        }
        // RealNameManager is opened with the value 2. Inside the callback object, onSuccess uses
        // redirect index 1 and onFailed uses index 0.
        RealNameManager.getInstance().open(object : RealNameCallback {
            override fun onSuccess() {
                runtimeDirector?.let { run ->
                    if (run.isRedirect(1)) {
                        run.invocationDispatch(1, this, EmptyArgs.EMPTY)
                        return
                    }
                }
            }

            override fun onFailed() {
                runtimeDirector?.let { run ->
                    if (run.isRedirect(0)) {
                        run.invocationDispatch(0, this, EmptyArgs.EMPTY)
                        return
                    }
                }
            }
        }, 2)
    }

    /**
     * Index 5; without a redirect this always returns false.
     */
    override fun isShowError(): Boolean {
        runtimeDirector?.let {
            if (it.isRedirect(5)) {
                return (it.invocationDispatch(5, this, EmptyArgs.EMPTY) as Boolean)
            }
        }
        return false
    }

    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }
}
