/*
 * Shows the TapTap bind screen inside a host SdkActivity, taking a mac key and kid from the
 * launching intent. The bind click relaunches SdkActivity with a model extra naming
 * TaptapBindAccountActivity and the same two values. The register click has the presenter verify
 * them. The close button cancels the login and finishes the host. interceptBackPressed always
 * returns true.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.bind.view.BindTaptapLayout
import com.landaRen.sdk.platform.module.login.LoginManager

class BindTaptapActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<BindTaptapPresenter>(sdkActivity), BindTaptapLayout.OnClickListener {

    private val layout = BindTaptapLayout(sdkActivity)

    /**
     * Stays empty unless the intent carries a non-empty extra, and both click paths send it
     * unchanged; kid below follows the same rule.
     */
    private var macKey: String = ""
    private var kid: String = ""

    override fun onBind() {
        MDKConfig.getInstance().activity.startActivity(Intent(MDKConfig.getInstance().activity, SdkActivity::class.java).apply {
            putExtra("model", "com.landaRen.sdk.platform.module.bind.TaptapBindAccountActivity")
            putExtra("mac_key", macKey)
            putExtra("kid", kid)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        })
    }

    override fun onRegister() {
        mPresenter.taptapVerify(macKey, kid)
    }

    override fun getPresenter(): BindTaptapPresenter {
        return BindTaptapPresenter(this)
    }

    /**
     * Runs after the field initializers above, so the values read here are not reset to empty.
     */
    init {
        sdkActivity.setContentView(layout)
        if (intent.hasExtra("mac_key")) {
            val fromIntent = intent.getStringExtra("mac_key")
            // TextUtils.isEmpty is also true for null, so the non-null assertion is reached only
            // with a non-empty string.
            if (!TextUtils.isEmpty(fromIntent))
                macKey = fromIntent!!
        }

        if (intent.hasExtra("kid")) {
            val fromIntent = intent.getStringExtra("kid")
            if (!TextUtils.isEmpty(fromIntent))
                kid = fromIntent!!
        }

        layout.setOnBindClickListener(this)
        layout.setCloseOnClickListener {
            LoginManager.getInstance().loginCancel()
            mSdkActivity.finish()
        }
    }

    override fun interceptBackPressed(): Boolean {
        return true
    }
}
