package com.torvinor.module.platform.trace

import com.landaren.combo.MHYCombo
import com.landaren.combo.tracer.ComboTraceEvent
import com.landaren.combo.tracer.ComboTracker
import com.torvinor.module.platform.CommonTracker
import com.torvinor.module.platform.data.SDKData

/**
 * Traces the account channel's pay and goods-platform steps. Pay steps are payment events of
 * CommonTracker; goods-platform steps carry the request's duration when it ends.
 */
object MDKTracker {

    private const val GOODS_PLATFORM = "goods_platform"
    private const val GOODS_RECORD_SUCCESS = 3
    private const val GOODS_RECORD_FAILED = 4

    fun tracePay(type: Int, stage: Int) {
        CommonTracker.tracePayment(CommonTracker.PaymentEvent(type, stage))
    }

    /** stage 1: the game asked for goods; 2: the goods list came back. */
    fun traceGoodsPlatform(stage: Int) {
        traceGoods(stage, null)
    }

    fun traceGoodsPlatformRecordSuccess(costMillis: Long) {
        traceGoods(GOODS_RECORD_SUCCESS, mapOf("cost" to costMillis))
    }

    fun traceGoodsPlatformRecordFailed(costMillis: Long) {
        traceGoods(GOODS_RECORD_FAILED, mapOf("cost" to costMillis))
    }

    private fun traceGoods(stage: Int, extra: Map<String, Any?>?) {
        ComboTracker.log(
            ComboTraceEvent(1009, GOODS_PLATFORM, -1, stage),
            SDKData.instance.gameData.roleId,
            MHYCombo.accountModule()?.accountType ?: "",
            MHYCombo.accountModule()?.accountId ?: "",
            extra
        )
    }
}
