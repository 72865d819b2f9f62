/*
 * Builds the email-check layout in the host SdkActivity from the "uid", "token" and "email"
 * extras. It hands the layout's buttons to the presenter registered for
 * "Login.SafePhoneEmailVerify": the code button requests a code with uid and token, and the enter
 * button verifies the typed code. Close and back both end the host but report different things to
 * BindManager's verifyEmailCallback.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.view.View
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.bind.view.VerifyEmailLayout
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaren.combo.plugin.ui.ReplaceableUIManager

/** The email check before a safety phone is bound ("Login.SafePhoneEmailVerify"), hosted by SdkActivity. */
class NewVerifyEmailActivity(
    sdkActivity: SdkActivity,
    intent: Intent
) : BaseInterfaceActivity("Login.SafePhoneEmailVerify", sdkActivity, intent) {

    /** The presenter that BindManager registered for this page. */
    private val mPresenter = ReplaceableUIManager.getInterfaceEvent("Login.SafePhoneEmailVerify")
        .getLifecyclePresenter() as NewVerifyEmailPresenter

    /**
     * Null until init builds the layout; its code button starts the countdown once a captcha is
     * sent.
     */
    var mLayout: VerifyEmailLayout? = null

    /**
     * Runs after mPresenter is set, because that property is declared first. Step 1 of the verify
     * trace is recorded before the layout appears, and a missing email shows as an empty string.
     */
    init {
        val uid = intent.getStringExtra("uid")
        val token = intent.getStringExtra("token")
        val email = intent.getStringExtra("email")
        MDKInternalTracker.traceVerify(
            2, 1
        )
        mLayout = VerifyEmailLayout(sdkActivity, email ?: "", true)
        sdkActivity.setContentView(mLayout)
        mLayout?.setListener(object : VerifyEmailLayout.ActionListener {
            override fun onCaptcha() {
                mPresenter.getCaptcha(uid, token, VerifyEmailGetCaptchaCallback(null))
            }

            override fun onEnterGame(code: String?) {
                mPresenter.verify(code)
            }
        })
        mLayout?.setCloseOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The close button reports verifyEmailClose, while the back button below reports
                // onFailed.
                BindManager.getInstance().verifyEmailCallback?.verifyEmailClose()
                mSdkActivity.finish()
            }
        })
        mLayout?.setBackOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BindManager.getInstance().verifyEmailCallback?.onFailed()
                mSdkActivity.finish()
            }
        })
    }
}
