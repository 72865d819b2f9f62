/*
 * Shows the phone registration screen inside SdkActivity under the interface id
 * "Login.PhoneRegister". On creation it sets PhoneRegisterLayout as the content, reads the "root"
 * flag and listens for replaceable-UI updates to the user agreement checkbox. Going back leads to
 * NewAccountLoginActivity with the root flag inverted.
 */
package com.landaRen.sdk.platform.module.register

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity
import com.landaRen.sdk.platform.module.register.view.PhoneRegisterLayout
import com.landaren.combo.plugin.ui.ReplaceableUIManager

class NewPhoneRegisterActivity(
    sdkActivity: SdkActivity,
    intent: Intent
) : BaseInterfaceActivity(
    "Login.PhoneRegister", sdkActivity, intent
) {

    val mLayout: PhoneRegisterLayout = PhoneRegisterLayout(sdkActivity)

    var root = true

    init {
        sdkActivity.setContentView(mLayout)
        // root defaults to true when the intent has no "root" extra.
        root = intent.getBooleanExtra("root", true)

        ReplaceableUIManager.getInterfaceEvent("Login.PhoneRegister")
            .registerUpdateListener {
                // Only the first updated item is checked; the icon's selected state is set to the
                // opposite of isChecked.
                val item = it[0]
                if (mLayout != null && item != null && item.id == "Login.PhoneRegister.UserAgreementCheckBox") {
                    mLayout.getUserAgreement().getIcon()?.setSelected(!item.isChecked)
                }
            }
    }

    override fun getBackData(): Intent {
        val intent = Intent()
        // E.g. opened with root=true, the back intent carries root=false.
        intent.putExtra("root", !root)
        return intent
    }

    override fun getBackModel(): String {
        return "com.landaRen.sdk.platform.module.login.NewAccountLoginActivity"
    }
}
