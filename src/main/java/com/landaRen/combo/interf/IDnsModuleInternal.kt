/*
 * Internal module contract that hands out a nullable IDns, so callers must handle null.
 */
package com.landaren.combo.interf

internal interface IDnsModuleInternal : IComboModuleInterfaceRoot {
    fun getInstance(): IDns?
}
