package com.landaRen.sdk.platform.common.utils

import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.support.ToastUtils

/** Shared helpers of the account SDK: texts, the init check and notices. */
object MDKTools {
    /**
     * The SDK text for key: a text the init overrides set, else the app's string resource of
     * that name, else the key itself.
     */
    @JvmStatic
    fun getString(key: String): String {
        val override = InitManager.getString(key)
        if (override != null && override != key) return override
        val activity = MDKConfig.getInstance().activity ?: return key
        val id = activity.resources.getIdentifier(key, "string", activity.packageName)
        return if (id != 0) activity.getString(id) else key
    }

    /** True before init has handed the SDK an activity. */
    @JvmStatic
    fun isActivityEmpty(): Boolean = MDKConfig.getInstance().activity == null

    /** The "verify another way" link shows only where the web problem page exists. */
    @JvmStatic
    fun hasModifyRealNameOtherVerify(): Boolean = com.landaRen.sdk.platform.constants.MdkDomain.webVerifyOther.isNotEmpty()

    /** Toasts the message when the SDK has an activity, else only logs it. */
    @JvmStatic
    fun toastOrLog(msg: String?) {
        if (isActivityEmpty()) {
            LogUtils.w(msg)
        } else {
            ToastUtils.show(msg)
        }
    }
}
