package com.landaren.combo.plugin.ui

import com.landaren.combo.support.ToastUtils
import org.json.JSONObject

/**
 * The registry of replaceable screens: the SDKs register a default implementation per interface
 * id, and open and close screens by id. A UI plug-in may replace them (hasRegisterPluginUi).
 */
object ReplaceableUIManager {
    private val events = HashMap<String, AbstractComboUIEvent<out IUILifecycle>>()

    /** True once a UI plug-in has registered its own screens. */
    @JvmStatic
    var hasRegisterPluginUi: Boolean = false

    /** Registers (or replaces) the default screen for its id and gives back its controls. */
    @JvmStatic
    fun registerDefaultInterfaceImpl(event: AbstractComboUIEvent<out IUILifecycle>): IElementsManager {
        events[event.interfaceId] = event
        return event.elementsManager()
    }

    /** The screen registered for id; asking for one never registered is an error. */
    @JvmStatic
    fun getInterfaceEvent(id: String): AbstractComboUIEvent<out IUILifecycle> =
        events[id] ?: throw IllegalStateException("no interface registered for $id")

    @JvmStatic
    fun showUserInterface(id: String) {
        getInterfaceEvent(id).showUI()
    }

    @JvmStatic
    fun closeUserInterface(id: String) {
        events[id]?.closeUI()
    }

    /** Shows msg through the "Common.Toast" screen when one is registered, else as a toast. */
    @JvmStatic
    @JvmOverloads
    fun showToast(msg: String?, type: String = "normal") {
        val toast = events["Common.Toast"]
        if (toast == null) {
            ToastUtils.show(msg)
            return
        }
        toast.elementsManager().registerElement(
            ComboElementFactory.baseElement("Common.Toast.Notice", { _: JSONObject, _ -> }, msg ?: "", true, type)
        )
        toast.show()
    }

    @JvmStatic
    fun showToastWithLoading(msg: String?) {
        val loading = events["Common.ToastWithLoading"]
        if (loading == null) {
            ToastUtils.show(msg)
            return
        }
        loading.elementsManager().registerElement(
            ComboElementFactory.baseElement("Common.ToastWithLoading.Notice", { _: JSONObject, _ -> }, msg ?: "", true, null)
        )
        loading.showUI()
    }

    @JvmStatic
    fun closeToastWithLoading() {
        closeUserInterface("Common.ToastWithLoading")
    }
}
