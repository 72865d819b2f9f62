/*
 * Shows the guest phone-bind layout in the host SdkActivity and hands its buttons to the presenter
 * registered for "Login.PhoneBind". The code button asks for a captcha and starts the layout's
 * countdown on success; the enter button logs in with the phone and code. Leaving by back or by
 * the close button tells BindManager the bind failed.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.view.View
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.bind.view.BindPhoneLayout
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity
import com.landaren.combo.plugin.ui.ReplaceableUIManager

/** The guest's phone bind ("Login.PhoneBind"), hosted by SdkActivity. */
class NewGuestBindPhoneActivity(activity: SdkActivity, intent: Intent) : BaseInterfaceActivity("Login.PhoneBind", activity, intent) {
    private val mLayout: BindPhoneLayout

    /** The presenter that BindManager registered for this page. */
    private val mPresenter = ReplaceableUIManager.getInterfaceEvent("Login.PhoneBind")
        .getLifecyclePresenter() as NewGuestBindPhonePresenter

    fun getCaptchaSuccess() {
        mLayout.startTiming()
    }

    override fun onBackPressed(fromUser: Boolean) {
        super.onBackPressed(fromUser)
        BindManager.getInstance().callbackFailed()
    }

    /**
     * mPresenter is declared above this block, so it is already set when the block runs. When
     * opened with from_model "real_name", the page fills in the temp account's login name and the
     * "code" extra, then starts binding at once.
     */
    init {
        mLayout = BindPhoneLayout(activity)
        activity.setContentView(mLayout)
        if ("real_name" == intent.extras?.getString("from_model")) {
            val account = MDKConfig.getInstance().tempAccount.loginAccount
            mLayout.setPhoneAndCode(account, intent.extras?.getString("code"))
            mPresenter.startBinding()
        }
        mLayout.setListener(object : BindPhoneLayout.ActionListener {
            override fun onCaptcha(phone: String?) {
                mPresenter.getCaptcha(phone, object : NewGuestBindPhonePresenter.IGetCaptchaCallback {
                    // The seconds value is not used.
                    override fun onSuccess(seconds: Int) = getCaptchaSuccess()

                    override fun onFailed() {}
                })
            }

            override fun onEnterGame(phone: String?, code: String?) {
                mPresenter.login(phone, code)
            }
        })


        //点击关闭按钮时需要手动调用回调方法，所以不能通过 onBackPressed 判断
        mLayout.setCloseOnClickListener(View.OnClickListener {
            BindManager.getInstance().callbackFailed()
            mSdkActivity.finish()
        })
    }
}
