package com.torvinor.module.platform.utils

import com.landaren.combo.language.MultiLangManager

/** Helpers of the platform module. */
object PlatformTools {

    /** The text for key in the current language pack ("" when there is none). */
    @JvmStatic
    fun getString(key: String): String = MultiLangManager.getString(key)

    /** The name of a client type as the web pages take it (2 = android, 3 = pc, 1 = ios). */
    @JvmStatic
    fun clientTypeStr(clientType: Int): String = when (clientType) {
        1 -> "ios"
        3 -> "pc"
        else -> "android"
    }
}
