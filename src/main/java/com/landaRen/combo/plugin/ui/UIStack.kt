package com.landaren.combo.plugin.ui

import java.util.LinkedList

/** The replaceable screens now open, the newest last. */
object UIStack {
    private val uiStacks = LinkedList<IComboUIEvent>()
    private val closeListeners = ArrayList<() -> Unit>()

    @JvmStatic
    fun getUiStacks(): LinkedList<IComboUIEvent> = uiStacks

    @JvmStatic
    fun peek(): IComboUIEvent? = uiStacks.peekLast()

    fun push(event: IComboUIEvent) {
        uiStacks.remove(event)
        uiStacks.addLast(event)
    }

    fun remove(event: IComboUIEvent) {
        uiStacks.remove(event)
    }

    /** Told when the user breaks off the whole flow (see interruptUI). */
    @JvmStatic
    fun registerCloseListener(listener: () -> Unit) {
        closeListeners.add(listener)
    }

    /** Closes every open screen, newest first, and tells the close listeners. */
    @JvmStatic
    fun interruptUI() {
        while (uiStacks.isNotEmpty()) {
            uiStacks.removeLast().close()
        }
        closeListeners.toList().forEach { it() }
    }

    /** Closes the saved-account list if it is on top. */
    @JvmStatic
    fun closeSelectUi() {
        val top = uiStacks.peekLast() ?: return
        if (top.eventId() == "Login.SelectAccount") {
            uiStacks.removeLast()
            top.close()
        }
    }
}
