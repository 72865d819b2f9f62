package com.torvinor.module.platform

import android.app.Activity
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.torvinor.module.platform.data.SDKData

/**
 * Whether the account SDK's current account is another than the one the combo layer logged in
 * (its open id). With either side not logged in there is nothing to compare.
 */
object AccountMismatchChecker {

    @JvmStatic
    fun isMismatch(activity: Activity?): Boolean {
        val openId = SDKData.instance.userData?.openId
        val uid = MDKAccountManager.getCurrentAccount()?.uid
        if (openId.isNullOrEmpty() || uid.isNullOrEmpty()) {
            return false
        }
        return openId != uid
    }
}
