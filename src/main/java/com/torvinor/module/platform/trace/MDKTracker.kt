package com.torvinor.module.platform.trace

import com.landaren.combo.MHYCombo
import com.landaren.combo.tracer.ComboTraceEvent
import com.landaren.combo.tracer.ComboTracker
import com.landaren.combo.tracer.SDKInitEvent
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

    /** A pay step with its details (e.g. the order number or the failure code). */
    fun tracePay(type: Int, stage: Int, extra: Map<String, Any?>?) {
        log(CommonTracker.PaymentEvent(type, stage), extra)
    }

    /** The pay-limit notice: stage 1 shown, 2 cancelled, 3 continued, 4 continued and muted for today. */
    fun traceRestriction(type: Int, stage: Int) {
        log(ComboTraceEvent(1009, PAY_RESTRICTION, type, stage), null)
    }

    private const val PAY_RESTRICTION = "pay_restriction"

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

    // for modules-a: attribution, AppsFlyer and OAID steps.
    private const val ATTRIBUTION_INIT = "attribution_init"
    private const val ATTRIBUTION_REPORT = "attribution_report"
    private const val APPS_FLYER = "apps_flyer"
    private const val APPS_FLYER_REPORT_INFO = "apps_flyer_report_info"

    /** OAID steps go out as the "get_oaid" event, after its stages 1 to 4. */
    fun traceOAID(stage: Int, extra: Map<String, Any?>?) {
        log(SDKInitEvent(stage), extra)
    }

    /** type is the attribution SDK's own step kind; stage 1 start, 2 config loaded, 3 failed. */
    fun trackAttributionInit(type: Int, stage: Int, extra: Map<String, Any?>?) {
        log(ComboTraceEvent(1009, ATTRIBUTION_INIT, type, stage), extra)
    }

    /** stage 1 start, 2 sent, 3 failed. */
    fun trackAttributionReport(type: Int, stage: Int, extra: Map<String, Any?>?) {
        log(ComboTraceEvent(1009, ATTRIBUTION_REPORT, type, stage), extra)
    }

    /**
     * tracePoint: AppsFlyer start steps (1 start, 2 launch sent, 3 failed); reportInfoId: why it
     * stays off (2 disabled or blacklisted, 3 no usable config). A call sets one of them.
     */
    fun trackAppsFlyerReport(
        tracePoint: Int = -1,
        params: Map<String, Any?>? = null,
        reportInfoId: Int = -1,
        extraInfo: Map<String, Any?>? = null
    ) {
        if (tracePoint >= 0) log(ComboTraceEvent(1009, APPS_FLYER, -1, tracePoint), params)
        if (reportInfoId >= 0) log(ComboTraceEvent(1009, APPS_FLYER_REPORT_INFO, -1, reportInfoId), extraInfo)
    }

    private fun log(event: ComboTraceEvent, extra: Map<String, Any?>?) {
        ComboTracker.log(
            event,
            SDKData.instance.gameData.roleId,
            MHYCombo.accountModule()?.accountType ?: "",
            MHYCombo.accountModule()?.accountId ?: "",
            extra
        )
    }
}
