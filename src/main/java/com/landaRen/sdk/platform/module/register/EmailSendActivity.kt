/*
 * Runs the email-verification step of email registration. It reads the email and password from the
 * intent, shows an EmailSendLayout, and forwards code entry and send-code taps to the presenter.
 * Unless disableMMt is set, sending a code first goes through presenter.startMMT. The presenter is
 * expected to call startMMT here, which stores geeJson and starts the GeeManager flow; onSuccess
 * then requests the code with that flow's result. Each member first asks the companion m__m
 * RuntimeDirector whether its index is redirected, and if so returns invocationDispatch's result
 * instead of running its own body.
 */
package com.landaRen.sdk.platform.module.register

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
import com.landaRen.sdk.platform.module.register.view.EmailSendLayout
import com.landaRen.support.utils.StringUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

class EmailSendActivity(activity: SdkActivity, intent: Intent) :
    BaseMvpActivity<EmailSendPresenter>(activity, intent), GeeSubscriber {

    /**
     * Set only by startMMT when result is 1; getGeeKey and onSuccess read it, so that call must
     * come first.
     */
    var geeJson: JSONObject? = null

    /**
     * The getter builds a new EmailSendPresenter on every read, passing this activity in.
     */
    override val presenter: EmailSendPresenter
        get() {
            val m__m = EmailSendActivity.m__m
            if (m__m != null && m__m.isRedirect(0)) {
                return m__m.invocationDispatch(0, this, arrayOf()) as EmailSendPresenter
            }
            return EmailSendPresenter(this)
        }

    private lateinit var mLayout: EmailSendLayout

    private var email: String? = null
    private var password: String? = null

    override val backModel: String
        get() {
            val m__m = EmailSendActivity.m__m
            if (m__m != null && m__m.isRedirect(2)) {
                return m__m.invocationDispatch(2, this, arrayOf()) as String
            }
            return EmailRegisterActivity::class.java.name
        }


    init {
        mLayout = EmailSendLayout(activity)
        // Either extra may be missing, leaving email or password null; both go to the presenter as
        // they are.
        email = intent.getStringExtra("register_email")
        password = intent.getStringExtra("password")

        activity.setContentView(mLayout)


        // inputFinish registers with the entered code; sendCode picks between a direct code
        // request and the verification flow.
        mLayout.setAction(object : EmailSendLayout.Action {
            var m__m: RuntimeDirector? = null

            override fun inputFinish(verify: String?) {
                val m__m = this.m__m
                if (m__m != null && m__m.isRedirect(1)) {
                    m__m.invocationDispatch(1, this, arrayOf(verify))
                    return
                }
                mPresenter.register(email, password, verify)
            }

            override fun sendCode() {
                val m__m = this.m__m
                if (m__m != null && m__m.isRedirect(0)) {
                    m__m.invocationDispatch(0, this, arrayOf())
                    return
                }
                val config = MDKConfig.getInstance().initConfig
                if (config.disableMMt) {
                    // With verification disabled, the four verification fields are sent as empty
                    // strings.
                    mPresenter.sendCaptch(email, "", "", "", "")
                } else {
                    mPresenter.startMMT(email)
                }
            }
        })

        mLayout.setMainStyleListener(object : View.OnClickListener {
            var m__m: RuntimeDirector? = null

            override fun onClick(view: View?) {
                val m__m = this.m__m
                if (m__m != null && m__m.isRedirect(0)) {
                    m__m.invocationDispatch(0, this, arrayOf(view))
                    return
                }
                // This path passes the layout's emailInput text as the code argument to register.
                mPresenter.register(email, password, mLayout.emailInput?.text)
            }
        })

        val notice =
            StringUtils.safeFormat(MDKTools.getString("tips_mail_capture"), email)
        mLayout.setNoticeText(notice)

        // Subscribing here lets GeeManager call getGeeKey and onSuccess on this screen; onDestroy
        // removes the subscription.
        GeeManager.getInstance().configGee(mSdkActivity)
        GeeManager.getInstance().add(this)


    }

    /**
     * 获取验证码成功 倒计时
     */
    fun getCaptchaSuccess() {
        val m__m = EmailSendActivity.m__m
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, arrayOf())
            return
        }
        mLayout.startTiming()
    }

    override fun getGeeKey(): JSONObject {
        val m__m = EmailSendActivity.m__m
        if (m__m != null && m__m.isRedirect(4)) {
            return m__m.invocationDispatch(4, this, arrayOf()) as JSONObject
        }
        // Throws if startMMT has not yet stored a JSON object.
        return geeJson!!
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        val m__m = EmailSendActivity.m__m
        if (m__m != null && m__m.isRedirect(6)) {
            m__m.invocationDispatch(6, this, arrayOf(newConfig))
            return
        }
        GeeManager.getInstance().onConfigurationChanged()
    }

    override fun onDestroy() {
        val m__m = EmailSendActivity.m__m
        if (m__m != null && m__m.isRedirect(7)) {
            m__m.invocationDispatch(7, this, arrayOf())
            return
        }
        super.onDestroy()
        GeeManager.getInstance().onDestroy(this)
    }

    override fun onSuccess(result: String?) {
        val m__m = EmailSendActivity.m__m
        if (m__m != null && m__m.isRedirect(5)) {
            m__m.invocationDispatch(5, this, arrayOf(result))
            return
        }

        // A null or empty result ends here, with no dialog and no code request.
        if (TextUtils.isEmpty(result)) return
        GeeManager.getInstance().showSuccessDialog()
        val json = JSONObject(result)
        // optString returns an empty string when mmt_key is absent, but the !! throws if geeJson
        // is still null.
        val mmtKey: String = geeJson?.optString("mmt_key")!!

        // For a result of {"geetest_challenge":"c","geetest_validate":"v","geetest_seccode":"s"}
        // this sends email, the stored mmt_key, "c", "v" and "s"; a missing key becomes an empty
        // string.
        mPresenter.sendCaptch(
            email,
            mmtKey,
            json.optString("geetest_challenge"),
            json.optString("geetest_validate"),
            json.optString("geetest_seccode")
        )
    }

    fun startMMT(result: Int, jsonObject: JSONObject? = null, ali: String = "") {
        val m__m = EmailSendActivity.m__m
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, arrayOf(result, jsonObject, ali))
            return
        }
        // Only result 1 acts, storing jsonObject and starting the flow; any other value does
        // nothing.
        when (result) {
            1 -> {
                geeJson = jsonObject
                GeeManager.getInstance().startFlow()
            }
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
