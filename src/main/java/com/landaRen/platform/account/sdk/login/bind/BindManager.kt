/*
 * Starts account binding through the web pages in BindWebHelper. The phone cover page opens
 * directly, while a bind request first makes sure it has an action ticket and a status, fetching
 * both from LoginManager when either one is missing.
 */
package com.landaren.platform.account.sdk.login.bind

import android.app.Activity

import com.landaren.platform.account.sdk.callback.IBindCallback
import com.landaren.platform.account.sdk.callback.IBindCoverPageCallback
import com.landaren.platform.account.sdk.login.LoginManager
import com.landaren.platform.account.sdk.network.NetworkProgress
import com.landaren.platform.account.sdk.network.RequestStage

object BindManager {


    fun bindPhoneCoverPage(activity: Activity, callback: IBindCoverPageCallback) {
        BindWebHelper.processBindPhoneCoverPage(activity, callback)
    }

    fun getActionTicketBeforeBind(activity: Activity, callback: IBindCallback, actionType: String, actionTicket: String?, status: String?) {
        // Both values must be non-empty to skip the request. For example, ticket "abc" with an
        // empty status still triggers a fresh fetch, and the values passed in are then discarded.
        if (actionTicket.isNullOrEmpty() || status.isNullOrEmpty()) {
            NetworkProgress.listener?.onNetworkStart(RequestStage.VERIFY.value)
            // The progress listener is stopped in both the success branch and the failure branch,
            // so the indicator started above ends either way.
            LoginManager.actionTicket(actionType, null, {
                NetworkProgress.listener?.onNetworkStop()
                val actionTicketNew = it.optString("action_ticket")
                val verifyInfo = it.optJSONObject("verify_info")
                // statusNew is null when the response has no verify_info object, and processBind
                // receives it as null.
                val statusNew = verifyInfo?.optString("status")
                BindWebHelper.processBind(activity, actionType, actionTicketNew, statusNew, callback)
            }, { code, msg ->
                NetworkProgress.listener?.onNetworkStop()
                callback.onFailed(code, msg)
            })
        } else {
            BindWebHelper.processBind(activity, actionType, actionTicket, status, callback)
        }
    }


}
