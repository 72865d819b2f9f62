package com.landaren.combo.plugin.ui

import android.content.Intent

/**
 * A replaceable screen: an id, its controls and its presenter. The default implementation of a
 * screen is registered with ReplaceableUIManager; show and close open and close it.
 */
abstract class AbstractComboUIEvent<T : IUILifecycle>(
    val interfaceId: String,
    private val elementsManager: IElementsManager = DefaultElementsManager(interfaceId)
) : IComboUIEvent {
    private val activityLikeListeners = ArrayList<IActivityLikeListener>()
    private val updateListeners = ArrayList<(List<ComboElement?>) -> Unit>()

    abstract fun getLifecyclePresenter(): T

    override fun eventId(): String = interfaceId

    override fun show() {}

    override fun close() {}

    fun elementsManager(): IElementsManager = elementsManager

    fun findElementById(id: String): ComboElement = elementsManager.getElement(id)

    fun getElementText(id: String): String = elementsManager.getElement(id).text

    /** Opens the screen and puts it on the UI stack. */
    fun showUI() {
        UIStack.push(this)
        show()
    }

    /** Closes the screen and takes it off the UI stack. */
    fun closeUI() {
        UIStack.remove(this)
        close()
    }

    fun registerActivityLikeListener(listener: IActivityLikeListener) {
        activityLikeListeners.add(listener)
    }

    /** The screen redraws the controls it is handed; listeners hear of each change. */
    fun registerUpdateListener(listener: (List<ComboElement?>) -> Unit) {
        updateListeners.add(listener)
    }

    fun updateUI(elements: List<ComboElement?>) {
        elements.forEach { e -> if (e != null) elementsManager.registerElement(e) }
        updateListeners.toList().forEach { it(elements) }
    }

    open fun onBackPressed() {
        activityLikeListeners.toList().forEach { it.onBackPressed() }
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityLikeListeners.toList().forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    /** The screen's page is gone (a login that finished it, or a page opened over it with CLEAR_TOP): it leaves the UI stack. */
    open fun onDestroyed() {
        UIStack.remove(this)
        activityLikeListeners.toList().forEach { it.onDestroyed() }
    }
}
