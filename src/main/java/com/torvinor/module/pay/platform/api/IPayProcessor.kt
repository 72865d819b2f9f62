/*
 * Merges IPayExecutor and IABTestManager; its overrides only delegate to the IPayExecutor
 * defaults, and onGameInit is an empty hook.
 */
package com.torvinor.module.pay.platform.api

import android.app.Application
import com.landaren.combo.base.IInvokeCallback

interface IPayProcessor : IPayExecutor, IABTestManager {
    override fun init(context: Application) {
        super.init(context)
    }

    fun onGameInit() {

    }

    override fun startPay(data: PayBean, callback: IInvokeCallback) {
        super.startPay(data, callback)
    }
}
