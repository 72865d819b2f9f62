package com.landaRen.sdk.platform.module.login.reactive

import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.config.MDKConfig

/** Opens the reactivation page of a deactivated account; its back leads to backModel. */
object ReactivateManager {

    fun navigate(backModel: String?) {
        val activity = MDKConfig.getInstance().activity
        activity.startActivity(Intent(activity, SdkActivity::class.java).apply {
            putExtra("model", NewReactivateActivity::class.java.name)
            if (!TextUtils.isEmpty(backModel)) putExtra("back_model", backModel)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        })
    }
}
