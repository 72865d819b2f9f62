package com.landaRen.sdk.platform.module.login.reactive

import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity

class NewReactivateActivity(
    sdkActivity: SdkActivity,
    intent: Intent
) : BaseInterfaceActivity("Login.Reactivation",
    sdkActivity, intent) {
    @JvmField
    var mLayout: ReactivateAccountLayout?

    init {
        mLayout = ReactivateAccountLayout(sdkActivity)
        sdkActivity.setContentView(mLayout)
    }

    /**
     * Returning to either login screen builds a fresh intent with the agreement check flag
     * cleared; any other or null backModel gets backIntent unchanged.
     */
    override fun getBackData(): Intent? {
        var intent: Intent?
        if (TextUtils.equals(
               backModel,
                "com.landaRen.sdk.platform.module.login.NewAccountLoginActivity")
            || TextUtils.equals(
               backModel,
                "com.landaRen.sdk.platform.module.login.NewPhoneLoginActivity")) {
            intent = Intent()
            intent.putExtra("check_agreement_status", false)
            val account: Account? = MDKConfig.getInstance().loggingAccount
            // The username is prefilled only for account types 1 or 2 with a non-empty
            // loginAccount; otherwise the field is left out.
            if (account != null
                && !TextUtils.isEmpty(account.loginAccount)
                && (account.type == 2
                        || account.type == 1)) {
                intent.putExtra("username", account.loginAccount)
            }
        } else {
            intent = backIntent
        }
        return intent
    }
}
