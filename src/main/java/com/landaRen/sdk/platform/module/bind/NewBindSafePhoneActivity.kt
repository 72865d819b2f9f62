/*
 * Presents the safe-phone binding screen: construction builds a BindSafePhoneLayout from localized
 * title and button strings and installs it on the shared SdkActivity.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.bind.view.BindSafePhoneLayout
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity

class NewBindSafePhoneActivity(
    sdkActivity: SdkActivity,
    // 透传的意图
    intent: Intent
) : BaseInterfaceActivity("Login.SafePhone", sdkActivity, intent) {
  val mLayout: BindSafePhoneLayout;

  init {
    // 设置视图
    mLayout = BindSafePhoneLayout(
        sdkActivity,
        MDKTools.getString("login_bind_mobile"),
        true,
        false,
        MDKTools.getString("enter_game")
    )
    // Replaces the host activity's current content view, so creating this object immediately
    // switches the visible screen.
    sdkActivity.setContentView(mLayout)
  }
}
