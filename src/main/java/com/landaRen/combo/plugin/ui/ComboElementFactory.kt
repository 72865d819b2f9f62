/*
 * Builds ComboElement controls for Java callers through static methods; the two overloads differ
 * only in whether a click interval is set after construction.
 */
package com.landaren.combo.plugin.ui

import com.landaren.combo.interf.INormalCallback
import org.json.JSONObject

object ComboElementFactory {
    /**
     * Without an interval, clickInterval stays 0, so every use runs the action.
     */
    @JvmStatic
    fun baseElement(
        id: String,
        action: (JSONObject, INormalCallback?) -> Unit,
        text: String,
        show: Boolean,
        hint: String?
    ): ComboElement = ComboElement(id, action, text, show, hint)

    /** clickInterval: the least time, in ms, between two uses of the control. */
    @JvmStatic
    fun baseElement(
        id: String,
        action: (JSONObject, INormalCallback?) -> Unit,
        text: String,
        show: Boolean,
        hint: String?,
        clickInterval: Long
    ): ComboElement = ComboElement(id, action, text, show, hint).also { it.clickInterval = clickInterval }
}
