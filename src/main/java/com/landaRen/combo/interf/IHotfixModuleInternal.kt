/*
 * Internal hotfix contract that exposes the patch version, which may be null.
 */
package com.landaren.combo.interf

internal interface IHotfixModuleInternal : IComboModuleInterfaceRoot {
    fun getPatchVersion(): String?
}
