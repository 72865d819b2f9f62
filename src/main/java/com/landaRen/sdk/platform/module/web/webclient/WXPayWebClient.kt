/*
 * Routes payment page navigations in a WebView: WeChat app links are handed to an external app,
 * and WeChat H5 pay pages are reloaded with a Referer set. The host object passed in decides the
 * follow-up. A PayActivity gets reports, order flags and UI resets, while a plain Activity only
 * notifies the PayManager callback. Decoding the URL is only for matching. The raw url is what
 * gets launched or loaded. Load errors report failure, destroy the view and, for a PayActivity,
 * end order creation.
 */
package com.landaRen.sdk.platform.module.web.webclient

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.CloudPayCallback
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaRen.sdk.platform.module.pay.PayActivity
import com.landaRen.sdk.platform.module.pay.PayManager
import com.landaRen.support.utils.ActivityManager
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.view.WebViewManager
import com.landaren.combo.support.ToastUtils
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * activity is either a PayActivity, reached through its sdkActivity, or a plain Activity. For any
 * other type, weixin links are still consumed but nothing is launched.
 */
class WXPayWebClient(private val activity: Any) : WebViewClient() {
    /**
     * Per-instance flag, so the 4.4.3/4.4.4 redirect page is injected only once for this client.
     */
    private var firstVisitWXH5PayUrl = true
    private var mHandler = Handler(Looper.getMainLooper())

    private fun toJsStringLiteral(value: String): String {
        val builder = StringBuilder("\"")
        for (c in value) {
            if (c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9' || c in ":/?#[]@!\$&'()*+,;=-._~%") {
                builder.append(c)
            } else {
                builder.append(String.format("\\u%04x", c - '\u0000'))
            }
        }
        return builder.append('"').toString()
    }

    @Suppress("Deprecation")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        LogUtils.d("shouldOverrideUrlLoading=$url")
        val reportParam = mapOf(
            "url" to url,
            "mdk_webview_client" to "WXPayWebClient"
        )
        val type = WebviewType.WEBVIEW_TYPE_MDK_OR_CHANNEL
        WebviewH5Log.h5Report(
            key = "webview_client_callback_should_override_url_loading",
            tag = type.webviewType,
            param = reportParam,
            type = type
        )
        // If decoding throws either caught exception, reqUrl keeps the raw url and matching
        // proceeds on it.
        var reqUrl = url
        try {
            reqUrl = URLDecoder.decode(url, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }


        LogUtils.d("shouldOverrideUrlLoading=$reqUrl")
        if (!TextUtils.isEmpty(reqUrl)) {
            // Returning true below keeps the WebView from trying to load the weixin scheme itself.
            if (reqUrl!!.startsWith("weixin://")) {
                try {
                    if (activity is PayActivity) {
                        MDKKibanaReport.payModuleKibanaReport("pay_third_wechat", mapOf("msg" to "wx pay try open app"))
                        activity.sdkActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        // Set only when startActivity returned without throwing.
                        activity.needCheckOrder = true
                    } else if (activity is Activity) {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        PayManager.instance.callback?.onUnknown("拉起微信了")
                    }
                } catch (e: Exception) {
                    if (activity is PayActivity) {
                        MDKKibanaReport.payModuleKibanaReport(
                            "pay_third_wechat", mapOf("msg" to "wx pay try open app failed may be not install",
                                "error" to e.toString())
                        )
                        ToastUtils.show(MDKTools.getString("install_wechat_first"))
                        val sdkActivity = ActivityManager.getInstance()
                            .getActivity("com.landaRen.sdk.platform.module.pay.PayActivity")
                        // After a failed launch, looks up the pay activity by class name and, if
                        // its baseModel is a PayActivity, calls setAliPay on the default way
                        // layout.
                        if (sdkActivity != null && sdkActivity is SdkActivity && sdkActivity.baseModel is PayActivity) {
                            (sdkActivity.baseModel as PayActivity).defaultWayFragment.mLayout.setAliPay()
                        }
                    } else if (activity is Activity) {
                        val payCallback = PayManager.instance.callback
                        if (payCallback is CloudPayCallback) {
                            payCallback.onWechatNotInstall()
                        } else {
                            // Callbacks other than CloudPayCallback get code 2 with a
                            // not-installed message.
                            payCallback?.onFailed(2, "未安装微信")
                        }
                    }
                } finally {
                    // Runs one second later on the main looper whether the launch succeeded or
                    // failed. It only acts for a PayActivity.
                    mHandler.postDelayed(object : Runnable {
                        override fun run() {
                            if (activity is PayActivity) {
                                activity.createOrderFinish()
                                activity.setNoPayWayLocked(false)
                            }
                        }
                    }, 1000)
                }
                return true
            } else if (reqUrl!!.contains("wx.tenpay.com")) {
                //解决微信H5支付refer问题
                val system = Build.VERSION.RELEASE
                // On these two releases the Referer is set by loading a small page under a base
                // URL whose script navigates to url. That navigation re-enters this method with
                // the flag cleared, returns false and lets the WebView load it.
                if ("4.4.3" == system || "4.4.4" == system) {
                    LogUtils.i("setRefer 4.4 https://company.example")
                    if (firstVisitWXH5PayUrl) {
                        view?.loadDataWithBaseURL("https://company.example", "<script>window.location.href=${toJsStringLiteral(url.orEmpty())};</script>", "text/html", "utf-8", null)
                        firstVisitWXH5PayUrl = false
                    }
                    return false
                } else {
                    LogUtils.i("setRefer https://company.example")
                    // Other releases reload with an explicit Referer header and consume the
                    // original navigation by returning true.
                    val extraHeaders = HashMap<String, String?>()
                    extraHeaders["Referer"] = "https://company.example"
                    view?.loadUrl(url!!, extraHeaders)
                    return true
                }
            }
        }
        // URLs that are neither weixin links nor tenpay pages, and empty URLs, get default
        // handling.
        return super.shouldOverrideUrlLoading(view, url)
    }


    /**
     * Any load error reports code 2 to the pay callback and destroys the view, even for a
     * PayActivity host that additionally logs, finishes order creation and shows a timeout toast.
     */
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        PayManager.instance.callback?.onFailed(2, "拉起微信webview失败了")
        WebViewManager.getInstance().onDestroy(view)
        if (activity is PayActivity) {
            MDKKibanaReport.payModuleKibanaReport("pay_third_wechat",
                mapOf("msg" to "wx pay webview load error",
                    "error_code" to errorCode, "description" to description,
                    "failing_url" to failingUrl))
            activity.createOrderFinish()
            ToastUtils.show(MDKTools.getString("network_time_out"))
        }
    }
}
