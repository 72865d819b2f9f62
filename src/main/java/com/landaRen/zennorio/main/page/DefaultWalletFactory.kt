/*
 * Supplies WalletViewModel instances through a no-argument factory function; each local call
 * builds a new one.
 */
package com.landaren.zennorio.main.page

import a8.WalletViewModel
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

/**
 * 创建 WalletViewModel
 */
object DefaultWalletFactory : () -> WalletViewModel {
    @JvmField
    var m__m: RuntimeDirector? = null

    override fun invoke(): WalletViewModel {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("6084300", 0)) {
            // A redirect's result is cast to WalletViewModel, so a director returning anything
            // else fails here with a ClassCastException.
            return runtimeDirector.invocationDispatch("6084300", 0, this, EmptyArgs.EMPTY) as WalletViewModel
        }
        return WalletViewModel()
    }
}
