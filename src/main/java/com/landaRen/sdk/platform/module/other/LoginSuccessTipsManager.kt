package com.landaRen.sdk.platform.module.other

import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.support.ToastUtils

/** The "welcome, <account>" tip shown when a login has finished. */
class LoginSuccessTipsManager private constructor() {

    /** Shows the text the "Login.SuccessTip" screen holds in its Tip element. */
    fun show() {
        val text = try {
            ReplaceableUIManager.getInterfaceEvent("Login.SuccessTip").getElementText("Login.SuccessTip.Tip")
        } catch (e: Exception) {
            tipText()
        }
        ToastUtils.show(text)
    }

    /** Shows the tip for the current account without the replaceable screen. */
    fun showOld() {
        ToastUtils.show(tipText())
    }

    private fun tipText(): String {
        val account = MDKAccountManager.getCurrentAccount() ?: return ""
        // A guest (type 3) gets the guest notice instead of its name.
        return if (account.type == 3) {
            MDKTools.getString("guest_login_tips")
        } else {
            StringUtils.safeFormat(MDKTools.getString("tips_enter_game"), account.showName)
        }
    }

    companion object {
        private val instance = LoginSuccessTipsManager()

        @JvmStatic
        fun getInstance(): LoginSuccessTipsManager = instance
    }
}
