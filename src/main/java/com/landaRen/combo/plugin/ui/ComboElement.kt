package com.landaren.combo.plugin.ui

import com.landaren.combo.interf.INormalCallback
import org.json.JSONObject

/**
 * One control of a replaceable screen: its id ("<Interface>.<Control>"), its text, hint, whether
 * it shows and is checked, and what a use of it does.
 */
class ComboElement(
    val id: String,
    private val action: (JSONObject, INormalCallback?) -> Unit,
    var text: String,
    var isShow: Boolean,
    var hint: String?
) {
    var isChecked: Boolean = false

    /** The least time, in ms, between two uses of the control; a closer use is dropped. */
    var clickInterval: Long = 0L
    private var lastUse = 0L

    /** Runs the control's action with the data the screen sends (e.g. {"phone": ...}). */
    fun invoke(data: JSONObject, callback: INormalCallback?) {
        val now = android.os.SystemClock.elapsedRealtime()
        if (clickInterval > 0 && now - lastUse < clickInterval) return
        lastUse = now
        action(data, callback)
    }
}
