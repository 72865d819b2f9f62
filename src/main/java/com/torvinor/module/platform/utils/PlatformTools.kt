package com.torvinor.module.platform.utils

import com.landaren.combo.language.MultiLangManager
import com.torvinor.framework.utils.ComboLog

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

    /** Records a platform event (call, callback and its values) in the SDK log. */
    @JvmStatic
    fun kibanaReport(values: Map<String, Any?>) {
        ComboLog.d("platform report $values")
    }

    /**
     * The account name as it may be shown: a nickname as it is, else masked in the middle
     * ("13812345678" -> "138****5678", "player@mail.com" -> "pl****@mail.com").
     */
    @JvmStatic
    fun getAsteriskName(name: String, hasNickName: Boolean): String {
        if (hasNickName || name.length < 3) return name
        val at = name.indexOf('@')
        if (at > 0) return name.take(minOf(2, at)) + "****" + name.substring(at)
        return if (name.length >= 8) name.take(3) + "****" + name.takeLast(4) else name.take(1) + "****"
    }
}
