/*
 * Drives one purchase from order creation to an Alipay or WeChat payment and its result, reporting
 * each step to the activity, to MDKKibanaReport and to MDKTracker. createOrder sends the request
 * through the model, and on success executePayLimit may first show a limit notice before
 * dealCreateOrderMsg starts the payment. Alipay runs in an AsyncTask around PayTask; WeChat loads
 * the order URL in a WebView. The WeChat result comes from polling: startCheck starts a 30-second
 * TimeCount and checkRequest, which re-posts itself one second after each undecided answer.
 * needCallback, backed by the activity's isWeChatCallback flag, lets the poller and the timer
 * deliver at most one result, and onDestroy cancels the timer, the queued poll, the WebView and
 * the task.
 */
package com.landaRen.sdk.platform.module.pay

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.WebView
import com.alipay.sdk.app.PayTask
import com.torvinor.module.platform.CommonPresenter
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.TokenInvalidAction
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.module.platform.http.SimpleSubscriber
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.CreateOrderEntity
import com.landaRen.sdk.platform.entity.PayCheckOrderEntity
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.web.webclient.WXPayWebClient
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.view.WebViewManager
import com.landaren.combo.AlertActivity
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * mActivity, mModel and compositeSubscription come from BaseMvpPresenter; every request made here
 * adds its subscription to compositeSubscription.
 */
class PayPresenter(activity: PayActivity) : BaseMvpPresenter<PayActivity, PayModel>(activity, PayModel()) {
    /**
     * Bound to the main looper, so queued polls and the posted createOrderFinish calls run on the
     * UI thread.
     */
    var mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Runs 30000 ms in 1000 ms ticks; onTick only logs, so only onFinish has an effect. The same
     * instance is restarted by each startCheck.
     */
    private var timer = TimeCount(30000, 1000)
    /**
     * Holds only the most recently posted poll, because startAgain replaces it each time; onFinish
     * and onDestroy remove this one from mHandler.
     */
    var runnable: Runnable? = null

    /**
     * Set from the create-order response in dealCreateOrderMsg; checkRequest polls with it and
     * paySuccess receives it. It is null when the response or its order number is null.
     */
    private var orderNo: String? = null
    var webview: WebView? = null
    /**
     * Kept so onDestroy can cancel the running Alipay task.
     */
    private var asyncTask: AliPayAsyncTask? = null
    /**
     * Set by onFinish and cleared by startCheck; startAgain checks it so no new poll is queued
     * after the 30-second window. A response already in flight still arrives, but needCallback
     * then returns false because onFinish has already claimed the result.
     */
    private var timerFinished = false

    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            LogUtils.d("onTick:$millisUntilFinished")
        }

        override fun onFinish() {
            // Set before the callback check so that any later startAgain stops scheduling.
            timerFinished = true
            // Reports no result only if nothing was delivered yet; needCallback also marks the
            // result as delivered, so a later poll answer is dropped.
            if (needCallback()) {
                mActivity.noResult()
            }
            // Removes only the queued poll; a request that was already sent is not cancelled here.
            runnable?.let { mHandler.removeCallbacks(it) }
        }
    }

    // 查询微信订单状态，未出结果时1秒后再次查询
    private fun checkRequest() {
        // Each answer is either final or pending. A null entity or a status outside the four
        // checks calls startAgain, so the next request goes out one second after this response.
        // Success, cancel, failure and timeout each cancel the timer and then, only if
        // needCallback allows, notify the activity with pay way 2 and trace. Example: pending,
        // pending, success gives three requests and one paySuccess.
        val subscription =
            mModel.checkOrder(orderNo).subscribe(object : SimpleSubscriber<PayCheckOrderEntity>() {
                override fun onError(e: Throwable) {
                    // A token-invalid error ends polling with no retry, since tokenInvalidCheck
                    // has already set up the action that finishes sdkActivity. Every other error,
                    // API or not, is retried.
                    if (e is APIException && tokenInvalidCheck(e)) {
                        return
                    }
                    startAgain()
                }

                override fun call(entity: PayCheckOrderEntity?) {
                    if (entity == null) {
                        startAgain()
                    } else if (entity.isSuccessful) {
                        // Cancelling first keeps onFinish from also reporting noResult for this
                        // round.
                        timer.cancel()
                        if (needCallback()) {
                            mActivity.paySuccess(2, orderNo)
                            // The trace records the proxy's lastOrderId, while the activity
                            // receives orderNo.
                            val lastOrderId = MiHoYoSDKProxy.getInstance().lastOrderId
                            MDKTracker.tracePay(
                                2,
                                13,
                                mapOf(
                                    "order_no" to lastOrderId
                                )
                            )
                        }
                    } else if (entity.isCancel) {
                        timer.cancel()
                        if (needCallback()) {
                            mActivity.payCancel(2)
                            val lastOrderId = MiHoYoSDKProxy.getInstance().lastOrderId
                            MDKTracker.tracePay(
                                2,
                                14,
                                mapOf(
                                    "order_no" to lastOrderId,
                                    "fail_code" to entity.status
                                )
                            )
                        }
                    } else if (entity.isFailed) {
                        timer.cancel()
                        if (needCallback()) {
                            mActivity.payFailed(2, "微信验单失败")
                            val lastOrderId = MiHoYoSDKProxy.getInstance().lastOrderId
                            MDKTracker.tracePay(
                                2,
                                14,
                                mapOf(
                                    "order_no" to lastOrderId,
                                    "fail_code" to entity.status
                                )
                            )
                        }
                    } else if (entity.isTimeOut) {
                        // A server-side timeout is reported the same way as the local timer
                        // running out.
                        timer.cancel()
                        if (needCallback()) {
                            mActivity.noResult()
                            val lastOrderId = MiHoYoSDKProxy.getInstance().lastOrderId
                            MDKTracker.tracePay(
                                2,
                                14,
                                mapOf(
                                    "order_no" to lastOrderId,
                                    "fail_code" to entity.status
                                )
                            )
                        }
                    } else {
                        // Any other status counts as still pending.
                        startAgain()
                    }
                }
            })
        compositeSubscription.add(subscription)
    }

    /**
     * Stores the order number, then starts the payment for payPlat. A payPlat that matches none of
     * the three constants only saves the preference and starts nothing.
     */
    private fun dealCreateOrderMsg(
        payPlat: Int,
        isHuaBei: Boolean,
        entity: CreateOrderEntity?
    ) {
        orderNo = entity?.orderNo
        // Huabei is left out, so "pay_way" keeps the last plain Alipay or WeChat choice.
        if (payPlat != PayActivity.HUA_BEI_PAY) {
            PreferenceTools.saveInt(
                mActivity.sdkActivity.applicationContext,
                "pay_way",
                payPlat
            )
        }
        when (payPlat) {
            PayActivity.ALI_PAY, PayActivity.HUA_BEI_PAY -> startAliPay(
                entity?.encodeOrder,
                isHuaBei
            )
            PayActivity.WECHAT_PAY -> startWxPay(entity?.encodeOrder)
        }
    }

    /**
     * Reports and logs the request, builds one of two subscribers and sends the create-order
     * request. lockPayWay selects a ProgressSubscriber with a notice text and locks the pay-way
     * choice on the activity; otherwise a SimpleSubscriber with no lock is used. Because
     * lockPayWay has a default but priceTier after it does not, a call that omits lockPayWay must
     * pass priceTier by name.
     */
    fun createOrder(
        gameOrderId: String?, payPlat: Int, currency: String?, amount: Int, productId: String?,
        productName: String?, productDesc: String?, notifyUrl: String?, expend: String?,
        isHuaBei: Boolean, lockPayWay: Boolean = false, priceTier: String?
    ) {
        // Only WECHAT_PAY maps to "weixin"; ALI_PAY, HUA_BEI_PAY and any other value map to
        // "alipay".
        val code = if (payPlat == PayActivity.WECHAT_PAY) {
            "weixin"
        } else {
            "alipay"
        }
        // The report repeats every argument except lockPayWay.
        val trackData: MutableMap<String, Any?> = mutableMapOf()
        trackData.put("msg", "start create order")
        trackData.put("game_order", gameOrderId)
        trackData.put("pay_plat", payPlat)
        trackData.put("currency", currency)
        trackData.put("amount", amount)
        trackData.put("productId", productId)
        trackData.put("productName", productName)
        trackData.put("productDesc", productDesc)
        trackData.put("notifyUrl", notifyUrl)
        trackData.put("expend", expend)
        trackData.put("isHuaBei", isHuaBei)
        trackData.put("priceTier", priceTier)
        // 埋点
        MDKKibanaReport.payModuleKibanaReport("pay_create_order", trackData)
        // log
        LogUtils.d(getLogMsg(gameOrderId, payPlat, currency, amount, productId,
            productName, productDesc, notifyUrl, expend, isHuaBei, priceTier))

        // 接口请求回调
        val simpleSubscriber: rx.Subscriber<CreateOrderEntity> = if (lockPayWay) {
            // The lock is set while the subscriber is being built, before the request goes out. It
            // is released on error, after Alipay finishes, on a null WeChat URL, and when the
            // limit notice is dismissed.
            mActivity.setNoPayWayLocked(true)
            object : ProgressSubscriber<CreateOrderEntity>() {
                override fun getNoticeText(): String {
                    return MDKTools.getString("pay_turn")
                }

                override fun onError(e: Throwable?) {
                    // errorCode becomes the string "null" for throwables that are not
                    // APIException, since toString on a null Int? yields "null".
                    val error = e is APIException
                    val errorCode = (e as? APIException)?.code.toString()
                    // 创建订单的打点
                    MDKTracker.tracePay(
                        payPlat,
                        8,
                        mapOf(
                            Pair("fail_code", errorCode)
                        )
                    )
                    // 埋点
                    val trackData: MutableMap<String, Any?> = mutableMapOf()
                    trackData["msg"] = "create order failed"
                    trackData["error_msg"] = e.toString()
                    MDKKibanaReport.payModuleKibanaReport(
                        "pay_create_order",
                        trackData
                    )
                    // Unlocking before the branches means every error path leaves the pay way
                    // free.
                    mActivity.setNoPayWayLocked(false)
                    // 强风控和命中AI风控的逻辑
                    if (error) {
                        val apiException = e as APIException
                        // For risk-control errors, the progress dialog is dismissed directly, the
                        // server's describe text is shown and the page closes. The early return
                        // skips super.onError. The token-invalid branch also returns without
                        // createOrderFinish and leaves closing to the callback set up in
                        // tokenInvalidCheck.
                        if (apiException.isAi || apiException.isPayRisk) {
                            super.dismissDialog()
                            CommonUIManager.showDefaultAlert(
                                apiException.describe,
                                MDKTools.getString("tips_ok")
                            )
                            // 进行页面关闭操作
                            mHandler.post {
                                mActivity.createOrderFinish()
                            }
                            return
                        } else if (tokenInvalidCheck(apiException)) {
                            // token失效
                            return
                        }
                    }
                    // All other errors, including non-API throwables, get the base subscriber's
                    // handling and then close the page.
                    super.onError(e)
                    // 进行页面关闭操作
                    mHandler.post {
                        mActivity.createOrderFinish()
                    }
                }

                override fun call(entity: CreateOrderEntity?) {
                    // 创建订单的打点
                    val trackData: MutableMap<String, Any?> = mutableMapOf()
                    trackData["msg"] = "create order success"
                    trackData["response"] = entity.toString()
                    MDKKibanaReport.payModuleKibanaReport(
                        "pay_create_order",
                        trackData
                    )
                    // The payment starts only inside executePayLimit's block, which runs at once
                    // or after the user confirms the limit notice. Alipay runs asynchronously, so
                    // the attribution report, the trace and the cached order number follow its
                    // start, not its result.
                    executePayLimit(payPlat, entity) {
                        dealCreateOrderMsg(payPlat, isHuaBei, entity)
                        // 执行上报数据
                        val internal = ComboInternal.attributionInternal()
                        internal?.reportOrder(
                            createData(
                                entity,
                                productId ?: ""
                            )
                        )
                        MDKTracker.tracePay(
                            payPlat,
                            7,
                            mapOf(
                                "order_no" to (entity?.orderNo ?: "")
                            )
                        )
                        // 缓存订单号码
                        PayManager.getInstance().cacheLastOrderId(entity?.orderNo ?: "")
                    }
                }
            }
        } else {
            // Same handling as the locked branch, except that it never locks or unlocks the pay
            // way and dismisses no dialog.
            object : SimpleSubscriber<CreateOrderEntity>() {
                override fun onError(e: Throwable?) {
                    val isError = e is APIException
                    val errorCode = (e as? APIException)?.code.toString()
                    // 创建订单的打点
                    MDKTracker.tracePay(
                        payPlat,
                        8,
                        mapOf(
                            Pair("fail_code", errorCode)
                        )
                    )
                    // 埋点
                    val trackData: MutableMap<String, Any?> = mutableMapOf()
                    trackData["msg"] = "create order failed"
                    trackData["error_msg"] = e.toString()
                    MDKKibanaReport.payModuleKibanaReport(
                        "pay_create_order",
                        trackData
                    )
                    // 强风控和命中AI风控的逻辑
                    if (isError) {
                        val apiException = e as APIException
                        // Risk-control errors show the server text and close the page without the
                        // base onError.
                        if (apiException.isAi || apiException.isPayRisk) {
                            CommonUIManager.showDefaultAlert(
                                apiException.describe,
                                MDKTools.getString("tips_ok")
                            )
                            // 进行页面关闭操作
                            mHandler.post {
                                mActivity.createOrderFinish()
                            }
                            return
                        } else if (tokenInvalidCheck(apiException)) {
                            // token失效
                            return
                        }
                    }
                    // Any other error gets the base handling and then closes the page.
                    super.onError(e)
                    // 进行页面关闭操作
                    mHandler.post {
                        mActivity.createOrderFinish()
                    }
                }

                override fun call(entity: CreateOrderEntity?) {
                    // 创建订单的打点
                    val trackData: MutableMap<String, Any?> = mutableMapOf()
                    trackData["msg"] = "create order success"
                    trackData["response"] = entity.toString()
                    MDKKibanaReport.payModuleKibanaReport(
                        "pay_create_order",
                        trackData
                    )
                    // The payment and reporting start only once executePayLimit has passed or the
                    // user has confirmed.
                    executePayLimit(payPlat, entity) {
                        dealCreateOrderMsg(payPlat, isHuaBei, entity)
                        //执行上报数据
                        val internal = ComboInternal.attributionInternal()
                        internal?.reportOrder(
                            createData(
                                entity,
                                productId ?: ""
                            )
                        )
                        MDKTracker.tracePay(
                            payPlat,
                            7,
                            mapOf(
                                "order_no" to (entity?.orderNo ?: "")
                            )
                        )
                        // 缓存订单号码
                        PayManager.getInstance().cacheLastOrderId(entity?.orderNo ?: "")
                    }
                }
            }
        }
        // 做接口的请求
        val subscription = mModel.createOrder(
            MDKConfig.getInstance().gameConfig.deviceId, "CHN",
            gameOrderId, code, if (isHuaBei) "pcredit" else "", currency, amount, productId, productName,
            productDesc, notifyUrl, priceTier, expend
        ).subscribe(simpleSubscriber)
        // The request passes the device id, the fixed region "CHN", the channel code, "pcredit"
        // for Huabei or an empty string otherwise, and then the order fields with priceTier ahead
        // of expend.
        compositeSubscription.add(subscription)
    }

    /**
     * An AsyncTask instance can be executed only once, so each payment creates a new task and
     * replaces the stored reference.
     */
    private fun startAliPay(encodeOrder: String?, isHuaBei: Boolean) {
        LogUtils.d("alipay " + encodeOrder)
        // 埋点
        val trackData: MutableMap<String, Any?> = mutableMapOf()
        trackData["msg"] = "start ali pay"
        trackData["data"] = encodeOrder
        trackData["isHuaBei"] = isHuaBei
        MDKKibanaReport.payModuleKibanaReport("pay_third_ali", trackData)
        // 执行支付宝
        asyncTask = AliPayAsyncTask(isHuaBei)
        // encodeOrder, null included, is passed unchanged as the task's first parameter.
        asyncTask!!.execute(encodeOrder)
    }

    /**
     * Loads the WeChat order URL in a WebView from WebViewManager, using the application context
     * and a WXPayWebClient bound to the activity. The payment result is not read here; it comes
     * from polling that startCheck begins.
     */
    private fun startWxPay(encodeOrder: String?) {
        // 埋点
        val trackData: MutableMap<String, Any?> = mutableMapOf()
        trackData["msg"] = "start wx pay"
        trackData["url"] = encodeOrder
        MDKKibanaReport.payModuleKibanaReport("pay_third_wechat", trackData)
        webview = WebViewManager.getInstance()
            .getWebView(mActivity.sdkActivity.applicationContext)
        webview?.setWebViewClient(WXPayWebClient(mActivity))
        val header: MutableMap<String, String> = mutableMapOf()
        val referer = "https://shop.example"
        header.put("Referer", referer)
        // A null URL ends the pay as failed instead of loading. The page loads with a Referer
        // header.
        if (encodeOrder == null) {
            mActivity.createOrderFinish()
            mActivity.setNoPayWayLocked(false)
            mActivity.payFailed(2, "create order failed: empty order")
        } else {
            webview?.loadUrl(encodeOrder, header)
        }
    }

    /**
     * Queues one poll one second from now, unless the 30-second window has already ended. Each
     * call makes a new Runnable and keeps only that one in runnable.
     */
    private fun startAgain() {
        if (timerFinished) {
            return
        }
        runnable = Runnable { checkRequest() }
        mHandler.postDelayed(runnable!!, 1000)
    }

    /**
     * The flag must be cleared first because an earlier round's onFinish left it true. start
     * restarts the same timer from 30 s, and the first poll goes out at once. The activity's
     * isWeChatCallback flag, which needCallback reads, is not reset here.
     */
    fun startCheck() {
        timerFinished = false
        timer.start()
        checkRequest()
    }

    // 支付结果只回调一次
    private fun needCallback(): Boolean {
        // A test-and-set: the first call returns true and sets the activity flag, and every later
        // call returns false. Example: if a poll reports success and the timer then finishes, the
        // success is delivered and onFinish skips noResult.
        var retVal = true
        if (mActivity.isWeChatCallback) {
            retVal = false
        } else {
            mActivity.isWeChatCallback = true
        }
        return retVal
    }

    /**
     * 创建归因上报的订单数据
     *
     * @param createOrderEntity      支付实体
     * @param productId    商品id
     * @return Map
     */
    private fun createData(
        createOrderEntity: CreateOrderEntity?,
        productId: String
    ): Map<String, String> {
        // A null entity gives "null" for currencyAmount and "" for transactionId. The currency
        // type is always "CNY", whatever currency createOrder received.
        val data: MutableMap<String, String> = mutableMapOf()
        data["currencyAmount"] = createOrderEntity?.amount.toString()
        data["currencyType"] = "CNY"
        data["productID"] = productId
        data["transactionId"] = createOrderEntity?.orderNo ?: ""
        return data
    }

    /**
     * payV2 blocks until Alipay returns, so it runs in doInBackground; only params[0] is used, and
     * the raw result map is wrapped in AliPayResult.
     */
    inner class AliPayAsyncTask(private val isHuaBei: Boolean) : AsyncTask<String?, String?, AliPayResult>() {
        override fun doInBackground(vararg params: String?): AliPayResult {
            val payTask = PayTask(mActivity.sdkActivity)
            val info = payTask.payV2(params[0], true)
            LogUtils.d("ali result:$info")
            return AliPayResult(info)
        }

        /**
         * Runs on the main thread. If onDestroy has cancelled the task, AsyncTask calls
         * onCancelled instead, and none of this runs.
         */
        override fun onPostExecute(result: AliPayResult?) {
            super.onPostExecute(result)
            // 埋点
            val trackData: MutableMap<String, Any?> = mutableMapOf()
            trackData["msg"] = "ali pay finish"
            trackData["data"] = result.toString()
            MDKKibanaReport.payModuleKibanaReport("pay_third_ali", trackData)

            // Closing and unlocking come before the null check, so even a null result ends the
            // flow.
            mActivity.createOrderFinish()
            mActivity.setNoPayWayLocked(false)
            result ?: return
            mActivity.sdkActivity.setVisible(true)
            // 3 for Huabei and 1 for plain Alipay, next to the 2 used on the WeChat path.
            val payWayAlipay = if (isHuaBei) 3 else 1

            // Only cancel and success notify the activity. Any other status reaches no callback
            // here but is still traced below with its resultStatus as fail_code.
            if (result.isCancel) {
                mActivity.payCancel(payWayAlipay)
            } else if (result.isSuccess) {
                mActivity.paySuccess(payWayAlipay, orderNo)
            }

            if (result.isSuccess) {
                MDKTracker.tracePay(
                    payWayAlipay,
                    13,
                    mapOf(
                        "order_no" to MiHoYoSDKProxy.getInstance().lastOrderId
                    )
                )
            } else {
                MDKTracker.tracePay(
                    payWayAlipay,
                    14,
                    mapOf(
                        "order_no" to MiHoYoSDKProxy.getInstance().lastOrderId,
                        "fail_code" to (result.resultStatus ?: "")
                    )
                )
            }
        }
    }

    /**
     * 检查支付时token是否失效，失效则关闭页面
     * @param apiException
     * @return false 未失效 true 失效
     */
    private fun tokenInvalidCheck(apiException: APIException): Boolean {
        // Acts only when isTokenInvalidWhenPay is set. It builds a TokenInvalidAction with the
        // server message and a callback that finishes sdkActivity, and returns true so the caller
        // returns without its own close or retry.
        var retVal = false
        if (apiException.isTokenInvalidWhenPay) {
            TokenInvalidAction(
                mActivity.sdkActivity,
                apiException.describe
            ) { mActivity.sdkActivity.finish() }
            retVal = true
        }
        return retVal
    }

    private fun getLogMsg(
        gameOrderId: String?,
        payPlat: Int,
        currency: String?,
        amount: Int,
        productId: String?,
        productName: String?,
        productDesc: String?,
        notifyUrl: String?,
        expend: String?,
        isHuaBei: Boolean,
        priceTier: String?
    ): String {
        // The text comes back as a one-entry map, for example "{pay_report=create order
        // gameOrderId : g1, payPlat : 1, ...}".
        val sb = StringBuilder()
        sb.append("create order gameOrderId : ").append(gameOrderId)
        sb.append(", payPlat : ").append(payPlat)
        sb.append(", currency : ").append(currency)
        sb.append(", amount : ").append(amount)
        sb.append(" , productId : ").append(productId)
        sb.append(", productName : ").append(productName)
        sb.append(", productDesc : ").append(productDesc)
        sb.append(", notifyUrl: ").append(notifyUrl)
        sb.append(", expend:").append(expend)
        sb.append(", isHuaBei: ").append(isHuaBei)
        sb.append(", priceTier:").append(priceTier)
        return mapOf("pay_report" to sb.toString()).toString()
    }

    /**
     * 先判断是否需要弹出支付限额提示，流程走完执行下一步
     * @param payPlat
     * @param entity
     * @param continuePayFlow
     */
    private fun executePayLimit(
        payPlat: Int,
        entity: CreateOrderEntity?,
        continuePayFlow: () -> Unit
    ) {
        // The notice is skipped when noticeAmount is null, empty or starts with "0". Example: "0"
        // or "0.00" continues at once, while "500" shows the notice. A null entity also continues
        // at once, with a null entity.
        if (TextUtils.isEmpty(entity?.noticeAmount) || entity?.noticeAmount!!.startsWith("0")) {
            continuePayFlow.invoke()
            return
        }
        // 注册弹框的UI
        ReplaceableUIManager.registerDefaultInterfaceImpl(object :
            BaseActivityComboUIEvent<CommonPresenter>("Common.Alert") {
            override fun getLifecyclePresenter(): CommonPresenter = CommonPresenter(interfaceId)

            override fun show() {
                val activity = ComboApplication.getCurrentActivity()
                startActivity(
                    activity,
                    Intent(activity, AlertActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                )
            }

            /**
             * 弹框退出动作
             * @param activity
             */
            override fun closeActivity(activity: Activity) {
                activity.finish()
                // Runs on every close; updatePayLimitRecord itself returns early unless the
                // checkbox is checked.
                updatePayLimitRecord()
            }
        })
        // 增加弹框
        val showNoticeDialog =
            StringUtils.safeFormat(
                MDKTools.getString("pay_limit_amount_tips"),
                entity?.noticeAmount
            )
        val showActionButtonText = MDKTools.getString("continue_pay")
        val showCheckBoxText = MDKTools.getString("no_more_interruptions_today")
        // Back and close are the same cancel path: close the alert, unlock, finish the order flow,
        // call payCancelOnlyCall and trace. Neither runs continuePayFlow, so no payment starts for
        // the created order.
        val mAlertAction: CommonUIManager.IAlertAction = object : CommonUIManager.IAlertAction {
            override fun onBackPressed() {
                ReplaceableUIManager.closeUserInterface("Common.Alert")
                mActivity.setNoPayWayLocked(false)
                mActivity.createOrderFinish()
                mActivity.payCancelOnlyCall(payPlat)
                val trackData = mutableMapOf<String, Any>()
                trackData["msg"] = "pay limit notice press back"
                MDKKibanaReport.payModuleKibanaReport(
                    "pay_limit_notice",
                    trackData
                )
                // 取消产生的打点
                MDKTracker.traceRestriction(
                    1,
                    2
                )
            }

            override fun onCloseButtonClick(jsonObject: JSONObject?, callback: INormalCallback?) {
                ReplaceableUIManager.closeUserInterface("Common.Alert")
                mActivity.setNoPayWayLocked(false)
                mActivity.createOrderFinish()
                mActivity.payCancelOnlyCall(payPlat)
                val trackData = mutableMapOf<String, Any>()
                trackData["msg"] = "pay limit notice press close"
                MDKKibanaReport.payModuleKibanaReport(
                    "pay_limit_notice",
                    trackData
                )
                // 取消产生的打点
                MDKTracker.traceRestriction(
                    1,
                    2
                )
            }

            override fun onConfirmButtonClick(jsonObject: JSONObject?, callback: INormalCallback?) {
                ReplaceableUIManager.closeUserInterface("Common.Alert")
                // 继续后续的操作
                if (payPlat == PayActivity.WECHAT_PAY) {
                    // Only for WeChat, and before continuePayFlow calls startWxPay, this sets the
                    // activity's skipWebViewDestroyDueToPayLimit flag.
                    mActivity.skipWebViewDestroyDueToPayLimit = true
                }
                continuePayFlow.invoke()
                // 继续产生的打点
                val continuePayOnceOnly: Boolean =
                    ReplaceableUIManager.getInterfaceEvent("Common.Alert")
                        .elementsManager()
                        .getElement("Common.Alert.CheckBox").isChecked
                MDKTracker.traceRestriction(
                    1,
                    if (continuePayOnceOnly)
                        4
                    else
                        3
                )
            }
        }
        // The entity's showCheckBox is passed on, or false when the entity or the value is null.
        CommonUIManager.showAlertWithCheckBoxUI(
            showNoticeDialog,
            showActionButtonText,
            showCheckBoxText,
            true,
            entity?.showCheckBox ?: false,
            mAlertAction
        )
        // 埋点需要进行
        val trackData = mutableMapOf<String, Any>()
        // Reported right after the alert is requested, not after the user answers.
        trackData["msg"] = "pay limit notice show dialog"
        MDKKibanaReport.payModuleKibanaReport("pay_limit_notice", trackData)
        // 弹框产生的打点
        MDKTracker.traceRestriction(
            1,
            1
        )
    }

    /**
     * 支付限制！用户完成操作之后，需要进行对应的记录
     */

    private fun updatePayLimitRecord() {
        // The record is a JSON object under "mihoyo_pay_limit_tips_key" that maps a yyyyMMdd
        // string to an array of uids. Example: {"D":["u1"]} with today's key D and current uid u2
        // becomes {"D":["u1","u2"]}.
        if (!ReplaceableUIManager.getInterfaceEvent("Common.Alert")
                .elementsManager()
                .getElement("Common.Alert.CheckBox").isChecked
        ) {
            return
        }
        // 获取今天的日期字符串
        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        // The date uses the device's default time zone; Locale.CHINA fixes only the formatting.
        val dateString = dateFormat.format(Date(System.currentTimeMillis()))
        // 获取当前的记录字符
        val oldTipsRecord = PreferenceTools.getString(
            MDKConfig.getInstance().activity,
            "mihoyo_pay_limit_tips_key"
        )
        var tipsRecordDic = JSONObject()
        var firstTipsUIDList = JSONArray()
        // 说明已经创建了数据，需要读取出来等待数据写入
        if (!TextUtils.isEmpty(oldTipsRecord)) {
            // If the stored text is not valid JSON, both values stay empty and the whole record is
            // replaced. If it is valid but lacks today's key, getJSONArray throws after
            // tipsRecordDic is parsed, so earlier days are kept and today's list starts empty.
            try {
                tipsRecordDic = JSONObject(oldTipsRecord)
                firstTipsUIDList = tipsRecordDic.getJSONArray(dateString)
                try {
                    for (i in 0 until firstTipsUIDList.length()) {
                        val tempUserId = firstTipsUIDList[i]
                        // A uid already in today's list ends the method without writing.
                        if (tempUserId == MDKAccountManager.getCurrentAccount()?.uid) {
                            // 已经存入数据的直接忽略
                            return
                        }
                    }
                } catch (e: JSONException) {
                }
            } catch (e: JSONException) {
            }
        }
        try {
            // Appends the uid and writes the whole record back under the same key.
            firstTipsUIDList.put(MDKAccountManager.getCurrentAccount()?.uid)
            tipsRecordDic.put(dateString, firstTipsUIDList)
            PreferenceTools.saveString(
                MDKConfig.getInstance().activity,
                "mihoyo_pay_limit_tips_key",
                tipsRecordDic.toString()
            )
        } catch (e: JSONException) {
        }
    }

    /**
     * CountDownTimer.cancel stops onFinish from running, so no noResult is reported once the page
     * is destroyed. cancel(true) also keeps the Alipay onPostExecute from running.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        if (runnable != null) {
            mHandler.removeCallbacks(runnable!!)
        }
        WebViewManager.getInstance().onDestroy(webview)
        asyncTask?.cancel(true)
    }
}
