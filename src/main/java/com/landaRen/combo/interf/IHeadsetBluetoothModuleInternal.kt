/*
 * Internal headset Bluetooth contract. It checks and requests the permission, reporting through a
 * callback, and reads the output port type.
 */
package com.landaren.combo.interf

import com.landaren.combo.base.IInvokeCallback

internal interface IHeadsetBluetoothModuleInternal: IComboModuleInterfaceRoot {

    /**
     * Event name for output port type changes.
     */
    object NotifyEvent {
        const val OUTPUT_PORT_TYPE_CHANGE = "output_port_type_change"
    }

    fun headSetBluetoothPermissionOpen(): Boolean

    fun requestHeadSetPermission(callback: IInvokeCallback)

    fun getOutputPortType(): String
}
