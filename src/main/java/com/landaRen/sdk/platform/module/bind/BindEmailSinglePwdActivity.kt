/*
 * Runs a screen where the given username either logs in or registers/binds using the password
 * typed into the layout's email input, depending on the "bind_single_type" extra. The constructor
 * builds a BindEmailLayout, reads intent extras, may start binding or a login right away, and
 * routes button clicks and input-finish callbacks to the presenter. Depending on initConfig flags,
 * a submission goes straight to register, to sendCaptcha, or first through a verification flow. In
 * that flow the presenter calls startMMT, which stores geeJson and starts GeeManager's flow.
 * onSuccess then combines geeJson's mmt_key with the returned geetest fields to call sendCaptcha
 * or register.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.GeeManager
import com.landaRen.sdk.platform.config.GeeSubscriber
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.bind.view.BindEmailLayout
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.support.ToastUtils
import org.json.JSONObject

class BindEmailSinglePwdActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<BindEmailSinglePwdPresenter>(sdkActivity), GeeSubscriber {

    var mLayout: BindEmailLayout? = null
    var username = ""
    var password = ""
    var login = false
    /**
     * Set only by startMMT when state is 1. getGeeKey and onSuccess dereference it with !!, so
     * they need startMMT to have run first.
     */
    private var geeJson: JSONObject? = null

    init {
        // True sends every submit path to login. False sends it to register, captcha or
        // verification.
        this.login = intent.getBooleanExtra("bind_single_type", false)
        mLayout = BindEmailLayout(
            sdkActivity,
            2,
            login,
            false
        )
        sdkActivity.setContentView(mLayout)
        username = intent.getStringExtra("username")  ?: ""

        // 判断是哪个界面跳转过来的
        val from_model = intent.getStringExtra("from_model")

        // Shows the "guest_bind_email" string with the username formatted into it.
        mLayout?.setNoticeText(StringUtils.safeFormat(MDKTools.getString("guest_bind_email"), username), true)

        // For "real_name", the passed password fills the input and binding starts at once. For
        // "account_verify", login is retried only when verify_success is true. Any other or
        // missing from_model does neither.
        if ("real_name" == from_model) {
            password = intent.getStringExtra("password") ?: ""
            mLayout?.getEmailInput()?.setText(password)
            mPresenter.startBinding()
        } else if ("account_verify" == from_model) {
            password = intent.getStringExtra("password") ?: ""
            mLayout?.getEmailInput()?.setText(password);

            val success = intent.getBooleanExtra("verify_success", false)
            if (success) {
                //验证成功，重新发起请求
                mPresenter.login(username, password)
            }
        }

        // In register mode with email captcha enabled, an empty captcha field shows a toast and
        // stops; otherwise register receives the captcha text. With captcha disabled,
        // checkMMTToggle picks direct register or verification.
        mLayout?.setMainStyleListener(View.OnClickListener {
            if (login) {
                mPresenter.login(username, mLayout?.getEmailInput()!!.getText())
            } else {
                if (MDKConfig.getInstance().initConfig.enableEmailCaptcha) {
                    val captEmail = mLayout?.getSendCaptchaInput()?.getText()

                    if (TextUtils.isEmpty(captEmail)) {
                        ToastUtils.show(MDKTools.getString("captcha_empty"))
                        return@OnClickListener
                    }

                    mPresenter.register(username, mLayout?.getEmailInput()!!.getText(), captcha = mLayout?.getSendCaptchaInput()?.getText())
                } else {
                    checkMMTToggle(mLayout?.getEmailInput()!!.getText())
                }
            }
        })
        mLayout?.setFindPwdListener(View.OnClickListener {
            val intent = Intent()
            intent.putExtra("username", username)
            intent.putExtra("bind_single_type", login)
            WebManager.getInstance().load(
                MdkDomain.webForgetPwd, BindEmailSinglePwdActivity::class.java.name,
                intent, 4, MDKTools.getString("forget_pwd")
            )
        })
        // inputFinish mirrors the main button but logs in with the email value it receives.
        // sendCode calls checkMMTToggle with captcha=true, so startMMT gets no email.
        mLayout?.setAction(object : BindEmailLayout.Action {
            override fun inputFinish(email: String?) {
                if (login) {
                    mPresenter.login(username, email)
                } else {
                    if (MDKConfig.getInstance().initConfig.enableEmailCaptcha) {
                        val captEmail = mLayout?.getSendCaptchaInput()?.getText()

                        if (TextUtils.isEmpty(captEmail)) {
                            ToastUtils.show(MDKTools.getString("captcha_empty"))
                            return
                        }

                        mPresenter.register(username, mLayout?.getEmailInput()!!.getText(), captcha = mLayout?.getSendCaptchaInput()?.getText())
                    } else {
                        checkMMTToggle(email)
                    }
                }
            }

            override fun sendCode() {
                // 发送验证码，判断验证码开关是否打开
                checkMMTToggle("", true)
            }
        })

        // Registers this activity as a GeeSubscriber; onDestroy hands it back to
        // GeeManager.onDestroy.
        GeeManager.getInstance().configGee(mSdkActivity)
        GeeManager.getInstance().add(this)
        // Closing finishes the host activity and reports a failed bind to BindManager.
        mLayout?.setCloseOnClickListener(View.OnClickListener {
            mSdkActivity.finish()
            BindManager.getInstance().callbackFailed()
        })
    }

    /**
     * 检查验证码开关
     *
     * @param email    注册邮箱
     * @param captcha  是否为发送验证码
     */
    private fun checkMMTToggle(email: String?, captcha: Boolean? = null) {
        // disableMMt skips verification and passes empty key and geetest strings. Example:
        // disableMMt=true and enableEmailCaptcha=false leads to register with the input text and
        // four empty strings.
        if (MDKConfig.getInstance().initConfig.disableMMt) {
            if (MDKConfig.getInstance().initConfig.enableEmailCaptcha) {
                mPresenter.sendCaptcha(username, "", "", "", "");
            } else {
                mPresenter.register(username, mLayout?.getEmailInput()?.getText()!!, "", "", "", "", MDKTools.getString("bind_request"), mLayout?.getSendCaptchaInput()?.getText())
            }
        } else {
            // Only captcha == true, from sendCode, omits the email; null or false passes it.
            if (captcha == true) {
                mPresenter.startMMT(username);
            } else {
                mPresenter.startMMT(username, email);
            }
        }
    }

    /**
     * 开启验证
     */
    fun startMMT(state: Int, geeJson: JSONObject? = null, ali: String = "") {
        // Any state other than 1 does nothing, leaving geeJson unchanged.
        if (state == 1) {
            this@BindEmailSinglePwdActivity.geeJson = geeJson

            GeeManager.getInstance().startFlow()
        }
    }

    override fun getBackModel(): String {
        return BindEmailActivity::class.java.name
    }

    /**
     * Back navigation targets BindEmailActivity and carries the username.
     */
    override fun getBackData(): Intent {
        val intent = Intent()
        intent.putExtra("username", username)
        return intent
    }

    fun getCaptchaSuccess() {
        // Starts the layout's resend countdown once a captcha has been sent.
        mLayout?.startTiming()
    }

    override fun getPresenter(): BindEmailSinglePwdPresenter {
        return BindEmailSinglePwdPresenter(this)
    }

    override fun getGeeKey(): JSONObject {
        return geeJson!!
    }

    override fun onSuccess(result: String?) {
        // An empty or null result is ignored. Otherwise the result must be JSON holding
        // geetest_challenge, geetest_validate and geetest_seccode, or JSONObject/getString throws.
        if (TextUtils.isEmpty(result)) {
            return
        }
        GeeManager.getInstance().showSuccessDialog()
        val json = JSONObject(result)
        // With email captcha enabled, a successful verification only requests the code.
        // Registration then happens on a later submit, with the captcha filled in.
        if (MDKConfig.getInstance().initConfig.enableEmailCaptcha) {
            mPresenter.sendCaptcha(
                username,
                geeJson?.getString("mmt_key")!!,
                json.getString("geetest_challenge"),
                json.getString("geetest_validate"),
                json.getString("geetest_seccode")
            )
        } else {
            mPresenter.register(
                username,
                mLayout?.getEmailInput()?.getText()!!,
                geeJson?.getString("mmt_key")!!,
                json.getString("geetest_challenge"),
                json.getString("geetest_validate"),
                json.getString("geetest_seccode"),
                MDKTools.getString("bind_request"),
                mLayout?.getSendCaptchaInput()?.getText()
            )
        }
    }

    override fun onConfigurationChanged(configuration: Configuration?) {
        GeeManager.getInstance().onConfigurationChanged()
    }

    override fun onDestroy() {
        super.onDestroy()

        GeeManager.getInstance().onDestroy(this)
    }
}
