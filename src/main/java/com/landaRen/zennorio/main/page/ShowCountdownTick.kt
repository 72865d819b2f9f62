/*
 * Tick handler that ignores the tick value, which may be null. On each call it sets the payment
 * dialog's refresh type to 1 and then refreshes the dialog with the page's disposables, in that
 * order.
 */
package com.landaren.zennorio.main.page

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import pay.PaymentDialog

class ShowCountdownTick(private val page: MainGameHomePage) : (Long?) -> Unit {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke(tick: Long?) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("-48bbf336", 0)) {
                runtimeDirector.invocationDispatch("-48bbf336", 0, this, tick)
                return@invoke
            }
        }
        PaymentDialog.setRefreshType(1)
        PaymentDialog.refresh(MainGameHomePage.getDisposables(page))
    }
}
