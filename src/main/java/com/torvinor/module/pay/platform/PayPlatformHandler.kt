/*
 * Routes payment requests to a processor for each pay-source string and keeps shared payment state
 * as object-level fields. Each processor is built on first request and cached, so later calls for
 * the same source reuse one instance. The game and cloud pay entry points both call
 * Lasion.beginNewPayProcess before handing off to their processor. The cloud path first turns a
 * JSON string into a PayBean, while the game path passes its arguments through unchanged.
 */
package com.torvinor.module.pay.platform

import android.app.Application
import com.torvinor.module.pay.platform.api.IPayProcessor
import com.torvinor.module.pay.platform.api.PayBean
import com.torvinor.module.pay.platform.impl.CloudPayPlatProcessor
import com.torvinor.module.pay.platform.impl.GamePayPlatProcessor
import com.torvinor.module.pay.platform.impl.processor.AbstractPayPlatProcessor
import com.torvinor.module.pay.platform.view.ChangeIconProgressDialog
import com.landaren.combo.base.IInvokeCallback
import com.landaren.sdk.payplatform.Lasion
import com.landaren.sdk.payplatform.enum_.PayFromType
import org.json.JSONObject

object PayPlatformHandler {

    var updateUserData: Map<String, Any> = emptyMap()
    var currentPayLifeCycleId: String = ""

    // 创建订单时显示的加载弹窗
    var createOrderProgressDialog: ChangeIconProgressDialog? = null

    var currentPayAmount: Int = 0

    // 按支付来源缓存的处理器
    private val payProcessorMap = mutableMapOf<String, IPayProcessor>()

    /**
     * Builds the processor through genPayProcessor only on the first request for a type. An
     * unsupported type throws before anything is stored, so the map only ever holds GAME and CLOUD
     * entries.
     */
    private fun getPayProcessor(type: String): IPayProcessor {
        var payProcessor = payProcessorMap[type]
        if (payProcessor == null) {
            payProcessor = genPayProcessor(type)
            payProcessorMap[type] = payProcessor
        }
        return payProcessor
    }

    /**
     * The cast throws ClassCastException if the cached processor is not an
     * AbstractPayPlatProcessor.
     */
    fun getAbstractPayProcessor(type: String): AbstractPayPlatProcessor {
        return getPayProcessor(type) as AbstractPayPlatProcessor
    }

    private fun genPayProcessor(type: String): IPayProcessor = when (type) {
        PayFromType.GAME.value -> {
            GamePayPlatProcessor()
        }
        PayFromType.CLOUD.value -> {
            CloudPayPlatProcessor()
        }
        else -> {
            // This exception also escapes from every public method that takes a type string, such
            // as startABTestRequest and didUsePayPlatform.
            throw IllegalArgumentException("Unsupported payment processor type: $type")
        }
    }

    // 初始化
    fun init(application: Application) {
        // Only the cloud processor receives the Application here. The game processor is first
        // created later, for example by onGameInit.
        getPayProcessor(PayFromType.CLOUD.value).init(application)
    }

    // games相关
    fun onGameInit() {
        getPayProcessor(PayFromType.GAME.value).refreshInitStatus()
    }

    // ABTEST相关
    fun startABTestRequest(type: String) {
        getPayProcessor(type).startABTestRequest()
    }

    fun didUsePayPlatform(type: String): Boolean {
        return getPayProcessor(type).didUsePayPlatform()
    }

    fun closePayPlatform() {
        Lasion.closeCashier()
    }

    // 开启支付流程
    fun startPayFlow(
        amount: Int?,
        gameProductId: String?,
        currency: String?,
        productName: String?,
        productDesc: String?,
        expend: String?,
        notifyUrl: String?,
        priceTier: String?,
        goodsPlat: String?,
        bizMeta: String?,
        callback: IInvokeCallback
    ) {
        // Runs before the game processor is fetched or given any order data.
        Lasion.beginNewPayProcess()

        getPayProcessor(PayFromType.GAME.value).startPay(
            amount,
            gameProductId,
            currency,
            productName,
            productDesc,
            expend,
            notifyUrl,
            priceTier,
            goodsPlat,
            bizMeta,
            callback
        )
    }

    fun startPayFlowForCloud(
        data: String,
        callback: IInvokeCallback
    ) {
        Lasion.beginNewPayProcess()

        // JSONObject(it) throws on malformed input, and by then beginNewPayProcess has already
        // run. Missing keys become 0 or "". For example, {"amount":600,"product_id":"p1"} yields
        // amount 600, product id "p1" and "" for the other strings.
        val payBean = data.let {
            val jsonObject = JSONObject(it)
            // The goods-plat slot is always "", and the raw input string is passed along as the
            // last argument.
            PayBean(
                jsonObject.optInt("amount"),
                jsonObject.optString("product_id") ?: "",
                jsonObject.optString("currency") ?: "",
                jsonObject.optString("product_name") ?: "",
                jsonObject.optString("product_desc") ?: "",
                jsonObject.optString("expend") ?: "",
                jsonObject.optString("notify_url") ?: "",
                jsonObject.optString("price_tier") ?: "",
                "",
                jsonObject.optString("biz_meta") ?: "",
                it
            )
        }

        getPayProcessor(PayFromType.CLOUD.value).startPay(
            payBean, callback
        )
    }
}
