/*
 * Shows the "Common.Loading" page for the automatic login: a spinner above the localized
 * "login_loading" text, built once in the constructor.
 */
package com.landaRen.sdk.platform.module.login

import android.content.Intent
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity

/** The loading page of the automatic login ("Common.Loading"), hosted by SdkActivity. */
class NewAutoLoginActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseInterfaceActivity("Common.Loading", sdkActivity, intent) {

    init {
        // Vertical orientation stacks the spinner above the text, and CENTER gravity keeps both in
        // the middle.
        val column = LinearLayout(sdkActivity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
        }
        column.addView(ProgressBar(sdkActivity))
        column.addView(TextView(sdkActivity).apply { text = MDKTools.getString("login_loading") })
        sdkActivity.setContentView(column)
    }
}
