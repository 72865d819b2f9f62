/*
 * Logout callback whose failure, cancel and success handlers all do nothing; LoginStateHandler
 * passes it to logoutWithoutConfirm.
 */
package com.landaren.zennorio.main.page

import com.landaren.combo.interf.IAccountModule

class LogoutCallback2 : IAccountModule.ILogoutCallback {
    override fun onFailed(type: Int, e: Exception) {
    }
    
    override fun onCancel() {
    }
    
    override fun onSuccess(message: String) {
    }
}
