package com.landaren.combo.base

/**
 * Names the module classes and their dispatchers, key to fully qualified class name.
 */
interface IComboModuleFactory {
    fun loadComboModules(): HashMap<String, String>

    fun loadExternModules(): HashMap<String, String>

    fun loadExternDispatchers(): HashMap<String, String>

    fun loadDispatchers(): HashMap<String, String>
}
