/*
 * Internal push contract with a nullable server switch config, an alias type string and lifecycle
 * hooks.
 */
package com.landaren.combo.interf

internal interface IPushModuleInternal : IComboModuleInterfaceRoot, IGameLifecycle {
    fun pushSwitchConfig(serverConfig: Boolean?)

    fun setAliasType(v: String?)
}
