package com.landaren.combo.net

import com.landaren.combo.language.MultiLangManager
import java.io.IOException

/** Turns a failed combo server call into the text shown to the user. */
object ErrorTranslator {

    /** The server's message carried by the failure; the generic request failure text when it has none. */
    fun getErrorMsg(t: Throwable?): String =
        t?.takeIf { it !is IOException }?.message?.takeIf { it.isNotBlank() } ?: MultiLangManager.getString("request_fail")
}
