/*
 * Lays out the real-name page: when it is constructed, SdkActivity's content becomes an
 * ElementPageLayout for "Login.RealName", built from the rows listed below.
 */
package com.landaRen.sdk.platform.module.realname

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout.Kind
import com.landaRen.sdk.platform.module.login.view.ElementPageLayout.Row

/** The real-name page ("Login.RealName"), hosted by SdkActivity. */
class NewRealNameActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseInterfaceActivity("Login.RealName", sdkActivity, intent) {

    init {
        // The rows are handed to ElementPageLayout in this order. Only the two INPUT rows carry a
        // third argument: "name" and "identity".
        sdkActivity.setContentView(
            ElementPageLayout(
                sdkActivity, "Login.RealName", listOf(
                    Row("BackButton", Kind.BUTTON),
                    Row("Title", Kind.TEXT),
                    Row("Notice", Kind.TEXT),
                    Row("NameTip", Kind.TEXT),
                    Row("NameInput", Kind.INPUT, "name"),
                    Row("IDTip", Kind.TEXT),
                    Row("IDInput", Kind.INPUT, "identity"),
                    Row("ConfirmButton", Kind.BUTTON),
                    Row("HelpButton", Kind.TEXT)
                )
            )
        )
    }
}
