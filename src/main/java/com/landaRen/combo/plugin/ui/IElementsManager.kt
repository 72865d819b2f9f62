package com.landaren.combo.plugin.ui

/** The controls of one replaceable screen, by id. */
interface IElementsManager {
    fun registerElement(element: ComboElement)

    /** The control with this id; asking for one that was never registered is an error. */
    fun getElement(id: String): ComboElement

    fun getElements(): List<ComboElement>
}
