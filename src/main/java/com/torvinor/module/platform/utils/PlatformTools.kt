package com.torvinor.module.platform.utils

import com.landaren.combo.language.MultiLangManager

/** Helpers of the platform module. */
object PlatformTools {

    /** The text for key in the current language pack ("" when there is none). */
    @JvmStatic
    fun getString(key: String): String = MultiLangManager.getString(key)
}
