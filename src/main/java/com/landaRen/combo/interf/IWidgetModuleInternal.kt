package com.landaren.combo.interf

/** The home-screen widget module; refreshInternal redraws it for the named scene. */
interface IWidgetModuleInternal : IComboModuleInterfaceRoot {
    fun refreshInternal(scene: String)
}
