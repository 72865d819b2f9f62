/*
 * Relays the goods-platform result to the invoke callback and records the request duration with
 * MDKTracker, counting it as a success or a failure.
 */
package com.landaren.combo.account

import android.os.SystemClock
import com.torvinor.module.platform.trace.MDKTracker
import com.landaren.combo.account.goods.GoodsPlatformCallBack
import com.landaren.combo.account.goods.entry.RemoteEntryGoods
import com.landaren.combo.base.IInvokeCallback

/**
 * timeForRequestStart must come from SystemClock.elapsedRealtime, because durations are computed
 * against that clock.
 */
class AccountModuleGetListGoodsForInvokeCallback(
        private val callback: IInvokeCallback,
        private val timeForRequestStart: Long
) : GoodsPlatformCallBack {
    override fun onSuccess(goodsList: MutableList<RemoteEntryGoods>) {
        with(callback) {
            MDKTracker.traceGoodsPlatform(2)
            callbackSuccess("get goods list success", goodsList)
            MDKTracker.traceGoodsPlatformRecordSuccess(SystemClock.elapsedRealtime() - timeForRequestStart)
        }
    }

    override fun onFailed(code: Int, message: String, data: Any?) {
        callback.callback(code, message, data)
        // Code 1000 is still recorded as a success even though the caller gets the failure.
        // Example: a start of 5000 and a current time of 5300 record 300 ms.
        if (code == 1000) {
            MDKTracker.traceGoodsPlatformRecordSuccess(SystemClock.elapsedRealtime() - timeForRequestStart)
        } else {
            MDKTracker.traceGoodsPlatformRecordFailed(SystemClock.elapsedRealtime() - timeForRequestStart)
        }
    }
}
