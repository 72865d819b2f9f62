/*
 * Internal module contract whose only extra call switches the module with one Boolean.
 */
package com.landaren.combo.interf

internal interface IComboOAIDModuleInternal : IComboModuleInterfaceRoot {
    fun setEnable(enabled: Boolean)
}
