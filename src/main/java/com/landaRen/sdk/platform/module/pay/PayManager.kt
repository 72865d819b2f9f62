/*
 * Runs in-app payment for the current account. pay checks the SDK activity and account match, then
 * checkState (init, login, guest binding) and checkRealName gate the flow. checkPayParams
 * validates the input, and getPayWay asks the server which platforms are available before a pay
 * screen opens through SdkActivity. payWithAccount builds, signs and posts an order, and
 * dealCreateOrderMsg routes the encoded reply to the Alipay SDK on a background task or to a
 * WebView for weixin; payWithPlat does that routing for an order the caller already holds. The
 * singleton keeps the active callback, updateUserData and lastOrderId shared across these
 * asynchronous steps.
 */
package com.landaRen.sdk.platform.module.pay

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.torvinor.module.platform.AccountMismatchChecker
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.TokenInvalidAction
import com.torvinor.module.platform.http.SimpleSubscriber
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.BindCallback
import com.landaRen.sdk.platform.callback.CloudPayCallback
import com.landaRen.sdk.platform.callback.PayCallback
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.http.AccountService
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.CheckPayWayEntity
import com.landaRen.sdk.platform.entity.CreateOrderEntity
import com.landaRen.sdk.platform.entity.GamePayEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.passport.PassportBridge
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.web.webclient.WXPayWebClient
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.WebViewManager
import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.support.ToastUtils
import com.landaren.platform.account.sdk.callback.ICheckRealNameCallback
import org.json.JSONObject

/**
 * Intro:支付主体逻辑
 */
class PayManager private constructor() {

    /**
     * One instance is built by PayHolder's object initializer and exposed both as a JVM static
     * field and through getInstance, so every caller shares the same callback, user data and order
     * id.
     */
    companion object {
        @JvmField
        val instance: PayManager = PayHolder.holder

        fun getInstance(): PayManager = instance
    }

    object PayHolder {
        val holder = PayManager()
    }

    /**
     * Set only after a guest account binds and re-verifies in checkState, and passed to every
     * onSuccess so the caller receives the refreshed login data; otherwise it stays empty, and it
     * keeps its last value across later payments.
     */
    var updateUserData: Map<String, Any> = emptyMap()
    /**
     * Cleared at the start of each pay call and written only through cacheLastOrderId, since the
     * setter is private.
     */
    var lastOrderId = ""
        private set
    /**
     * Overwritten by checkState, payWithAccount and payWithPlat, so the listener of the most
     * recent payment is the one the callback method notifies.
     */
    var callback: PayCallback? = null
        set(callback) {
            field = callback
        }
        get() = field

    /**
     * 实际调用支付回调
     */
    fun callback(
        index: Int,
        success: String? = "",
        tips: String? = "",
        msg: String? = "",
        memo: String? = ""
    ) {
        // Only the first non-empty argument fires, in the order success, tips (cancel), msg (failed),
        // memo (unknown);
        // if all are empty nothing is called. onUnknown gets no index.
        if (!TextUtils.isEmpty(success)) {
            // Success also hands over updateUserData. For example, callback(1, success = "ok",
            // tips = "c") calls onSuccess(1, "ok", updateUserData) and ignores tips.
            callback?.onSuccess(index,
                success,
                updateUserData)
        } else if (!TextUtils.isEmpty(tips)) {
            callback?.onCancel(index,
                tips)
        } else if (!TextUtils.isEmpty(msg)) {
            callback?.onFailed(index,
                msg)
        } else if (!TextUtils.isEmpty(memo)) {
            callback?.onUnknown(memo)
        }
    }

    /**
     * 返回校验string，为空表示参数齐全
     */
    private fun checkPayParams(productName: String?): String {
        // Each missing field appends its name plus the separator. A null or empty productName
        // yields "productName、", while a complete set yields an empty string, which pay treats as
        // valid.
        val sb = StringBuilder()
        if (TextUtils.isEmpty(productName)) {
            sb.append("productName、")
        }
        return sb.toString()
    }

    /**
     * 检查实名认证信息
     */

    private fun checkRealName(callback: PayCallback?, callbackSuccess: () -> Unit) {
        // With the passport module open, verification goes to the passport platform. Otherwise the
        // stored uid and token are re-validated by autoLogin, and the server's isRealName flag
        // decides whether the real-name dialog must be shown.
        if (MDKInternal.isOpenPassport()) {
            PassportBridge.registerRealNameView(MDKTools.getString("realname_pay_close_notice"), false)
            // If passportPlatform() returns null, the ?. call skips the check, and neither
            // callbackSuccess nor the payment callback is invoked.
            MDKInternal.passportPlatform()?.checkRealName(ComboApplication.getCurrentActivity(),
                object : ICheckRealNameCallback {
                    override fun onStart() {
                        MDKKibanaReport.payModuleKibanaReport("pay_check_before_start",
                            mapOf("msg" to "pay check need real name verify")
                        )
                    }

                    override fun onSuccess() {
                        // The real-name listener is told about the current uid before the payment
                        // continues, in both branches.
                        InitManager.callRealNameCallback(MDKAccountManager.getCurrentAccount()?.uid)
                        callbackSuccess()
                    }

                    override fun onError(code: Int, msg: String) {
                        MDKKibanaReport.payModuleKibanaReport("pay_check_before_start",
                            mapOf("msg" to "pay check refresh account error", "error_code" to code, "error_msg" to msg)
                        )
                        // An invalid token starts the token-invalid handling and any other code
                        // shows a toast; either way the payment is then reported as cancelled with
                        // index 0.
                        if (PassportBridge.isTokenInvalid(code)) {
                            TokenInvalidAction(MDKConfig.getInstance().activity, msg, null)
                        } else {
                            ReplaceableUIManager.showToast(PassportBridge.toastMessage(code, msg))
                        }
                        callback?.onCancel(0, "mdk pay cancel:check verify request error")
                    }

                    // Closing the dialog is reported as a cancel, while a failed verification
                    // forwards the platform's message through onFailed.
                    override fun onCancel() {
                        callback?.onCancel(0, "用户取消实名认证")
                    }

                    override fun onFailed(code: Int, msg: String) {
                        callback?.onFailed(0, msg)
                    }
                }
            )

        } else {
            // A missing account sends empty uid and token strings, which the server then judges.
            AccountService.autoLogin(hashMapOf(
                Pair("uid", MDKAccountManager.getCurrentAccount()?.uid ?: ""),
                Pair("token", MDKAccountManager.getCurrentAccount()?.token ?: ""),
            ))
                .subscribe(
                    object : SimpleSubscriber<PhoneLoginEntity>() {
                        override fun call(account: PhoneLoginEntity?) {
                            // A null entity shows a network-timeout toast but reaches no payment
                            // callback, so the caller receives no result on this path.
                            if (account != null) {
                                if (account.account.isRealName) {
                                    callbackSuccess()
                                } else {
                                    MDKKibanaReport.payModuleKibanaReport("pay_check_before_start",
                                        mapOf("msg" to "pay check need real name verify")
                                    )
                                    // Only success of the real-name dialog resumes the payment;
                                    // its onFailed is reported to the caller as a user cancel.
                                    RealNameManager.getInstance().open(false,
                                        MDKTools.getString("realname_pay_close_notice"),
                                        MDKTools.getString("cancel"),
                                        object : RealNameCallback {
                                            override fun onSuccess() {
                                                InitManager.callRealNameCallback(MDKAccountManager.getCurrentAccount()?.uid)
                                                callbackSuccess()
                                            }

                                            override fun onFailed() {
                                                callback?.onCancel(0, "用户取消实名认证")
                                            }
                                        },
                                        4
                                    )
                                }
                            } else {
                                ToastUtils.show(MDKTools.getString("network_time_out"))
                            }
                        }

                        // Only an APIException is reported and shown to the user, and a
                        // TOKEN_INVALID error without describe text triggers no action. Every
                        // error path, including a null throwable, ends in onCancel with index 0.
                        override fun onError(e: Throwable?) {
                            if (null != e) {
                                if (e is APIException) {
                                    MDKKibanaReport.payModuleKibanaReport("pay_check_before_start",
                                        mapOf("msg" to "pay check refresh account error", "error_code" to e.code, "error_msg" to e.message)
                                    )
                                    if (e.code == APIException.TOKEN_INVALID) {
                                        e.describe?.run {
                                            TokenInvalidAction(MDKConfig.getInstance().getActivity(), this, null)
                                        }
                                    } else {
                                        ToastUtils.show(MDKTools.getString("network_time_out"))
                                    }
                                } else {
                                    e.printStackTrace()
                                }
                            }
                            callback?.onCancel(0, "mdk pay cancel:check verify request error")
                        }
                    }
                )
        }
    }

    /**
     * 检查初始化、登录状态，游客账号需先绑定
     */
    private fun checkState(callback: PayCallback?, callbackSuccess: () -> Unit) {
        // The callback is stored before any check, so even a call rejected below replaces the
        // previously registered listener.
        this.callback = callback

        // The checks run in the order init, login, guest type. The first failure reports onFailed
        // with index 0 and returns, so callbackSuccess runs only when all of them pass.
        if (!InitManager.isInit()) {
            callback?.onFailed(0, "请先初始化")
            LogUtils.e("未初始化")
            return
        }

        if (MDKAccountManager.getCurrentAccount() == null) {
            callback?.onFailed(0, "请先登录")
            ToastUtils.show(MDKTools.getString("login_first"))
            return
        }

        // 3: 游客账号
        if (MDKAccountManager.getCurrentAccount()?.type == 3) {
            MDKKibanaReport.payModuleKibanaReport("pay_check_before_start", mapOf("msg" to "pay check guest pay"))

            // A guest must bind a phone first. The returned uid and token are then verified as a
            // non-guest login, and the verified data is kept in updateUserData before the payment
            // continues.
            BindManager.getInstance().guestBindPhone(object : BindCallback {
                override fun onSuccess(result: String?, uid: String?, token: String?) {
                    val jsonObject = JSONObject()
                    jsonObject.put("uid", uid)
                    jsonObject.put("token", token)
                    jsonObject.put("guest", false)
                    ComboLoginManager.loginVerify(jsonObject, object : ComboLoginManager.IComboLoginVerifyCallback {
                        override fun onSuccess(result: PlatformApiServer.LoginVerifyEntity) {
                            updateUserData = result.toMap()
                            callbackSuccess()
                        }

                        // A failed login check after binding is reported as a failure, while
                        // declining to bind, which is BindCallback.onFailed, is reported as a
                        // cancel.
                        override fun onFailed(errCode: Int, message: String) {
                            callback?.onFailed(0, "游戏切换账号失败")
                            MDKKibanaReport.payModuleKibanaReport("pay_check_before_start",
                                mapOf("msg" to "pay check guest pay,bind failed,server response $errCode,$message"))
                        }
                    })
                }

                override fun onFailed(message: String?) {
                    callback?.onCancel(0, "游客账号取消绑定")
                }
            }, MDKTools.getString("pay_bind_notice"))
        } else {
            callbackSuccess()
        }
    }

    /**
     * 创建订单并发起支付
     */
    private fun createOrder(
        url: String,
        activity: Activity,
        appKey: String,
        token: String,
        account: String,
        game: String,
        region: String,
        client_type: Int,
        device: String,
        user_account: String?,
        playPlat: Int,
        currency: String,
        amount: Int,
        goods_id: String?,
        goods_title: String?,
        delivery_url: String?,
        note: String?,
        isHuaBei: Boolean,
        isInternationalPackage: Boolean = false,
        price_tier: String?,
        callbackSuccess: CloudPayCallback?,
    ) {
        // pay_type is "pcredit" when isHuaBei is set and empty otherwise. payTypeName defaults to
        // alipay, so every playPlat other than 2, including 3, is sent as alipay, and channel_id
        // stays 1.
        var pay_type = if (isHuaBei) "pcredit" else ""
        // 默认 支付宝
        var payTypeName = "alipay"
        var channel_id = 1

        if (playPlat == 1) {
            payTypeName = "alipay"
        } else if (playPlat == 2) {
            payTypeName = "weixin"
        }
        // The body nests who (account and token), order and sign. Only the order map is signed, so
        // fields in who are not covered by the signature.
        val who: MutableMap<String, Any?> = hashMapOf(
            "account" to account,
            "token" to token
        )
        // uid repeats account, and client_type is forced to 5 for weixin. For example, playPlat 2
        // with client_type 2 sends pay_plat "weixin" and client_type 5.
        val sorted: MutableMap<String, Any?> = hashMapOf(
            "account" to account,
            "pay_plat" to payTypeName,
            "pay_type" to pay_type,
            "country" to "CHN",
            "currency" to currency,
            "amount" to amount,
            "game" to game,
            "region" to region,
            "uid" to account,
            "goods_title" to goods_title,
            "goods_id" to goods_id,
            "client_type" to if (payTypeName == "weixin") 5 else client_type,
            "device" to device,
            "note" to note,
            "channel_id" to channel_id,
            "delivery_url" to delivery_url,
        )

        // price_tier is added before signing so that the sign covers it. A null or empty tier
        // leaves the key out rather than sending a blank value.
        if (!TextUtils.isEmpty(price_tier)) {
            sorted.put("price_tier", price_tier!!)
        }

        val dataToken: MutableMap<String, Any?> = hashMapOf(
            "who" to who,
            "order" to sorted
        )

        // Tools.sign works over the finished order map with appKey, so any field changed after
        // this line would no longer match the signature.
        val sign = Tools.sign(sorted, appKey)
        dataToken.put("sign", sign)
        ComboNetClient.default_().requestUrl(url).withRequestConfig {
            it.post(dataToken)
        }.enqueue(
            object : ComboResponseCallback<CreateOrderEntity>() {
                // A successful reply is routed by platform, while transport or server errors reach
                // onFailed with the error code and message.
                override fun onSuccess(result: CreateOrderEntity?) {
                    dealCreateOrderMsg(activity, playPlat, isHuaBei, result, callbackSuccess)
                }

                override fun onFailure(errCode: Int, error: Throwable) {
                    callbackSuccess?.onFailed(playPlat, "create order failed: $errCode ${error.message ?: ""}")
                }
            }
        )

    }


    /**
     * 处理订单返回信息
     */
    private fun dealCreateOrderMsg(
        activity: Activity,
        playPlat: Int,
        isHuaBei: Boolean,
        result: CreateOrderEntity?,
        callback: PayCallback?,
    ) {
        // Codes 1 and 3 both go through the Alipay SDK, with isHuaBei changing only the index
        // reported later. Code 2 loads the encoded order as a URL in a WebView with a fixed
        // Referer header, and WXPayWebClient handles its navigation. Any other value does nothing
        // and reports nothing.
        when (playPlat) {
            1, 3 -> {
                startAliPay(activity, result?.encodeOrder, isHuaBei, callback)
            }
            2 -> {
                // If getWebView returns null, no page loads and no callback fires on this branch.
                val webview = WebViewManager.getInstance().getWebView(activity)
                webview?.setWebViewClient(WXPayWebClient(activity))
                val hashMap = HashMap<String, String>()
                hashMap["Referer"] = "https://landaren.com"
                val encodeOrder = result?.encodeOrder
                // Only this weixin branch checks for a missing encoded order, and it reports the
                // failure with the platform index.
                if (encodeOrder == null) {
                    callback?.onFailed(playPlat, "create order failed: empty order")
                } else {
                    webview?.loadUrl(encodeOrder, hashMap)
                }
            }

        }
    }

    /**
     * 发起支付宝支付
     */
    private fun startAliPay(
        activity: Activity,
        orderInfo: String?,
        isHuaBei: Boolean,
        callback: PayCallback?,
    ) {
        // payV2 blocks until the user finishes, so it runs on the AsyncTask background thread, and
        // the outcome comes back on the main thread in onPostExecute.
        AliPayAsyncTask(activity, isHuaBei, callback).execute(orderInfo)
    }



    /**
     * It is an inner class so that onPostExecute can read the manager's updateUserData. It holds
     * the activity for as long as the task runs.
     */
    @SuppressLint("StaticFieldLeak")
    inner class AliPayAsyncTask(
        private val activity: Activity,
        private val isHuaBei: Boolean,
        private val callback: PayCallback?
    ) : AsyncTask<String, String, AliPayResult>() {

        override fun doInBackground(vararg args: String): AliPayResult {
            val alipay = PayTask(activity)
            // Only args[0] is read, so execute must be given the order string as its first
            // argument.
            val result = alipay.payV2(args[0], true)
            return AliPayResult(result)
        }


        override fun onPostExecute(result: AliPayResult?) {
            super.onPostExecute(result)

            // A null result ends the flow without notifying the caller.
            if (result == null) {
                return
            }

            // Cancel is tested before success. The reported index is 3 for pcredit and 1
            // otherwise, and the whole result's string form is passed as the message.
            if (result.isCancel) {
                callback?.onCancel(
                    if (isHuaBei) 3 else 1,
                    result.toString()
                )
            } else if (result.isSuccess) {
                callback?.onSuccess(
                    if (isHuaBei) 3 else 1,
                    result.toString(), updateUserData
                )
            } else {
                callback?.onFailed(
                    if (isHuaBei) 3 else 1,
                    result.toString()
                )
            }
        }
    }

    /**
     * Lets the pay screen or another caller record the order id after pay has cleared it.
     */
    fun cacheLastOrderId(orderId: String) {
        this.lastOrderId = orderId
    }

    /**
     * 实际调用支付，根据支付方式调用具体支付流程
     */
    fun pay(
        amount: Int,
        productName: String?,
        productId: String?,
        productDesc: String?,
        orderId: String?,
        notifyUrl: String?,
        priceTier: String?,
        expend: String?,
        callback: PayCallback?,
    ) {
        // Cleared first so that a rejected or cancelled attempt does not leave the previous order
        // id behind.
        this.lastOrderId = ""
        // Both pre-checks return before checkState runs, so these failures do not replace the
        // stored callback.
        if (MDKTools.isActivityEmpty()) {
            callback?.onFailed(0, "please init firest")
            return
        }
        if (AccountMismatchChecker.isMismatch(MDKConfig.getInstance().activity)) {
            callback?.onFailed(0, "account id mismatch")
            return
        }
        // The stages nest as callbacks: state, then real name, then parameters, then available pay
        // ways. Each stage continues only on success and may finish asynchronously.
        checkState(callback) {
            checkRealName(callback) {
                // productName!! below relies on this check having already rejected a null or empty
                // name.
                var checkedMsg = checkPayParams(productName)
                if (!TextUtils.isEmpty(checkedMsg)) {
                    callback?.onFailed(0, "支付参数为空，请检查，空参数名为：$checkedMsg")
                    return@checkRealName
                }

                // success is false when the request fails, the body is null, or no recognized
                // platform is listed.
                getPayWay { success, payTypes, payEntity ->
                    if (!success) {
                        callback?.onFailed(0, "获取支付方式失败")
                        return@getPayWay
                    }
                    val order = GamePayEntity(
                        amount, productName!!, productId,
                        productDesc, orderId, notifyUrl, expend
                    )
                    // The pay screen is opened through SdkActivity, named by class in the model
                    // extra. CLEAR_TOP clears anything above an existing SdkActivity in its task.
                    val intent = Intent(
                        MDKConfig.getInstance().getActivity(),
                        SdkActivity::class.java
                    )
                    intent.putExtra(
                        "model",
                        "com.landaRen.sdk.platform.module.pay.PayActivity"
                    )
                    intent.putExtra("pay", order)
                    // The set becomes an IntArray so it can travel in the Intent. For example, a
                    // server listing alipay with pcredit and then weixin gives 1, 3, 2.
                    intent.putExtra("pay_types", payTypes.toIntArray())
                    intent.putExtra("pay_way_entity", payEntity)
                    intent.putExtra("price_tier", priceTier)
                    intent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    MDKConfig.getInstance().getActivity().startActivity(intent)
                }
            }
        }
    }

    /**
     * 创建订单及执行支付
     */
    fun payWithAccount(
        url: String,
        activity: Activity,
        appkey: String,
        token: String,
        account: String,
        gameBiz: String,
        region: String,
        clientType: Int,
        deviceId: String,
        payPlat: Int,
        isHuaBei: Boolean,
        amount: Int,
        goodsTitle: String?,
        goodsId: String?,
        goodsDesc: String?,
        userAccount: String?,
        deliveryUrl: String?,
        priceTier: String?,
        note: String?,
        callback: CloudPayCallback?,
    ) {
        // This path skips checkState and checkRealName. The caller supplies token, account and
        // appkey directly, and the currency is fixed to CNY.
        this.callback = callback
        createOrder(
            url,
            activity,
            appkey,
            token,
            account,
            gameBiz,
            region,
            clientType,
            deviceId,
            userAccount,
            payPlat,
            "CNY",
            amount,
            goodsId,
            goodsTitle,
            deliveryUrl,
            note,
            isHuaBei,
            false,
            priceTier,
            callback
        )
    }

    /**
     * 执行支付
     */
    fun payWithPlat(
        activity: Activity,
        payPlat: Int,
        data: String,
        isHuaBei: Boolean,
        callback: CloudPayCallback,
    ) {
        // data is an order already encoded by the caller. For codes 1 and 3 it is an Alipay order
        // string, for code 2 it is a URL loaded with the same Referer, and other codes do nothing.
        this.callback = callback
        when (payPlat) {
            1, 3 -> {
                startAliPay(activity, data, isHuaBei, callback = callback)
            }
            2 -> {
                val webview = WebViewManager.getInstance().getWebView(activity)
                webview?.setWebViewClient(WXPayWebClient(activity))
                val hashMap = HashMap<String, String>()
                hashMap["Referer"] = "https://landaren.com"
                webview?.loadUrl(data, hashMap)
            }
        }
    }

    /**
     * 查询支持的支付方式
     */
    private fun getPayWay(action: (Boolean, Set<Int>, CheckPayWayEntity) -> Unit) {
        // The credentials come from the current account; if none is held, both values are null.
        val who: MutableMap<String, Any?> = hashMapOf(
            "token" to MDKAccountManager.getCurrentAccount()?.token,
            "account" to MDKAccountManager.getCurrentAccount()?.uid
        )

        val account = MDKConfig.getInstance().gameConfig
        val param: MutableMap<String, Any?> = hashMapOf(
            "game" to account.gameKey,
            "who" to who,
            "country" to "CHN",
            "currency" to "CNY",
            "client_type" to SDKInfo.clientType
        )

        ComboNetClient.default_().requestWithUrlId("avaliablePayWays")
            .withRequestConfig {
                it.post(param)
            }
            .enqueue(object : ComboResponseCallback<CheckPayWayEntity>() {
                // Failures pass an empty set and a fresh CheckPayWayEntity, so the action always
                // receives non-null arguments.
                override fun onFailure(errCode: Int, error: Throwable) {
                    action(false, emptySet(), CheckPayWayEntity())
                }

                override fun onSuccess(result: CheckPayWayEntity?) {
                    val resultTypes = mutableSetOf<Int>()
                    if (result == null) {
                        action(false, resultTypes, CheckPayWayEntity())
                        return
                    }

                    // 1: 支付宝, 2: 微信, 3: 花呗
                    for (payPlat in result.payPlats) {
                        // Only the names weixin and alipay are recognized. pcredit is detected
                        // only when it is the first pay type under alipay: payTypes [pcredit, x]
                        // adds 3, but [x, pcredit] does not.
                        if (payPlat.name == "weixin") {
                            resultTypes.add(2)
                        } else if (payPlat.name == "alipay") {
                            resultTypes.add(1)
                            if (payPlat.payTypes.isNotEmpty() && payPlat.payTypes[0].name == "pcredit") {
                                resultTypes.add(3)
                            }
                        }
                    }
                    // A reply that lists no recognized platform counts as a failure, but the
                    // parsed entity is still passed along.
                    if (resultTypes.isEmpty()) {
                        action(false, resultTypes, result)
                    } else {
                        action(true, resultTypes, result)
                    }
                }

            })
    }
}
