/*
 * Cancel action of the logout confirmation dialog: it closes the dialog, clears
 * handler.logoutDialog and reports a failed logout with code -105 through CallbackManager.
 */
package com.torvinor.module.platform

import com.torvinor.module.platform.view.EnsureTwoBtnDialog
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.jvm.internal.Lambda

internal class PlatformHandlerLogoutLambda1(
    private val dialog: EnsureTwoBtnDialog,
    private val handler: PlatformHandler,
    private val temp: PlatformTemp
) : Lambda<Unit>(0), () -> Unit {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke() {
        if (m__m != null && m__m!!.isRedirect(0)) {
            m__m!!.invocationDispatch(0, this, arrayOf())
            return
        }

        dialog.dismiss()
        // Cleared after dismiss so the handler no longer holds the closed dialog.
        handler.logoutDialog = null
        // 返回注销失败
        CallbackManager.instance.callLogoutResult(-105, "user logout cancel in combo")
    }
}
