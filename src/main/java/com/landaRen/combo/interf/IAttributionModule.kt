/*
 * Public attribution contract that joins module setup and game lifecycle hooks with CPS info and
 * named event reports.
 */
package com.landaren.combo.interf

interface IAttributionModule : IComboModuleInterfaceRoot, IGameLifecycle {
    fun setCpsInfo(cpsInfo: String?, cpsExtra: String?)
    fun reportAttribution(eventName: String, params: Map<String, String>)
}
