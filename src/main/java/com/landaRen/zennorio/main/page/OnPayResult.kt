/*
 * Pay-result handler: only a result code of 0 starts a periodic timer whose emissions are observed
 * on the main thread and passed to ShowCountdownTick. Any other code does nothing.
 */
package com.landaren.zennorio.main.page

import R3.d_2
import com.landaren.zennorio.commonlib.utils.observeOnMain
import com.landaren.zennorio.interfaces.pay.PayResult
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import n8.z_2
import java.util.concurrent.TimeUnit

class OnPayResult(private val page: MainGameHomePage) : (PayResult) -> Unit {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke(result: PayResult) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("-7cd0c83", 0)) {
                runtimeDirector.invocationDispatch("-7cd0c83", 0, this, result)
                return@invoke
            }
        }
        // On success, tick once a second for eleven ticks, bound to the page's disposables
        if (result.code == 0) {
                // Every tick reaches ShowCountdownTick, which refreshes the payment dialog, so one
                // successful payment leads to one refresh per tick.
                val disposable = z_2.d3(0, 1, TimeUnit.SECONDS).Z5(11).observeOnMain().D5(ShowCountdownTick(page))
                // The subscription is passed along with the page's disposables instead of being
                // kept by this handler.
                d_2.a(disposable, MainGameHomePage.getDisposables(page))
        }
    }
}
