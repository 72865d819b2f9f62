package com.landaren.combo.net

import com.landaren.combo.language.MultiLangManager

/** Turns a failed combo server call into the text shown to the user. */
object ErrorTranslator {

    /** The server's message carried by the failure; the generic request failure text when it has none. */
    fun getErrorMsg(t: Throwable?): String =
        t?.message?.takeIf { it.isNotBlank() } ?: MultiLangManager.getString("request_fail")
}
