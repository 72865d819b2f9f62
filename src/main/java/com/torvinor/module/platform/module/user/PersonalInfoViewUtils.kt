package com.torvinor.module.platform.module.user

import com.landaRen.sdk.platform.module.web.WebManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.torvinor.module.platform.utils.PlatformTools

/** The personal-information page: a web page with the account's cookies already synced. */
object PersonalInfoViewUtils {
    @JvmStatic
    fun open(url: String) {
        WebManager.getInstance().load(url, null, null, 1, PlatformTools.getString("personal_info"))
    }

    /** Opening failed before the page showed: the loading notice goes. */
    @JvmStatic
    fun onClose() {
        ReplaceableUIManager.closeToastWithLoading()
    }
}
