package com.landaren.combo.plugin.ui

/** Keeps the controls in registration order; registering an id again replaces the control. */
open class DefaultElementsManager(val interfaceId: String) : IElementsManager {
    private val elements = LinkedHashMap<String, ComboElement>()

    override fun registerElement(element: ComboElement) {
        elements[element.id] = element
    }

    override fun getElement(id: String): ComboElement =
        elements[id] ?: throw IllegalArgumentException("$interfaceId has no element $id")

    override fun getElements(): List<ComboElement> = elements.values.toList()
}
