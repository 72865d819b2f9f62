package com.landaren.combo.interf

import android.app.Activity
import com.landaren.combo.base.IInvokeCallback

interface ILaunchModuleInternal: IComboModuleInterfaceRoot {
    /**
     * Unlike the IHeadsetBluetoothModuleInternal method with this name, this one takes a nullable
     * String argument.
     */
    fun headSetBluetoothPermissionOpen(params: String?): Boolean
    fun requestHeadSetPermission(callback: IInvokeCallback)
    fun showConsentBanner(params: String?, callback: IInvokeCallback)
    /**
     * When omitted, index defaults to -1 and isInvokeReturn to true.
     */
    fun mockFunctionDueAutoTest(
        invokeFuncName: String?, index: Int = -1,
        isInvokeReturn: Boolean = true
    ): String
    fun needMockFunction(invokeFuncName: String?): Boolean
    fun isGlobalAutoTest(): Boolean
    fun setGlobalAutoTest(params: String?)

    /** Asks for permission from activity, explained as info says; callback gets whether it is granted. */
    fun requestPermissionV2ForNative(
        activity: Activity,
        permission: String,
        info: PermissionRequestInfoV2,
        callback: (Boolean) -> Unit
    )

    /** Asks for permission from the current activity; callback gets whether it is granted. */
    fun requestPermissionNative(permission: String, callback: (Boolean) -> Unit)
}
