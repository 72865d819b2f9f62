// Stand-in for the account service's cross-login web handler, which opens a page with the
// player's login status attached; the sign-in service is an outside service not built here, so
// no login status exists and the page opens through the web module without it.
package com.landaren.combo.account

import com.landaren.combo.framework.ComboInternal
import com.torvinor.openapi.ComboApplication

object CrossTokenWebHandler {

    fun openUrlWithLoginStatus(url: String, actionType: String) {
        val activity = ComboApplication.getCurrentActivity() ?: return
        val web = ComboInternal.webViewInternal() ?: return
        web.load(activity, url, actionType, "", null)
        web.show(actionType)
    }
}
