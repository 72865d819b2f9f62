/*
 * Confirm action of the logout confirmation dialog: it closes the dialog, clears
 * handler.logoutDialog and then runs the actual logout through temp.
 */
package com.torvinor.module.platform

import com.torvinor.module.platform.view.EnsureTwoBtnDialog
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.jvm.internal.Lambda

internal class PlatformHandlerLogoutLambda2(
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
        handler.logoutDialog = null
        // The logout starts only after the dialog is dismissed and the handler's reference is
        // cleared.
        temp.logout()

    }
}
