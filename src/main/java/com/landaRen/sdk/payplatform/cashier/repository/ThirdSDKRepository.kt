/*
 * Starts third-party payments through the Alipay SDK, the WeChat app SDK, or a WebView that loads
 * a WeChat H5 pay page, and reports each outcome to an IThirdPayCallBack. Alipay blocks on a
 * worker thread and answers the callback straight from its result map. WeChat app pay only sends
 * the request and stores the callback in shared state, and the answer comes later when wxCallBack
 * receives the response. The H5 path keeps a weak reference to its WebView so the next start or
 * clear() can destroy it. Stage maps go to H5LogTrack before the third-party call, and after it
 * for the Alipay result, a failed WeChat send and each WeChat response.
 */
package com.landaren.sdk.payplatform.cashier.repository

import android.app.Activity
import android.content.Context
import android.webkit.WebView

import com.alipay.sdk.app.PayTask
import com.landaren.sdk.payplatform.LasionConfig
import com.landaren.sdk.payplatform.cashier.webview.wechat.WXPayWebClient
import com.landaren.sdk.payplatform.cashier.webview.wechat.WebViewManager
import com.landaren.sdk.payplatform.h5log.H5LogTrack
import com.landaren.sdk.payplatform.report.FailType.CUSTOM_DEFINED_TYPE
import com.landaren.sdk.payplatform.report.FailType.THIRD_DEFINED_TYPE
import com.landaren.sdk.payplatform.utils.ContextUtils
import com.landaren.sdk.payplatform.utils.GsonUtils
import com.landaren.sdk.payplatform.utils.LasionLog
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.lang.ref.WeakReference

import org.json.JSONException
import org.json.JSONObject

object ThirdSDKRepository {
    /**
     * Holds only the latest WeChat callback: a second startWeChatPay before a response arrives
     * replaces the first, so wxCallBack answers only the newer caller. It is also never reset
     * after a response, so a repeated response notifies the same callback again.
     */
    private var wxLastPayCallback: IThirdPayCallBack? = null
    /**
     * Weak, so this object does not keep the WebView alive; once it is collected, get() returns
     * null and onDestroy receives null.
     */
    private var mCurrentWXPayWebView: WeakReference<WebView>? = null

    /**
     * After this, wxCallBack logs and returns without notifying anyone; the weak reference itself
     * is left in place.
     */
    fun clear() {
        wxLastPayCallback = null
        WebViewManager.getInstance().onDestroy(mCurrentWXPayWebView?.get())
    }

    /**
     * start ali pay
     */
    fun startAliPay(payRequestInfo: String?, payResultCallback: IThirdPayCallBack) {
        LasionLog.v("startAliPay $payRequestInfo")
        // PayTask.payV2 blocks until the user finishes, so this runs on its own thread and every
        // callback method is invoked on that worker thread, not the main thread.
        val payRunnable: Runnable = Runnable {
            val activity: Activity? = ContextUtils.getActivity()
            if (activity == null) {
                LasionLog.w("ali pay failed activity null")
                payResultCallback.onFailed(CUSTOM_DEFINED_TYPE.value, "7500", "ali pay failed activity null", null)
                return@Runnable
            }
            if (payRequestInfo.isNullOrEmpty()) {
                LasionLog.w("ali pay failed payRequestInfo null")
                payResultCallback.onFailed(CUSTOM_DEFINED_TYPE.value, "7700", "ali pay failed payRequestInfo null", null)
                return@Runnable
            }

            val param = mapOf(
                "pay_platform_stage" to "start_third_pay",
                "stage_param" to payRequestInfo
            )
            H5LogTrack.reportH5Log(param)

            val alipay = PayTask(activity)
            val result = alipay.payV2(payRequestInfo, true)
            LasionLog.v("ali pay result $result")

            val memo = result.get("memo")
            val stringResult = result.get("result")
            // A resultStatus of "9000" means success and "6001" means cancel; anything else,
            // including a missing key, fails with the status as the code, e.g. "4000" gives
            // onFailed(THIRD_DEFINED_TYPE, "4000", memo, result).
            when (result.get("resultStatus")) {
                "9000" -> {
                    payResultCallback.onSuccess(memo, stringResult)

                }
                "6001" -> {
                    payResultCallback.onCancel(memo, stringResult)

                }
                else -> {
                    payResultCallback.onFailed(THIRD_DEFINED_TYPE.value, result.get("resultStatus"), memo, stringResult)

                }
            }

            // Sent only after the callback returns, so an exception thrown in the callback skips
            // this log and goes to the thread's handler.
            val tParam = mapOf(
                "pay_platform_stage" to "third_pay_result",
                "stage_param" to GsonUtils.toString(result)
            )
            H5LogTrack.reportH5Log(tParam)
        }

        // The pay process runs on a sub thread
        Thread(payRunnable).apply {
            // Any exception escaping the runnable, including one from payV2, is reported as code
            // "7701" with the message or an empty string.
            this.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
                LasionLog.w("ali pay failed thread:${t.id} throw exception ${e.message}")
                payResultCallback.onFailed(CUSTOM_DEFINED_TYPE.value, "7701", e.message ?: "")
            }
        }.start()
    }

    /**
     * start wx pay
     */
    fun startWeChatPay(payRequestInfo: String?, payResultCallback: IThirdPayCallBack) {
        LasionLog.d("startWeChatPay $payRequestInfo")
        // Only a Context is needed here, unlike Alipay, which needs an Activity.
        val context: Context? = ContextUtils.getContext()
        if (context == null) {
            LasionLog.w("wx pay failed activity null")
            payResultCallback.onFailed(CUSTOM_DEFINED_TYPE.value, "7600", "wx pay failed activity null", null)
            return
        }
        if (payRequestInfo.isNullOrEmpty()) {
            LasionLog.w("wx pay failed payRequestInfo null")
            payResultCallback.onFailed(CUSTOM_DEFINED_TYPE.value, "7800", "wx pay failed payRequestInfo null", null)
            return
        }
        // A configured LasionConfig.wxApi is re-registered on every call; otherwise a new instance
        // is created with signature checking on, and it is not stored back, so each such call
        // builds a fresh one.
        val wxApi: IWXAPI = LasionConfig.wxApi?.apply {
            this.registerApp(LasionConfig.weChatAppId)
        } ?: run {
            val wechatApi = WXAPIFactory.createWXAPI(context, LasionConfig.weChatAppId, true)
            wechatApi.registerApp(LasionConfig.weChatAppId)
            wechatApi
        }

        // Stored before JSON parsing, so even a request that fails to parse leaves this callback
        // as the one wxCallBack will answer.
        wxLastPayCallback = payResultCallback

        // A parse failure reuses code "7800", the same code as an empty request.
        val json: JSONObject = try {
            JSONObject(payRequestInfo)
        } catch (e: JSONException) {
            payResultCallback.onFailed(CUSTOM_DEFINED_TYPE.value, "7800", "wx pay failed  parse json error:$payRequestInfo", null)
            return
        }

        val param = mapOf(
            "pay_platform_stage" to "start_third_pay",
            "stage_param" to payRequestInfo
        )
        H5LogTrack.reportH5Log(param)

        // optString turns missing keys into empty strings, so the request is still built and sent;
        // the JSON key "package" fills packageValue.
        with(PayReq()) {
            this.appId = json.optString("appId")
            this.partnerId = json.optString("partnerId")
            this.prepayId = json.optString("prepayId")
            this.nonceStr = json.optString("nonceStr")
            this.timeStamp = json.optString("timeStamp")
            this.packageValue = json.optString("package")
            this.sign = json.optString("sign")

            // true only means the request was handed to WeChat; the result comes later through
            // wxCallBack. On false, the sent fields are logged and the caller fails with "7801".
            if (!wxApi.sendReq(this)) {
                val tParam = mapOf(
                    "pay_platform_stage" to "start_wechat_pay_failed",
                    "stage_param" to JSONObject().apply {
                        put("appId", this@with.appId)
                        put("partnerId", this@with.partnerId)
                        put("prepayId", this@with.prepayId)
                        put("nonceStr", this@with.nonceStr)
                        put("timeStamp", this@with.timeStamp)
                        put("package", this@with.packageValue)
                        put("sign", this@with.sign)
                    }
                )
                H5LogTrack.reportH5Log(tParam)
                payResultCallback.onFailed(CUSTOM_DEFINED_TYPE.value, "7801", "wx pay failed not send pay request success", null)
            }
        }
    }

    /**
     * start wx pay with web
     */
    fun startWeChatPayWithWeb(webLoadUrl: String, payResultCallback: IThirdPayCallBack) {
        LasionLog.d("startWeChatPayWithWeb $webLoadUrl")
        if (webLoadUrl.isEmpty()) {
            payResultCallback.onFailed(CUSTOM_DEFINED_TYPE.value, "7800", "wx h5 pay failed webLoadUrl empty")
            return
        }
        // apply returns the activity, so the elvis branch with "7900" runs only when getActivity()
        // returns null.
        ContextUtils.getActivity()?.apply activity@{
            this.runOnUiThread {
                WebViewManager.getInstance().apply {
                    // The previous H5 pay WebView is destroyed first, so only one is tracked at a
                    // time.
                    this.onDestroy(mCurrentWXPayWebView?.get())
                    this.getWebView(this@activity).apply {
                        mCurrentWXPayWebView = WeakReference(this)
                        // When getWebView returns null, the ?. calls skip setting the client and
                        // loading the URL, and no callback is invoked here.
                        this?.webViewClient = WXPayWebClient(this@activity, this, payResultCallback)
                    }.also {
                        val header = mapOf("Referer" to "https://pay-vendor.example")
                        it?.loadUrl(webLoadUrl, header)
                    }
                }
            }
        } ?: payResultCallback.onFailed(CUSTOM_DEFINED_TYPE.value, "7900", "wx h5 pay failed activity null")
    }

    /**
     * wx pay callback
     */
    fun wxCallBack(resp: BaseResp?) {
        // Logged before any check, so every response is reported, with flags showing whether the
        // callback or the response was null.
        val param = mapOf(
            "pay_platform_stage" to "third_pay_result",
            "stage_param" to GsonUtils.toString(mapOf(
                "errCode" to resp?.errCode,
                "errStr" to resp?.errStr,
                "transaction" to resp?.transaction,
                "openId" to resp?.openId,
                "type" to resp?.type,
                "wxCallBackIsNull" to (wxLastPayCallback == null),
                "wxRespIsNull" to (resp == null)
            ))
        )
        H5LogTrack.reportH5Log(param)
        if (wxLastPayCallback == null) {
            LasionLog.w("wx pay activity onResp,wxCallBack null")
            return
        }
        // Only responses whose type equals 5, the pay response type, reach the callback; other
        // responses are logged and dropped.
        if (resp == null || resp.type != 5) {
            LasionLog.w("wx pay activity onResp not pay callback")
        } else {
            LasionLog.v("wx pay activity onResp,errCode=${resp.errCode}|msg=${resp.errStr}")
            // errCode 0 means success and -2 means cancel; any other code fails with the code as a
            // string, e.g. -1 gives "-1".
            when (resp.errCode) {
                0 -> {
                    wxLastPayCallback?.onSuccess("wx pay success,wx code=${resp.errCode}|wx message=${resp.errStr}", null)
                }
                -2 -> {
                    wxLastPayCallback?.onCancel("wx pay cancel,wx code=${resp.errCode}|wx message=${resp.errStr}", null)
                }
                else -> {
                    wxLastPayCallback?.onFailed(THIRD_DEFINED_TYPE.value, "${resp.errCode}", resp.errStr, null)
                    // Re-registers the configured API only after a failure, not after success or
                    // cancel.
                    LasionConfig.wxApi?.registerApp(LasionConfig.weChatAppId)
                }
            }
        }
    }
}
