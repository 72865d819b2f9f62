package com.landaren.combo.plugin.ui

/** A replaceable screen as the UI stack sees it. */
interface IComboUIEvent {
    fun eventId(): String

    fun show()

    fun close()
}
