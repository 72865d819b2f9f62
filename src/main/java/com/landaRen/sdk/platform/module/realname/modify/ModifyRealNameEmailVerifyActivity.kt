/*
 * Shows the safety verification screen for a real-name change. It reads the VerifyConfig stored
 * under the "entity" extra and sets a SafetyVerifyLayout built from it as the content, returning
 * the base class's back data unchanged.
 */
package com.landaRen.sdk.platform.module.realname.modify

import com.landaRen.sdk.platform.module.shiren.modify.ModifyVerifyActivity.VerifyConfig
import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity

class ModifyRealNameEmailVerifyActivity(sdkActivity: SdkActivity, intent: Intent)
    : BaseInterfaceActivity("Login.ModifyRealNameEmailVerify", sdkActivity, intent) {

    init {
        val config = intent.extras?.getSerializable("entity") as VerifyConfig
        sdkActivity.setContentView(SafetyVerifyLayout(sdkActivity, config))
    }

    override fun getBackData(): Intent {
        return super.getBackData()
    }
}
