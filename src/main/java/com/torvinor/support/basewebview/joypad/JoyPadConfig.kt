package com.torvinor.support.basewebview.joypad

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Whether the game is played with a gamepad (joyPadEnable 1 = on, 0 = off) and whether the combo
 * dialogs take gamepad input. Views subscribe to redraw themselves when either changes.
 */
object JoyPadConfig {

    private val uiListeners = CopyOnWriteArrayList<() -> Unit>()

    var joyPadEnable: Int = 0
        set(value) {
            val changed = field != value
            field = value
            if (changed) notifyUI()
        }

    var joyPadComboEnable: Boolean = false
        set(value) {
            val changed = field != value
            field = value
            if (changed) notifyUI()
        }

    fun subscribeUIOnConfigChange(listener: () -> Unit) {
        if (!uiListeners.contains(listener)) uiListeners.add(listener)
    }

    fun unsubscribeUIOnConfigChange(listener: () -> Unit) {
        uiListeners.remove(listener)
    }

    private fun notifyUI() {
        uiListeners.forEach { it() }
    }
}
