package com.landaren.combo.plugin.ui

import com.landaren.combo.interf.INormalCallback
import org.json.JSONObject

object ComboElementFactory {
    @JvmStatic
    fun baseElement(
        id: String,
        action: (JSONObject, INormalCallback?) -> Unit,
        text: String,
        show: Boolean,
        hint: String?
    ): ComboElement = ComboElement(id, action, text, show, hint)
}
