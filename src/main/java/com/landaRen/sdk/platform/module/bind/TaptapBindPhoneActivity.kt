/*
 * Screen showing the TapTap phone-binding layout and forwarding its actions to
 * TaptapBindPhonePresenter. The constructor builds BindPhoneLayout and makes it the SDK activity's
 * content. It then records a bind-reveal trace and copies the mac_key and kid intent extras into
 * fields that go with each bind request. Captcha requests and the enter-game action go to the
 * presenter, and getCaptchaSuccess starts the layout's countdown once a captcha has been sent.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.bind.view.BindPhoneLayout
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class TaptapBindPhoneActivity: BaseMvpActivity<TaptapBindPhonePresenter> {

    companion object {
        val runtimeDirector: RuntimeDirector? = null
    }

    /**
     * Stays an empty string when the intent lacks the extra or carries an empty or null value; kid
     * below follows the same rule.
     */
    @JvmField
    var macKey: String = ""
    @JvmField
    var kid: String = ""
    @JvmField
    val layout: BindPhoneLayout

    constructor(sdkActivity: SdkActivity, intent: Intent) : super(sdkActivity, intent) {
        layout = BindPhoneLayout(sdkActivity, MDKTools.getString("taptap_tips_phone_bind"), true, false, MDKTools.getString("enter_game"))
        sdkActivity.setContentView(this.layout)
        MDKInternalTracker.trace(MDKInternalTracker.BIND_REVEAL)
        if (intent.hasExtra("mac_key")) {
            val macKeyExtra = intent.getStringExtra("mac_key")
            // TextUtils.isEmpty is true for null as well as "", so the non-null assertion below
            // only runs on a non-empty value.
            if (!TextUtils.isEmpty(macKeyExtra)) {
                this.macKey = macKeyExtra!!
            }
        }
        if (intent.hasExtra("kid")) {
            val kidExtra = intent.getStringExtra("kid")
            if (!TextUtils.isEmpty(kidExtra)) {
                this.kid = kidExtra!!
            }
        }
        this.layout.setListener(object : BindPhoneLayout.ActionListener {
            override fun onCaptcha(captcha: String?) {
                if (runtimeDirector?.isRedirect(1) == true) {
                    runtimeDirector.invocationDispatch(1, this, arrayOf(captcha))
                } else {
                    mPresenter.getCaptcha(captcha)
                }
            }

            override fun onEnterGame(username: String?, captcha: String?) {
                if (runtimeDirector?.isRedirect(0) == true) {
                    runtimeDirector.invocationDispatch(0, this, arrayOf(username, captcha))
                } else {
                    // Passes the entered values on together with the macKey and kid read from the
                    // intent.
                    mPresenter.taptapBind(username, captcha, macKey, kid)
                }
            }
        })
        this.layout.setCloseOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (runtimeDirector?.isRedirect(0) == true) {
                    runtimeDirector.invocationDispatch(0, this, arrayOf(v))
                } else {
                    // Back handling runs first, and the hosting SDK activity is finished after it.
                    onBackPressed(false)
                    mSdkActivity.finish()
                }
            }

        })
    }

    /**
     * Starts the layout's countdown.
     */
    fun getCaptchaSuccess() {
        if (runtimeDirector?.isRedirect(1) == true) {
            runtimeDirector.invocationDispatch(1, this, arrayOf())
        } else {
            layout.startTiming()
        }
    }

    /**
     * Each call builds a new presenter tied to this activity.
     */
    override fun getPresenter(): TaptapBindPhonePresenter {
        if (runtimeDirector?.isRedirect(0) == true) {
            return runtimeDirector.invocationDispatch(0, this, arrayOf()) as TaptapBindPhonePresenter
        }
        return TaptapBindPhonePresenter(this)
    }
}
