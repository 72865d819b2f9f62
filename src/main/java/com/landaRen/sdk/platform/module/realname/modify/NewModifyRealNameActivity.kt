/*
 * Shows the real-name entry layout under the interface id "Login.ModifyRealName" and connects its
 * back actions to a NewModifyRealNameActivityListener bound to this activity.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity

/**
 * UI Activity
 */
class NewModifyRealNameActivity(sdkActivity: SdkActivity, intent: Intent)
    : BaseInterfaceActivity("Login.ModifyRealName", sdkActivity, intent) {

    /**
     * Property initializers run before the init block below, so the layout already exists when it
     * is set as content.
     */
    val modifyRealNameLayout = ModifyRealNameLayout(sdkActivity)

    init {
        sdkActivity.setContentView(modifyRealNameLayout)
        modifyRealNameLayout.setActionListener(NewModifyRealNameActivityListener(this))
    }
}
