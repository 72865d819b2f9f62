/*
 * Receives the account module's init result: on success it stores the combo info's device id in
 * WalletDataCenter.regionCode, or an empty string when the info or the id is null. On failure
 * nothing changes unless runtimeDirector takes the call.
 */
package com.landaren.zennorio.ui

import app.h5log.WalletDataCenter
import com.landaren.combo.MHYCombo
import com.landaren.combo.interf.IAccountModule
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class AccountInitCallback : IAccountModule.IAccountModuleInitCallback {

    companion object {
        var runtimeDirector: RuntimeDirector? = null
    }

    override fun onSuccess(message: String) {
        if (runtimeDirector?.isRedirect("3070546d",1) == true) {
            runtimeDirector?.invocationDispatch("3070546d",1, this, message); return
        }

        val regionCode = MHYCombo.info()?.getDeviceId().orEmpty()
        WalletDataCenter.regionCode = regionCode
    }

    override fun onFailed(reason: Int, e: Exception) {
        if (runtimeDirector?.isRedirect("3070546d",0) == true) {
            runtimeDirector?.invocationDispatch("3070546d",0, this, reason, e); return
        }

    }

}
