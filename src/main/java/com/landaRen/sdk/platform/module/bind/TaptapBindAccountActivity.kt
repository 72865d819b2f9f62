package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.module.bind.view.TaptapBindAccountLayout
import com.landaRen.sdk.platform.module.user.UserManager

/**
 * The TapTap account bind page, opened by BindTaptapActivity.onBind: an account and its password
 * log in, and that account is bound to the TapTap login (mac_key and kid from the launching intent).
 */
class TaptapBindAccountActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<TaptapBindAccountPresenter>(sdkActivity, intent) {

    private val macKey: String? = intent.getStringExtra("mac_key")
    private val kid: String? = intent.getStringExtra("kid")

    @JvmField
    val layout = TaptapBindAccountLayout(sdkActivity)

    init {
        sdkActivity.setContentView(layout)
        layout.setBindListener(object : TaptapBindAccountLayout.OnClickListener {
            override fun onForgetPwd() = UserManager.openForgetPassword()

            override fun onBind(tapAccount: String, tapPassword: String) =
                mPresenter.taptapBind(tapAccount, tapPassword, macKey, kid)
        })
        layout.setCloseOnClickListener {
            onBackPressed(false)
            mSdkActivity.finish()
        }
    }

    override fun getPresenter(): TaptapBindAccountPresenter = TaptapBindAccountPresenter(this)
}
