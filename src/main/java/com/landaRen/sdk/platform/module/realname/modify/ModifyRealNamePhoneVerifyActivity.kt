/*
 * Opens the phone-verification screen under the interface id "Login.ModifyRealNamePhoneVerify" by
 * reading a VerifyConfig from the intent and showing a SafetyVerifyLayout built from it.
 */
package com.landaRen.sdk.platform.module.realname.modify

import com.landaRen.sdk.platform.module.shiren.modify.ModifyVerifyActivity.VerifyConfig
import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity

/**
 * UI Activity
 */
class ModifyRealNamePhoneVerifyActivity(sdkActivity: SdkActivity, intent: Intent)
    : BaseInterfaceActivity("Login.ModifyRealNamePhoneVerify", sdkActivity, intent) {

    /**
     * The intent must carry a VerifyConfig under "entity". Missing extras or a missing key give
     * null, and the non-null cast then throws.
     */
    init {
        val serializable = intent.extras?.getSerializable("entity")
        val config = serializable as VerifyConfig
        sdkActivity.setContentView(SafetyVerifyLayout(sdkActivity, config))
    }
}
