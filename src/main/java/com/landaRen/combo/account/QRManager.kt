/*
 * Opens a QR-code scanner for a signed-in user and, once a code is scanned, checks it and asks the
 * user to confirm a login for another app. open builds the scanner's config by reflection and
 * registers a dynamic proxy whose callback hands the scanned text and a scan-finish object to
 * deal. deal sends passport-format codes to passportScan and everything else to pandaScan, which
 * checks the URL's query and posts a signed scanQRCode request. Each path reports the outcome to
 * the scanner by calling onValid or onInvalid on the scan-finish object reflectively, then shows a
 * confirmation dialog whose confirm button sends the login confirmation. One shared instance is
 * created by Holder and exposed as instance.
 */
package com.landaren.combo.account

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.utils.EnsureTipsDialogUtils
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.view.EnsureTwoBtnDialog
import com.torvinor.module.platform.view.QRConfirmDialog
import com.landaRen.support.utils.ReflectionUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.support.ToastUtils
import com.torvinor.support.base.KibanaDataReport
import com.landaren.platform.account.sdk.callback.IFetchQRStatusCallback
import com.landaren.platform.account.sdk.callback.IQRLoginCallback
import com.landaren.platform.account.sdk.constant.ErrorCode
import com.landaren.platform.account.sdk.login.qr.PorteQRLoginManager
import com.landaren.platform.account.sdk.login.qr.ScanQRLoginEntity
import com.landaren.combo.language.MultiLangManager
import com.torvinor.openapi.ComboApplication
import org.json.JSONObject
import java.io.Serializable
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/**
 * The constructor is private, so callers reach the single object through instance.
 */
class QRManager private constructor() : Serializable {

    /**
     * Joins InvocationHandler with Serializable so the handler stored inside the scanner config
     * can go with that config when it is put into the Intent as a Serializable extra.
     */
    interface ScanResultProxy : InvocationHandler, Serializable

    /**
     * ext is passed through unchanged and ends up in the login payload or in confirmQRLogin.
     */
    fun open(ext: String?) {
        // With no user data the user is not logged in, so a toast is shown and the scanner is
        // never started.
        if (SDKData.instance.userData == null) {
            ToastUtils.show(PlatformTools.getString("combo_login_first"))
            return
        }
        // On channel 1, an account whose user data has "guest" set to true may not scan.
        if (SDKInfo.channelId == 1) {
            if (SDKData.instance.userData?.getDataByKey("guest") == true) {
                ToastUtils.show(PlatformTools.getString("combo_guest_scan_invalid"))
                return
            }
        }
        try {
            // scanner classes are loaded by name
            val aClass =
                ReflectionUtils.getClass("com.torvinor.module.platform.zxing.android.CaptureActivity")
            // If the scanner class cannot be loaded, the exception is caught below and only
            // logged.
            val intent = Intent(SDKConfig.instance.activity, aClass)
            val zxingConfig = ReflectionUtils.newInstance("com.torvinor.module.platform.zxing.bean.ZxingConfig")
            ReflectionUtils.invokeMethod(
                zxingConfig,
                "setFullScreenScan",
                arrayOf(Boolean::class.java),
                arrayOf(false)
            )
            // Registers a proxy that implements the scanner's ScanResult interface and forwards
            // every call on it to deal.
            ReflectionUtils.invokeMethod(
                zxingConfig,
                "setScanResult",
                arrayOf(
                    ReflectionUtils.getClass("com.torvinor.module.platform.zxing.bean.ZxingConfig\$ScanResult")
                ),
                arrayOf(
                    ReflectionUtils.newInstanceInterface(
                        QRManager::class.java.classLoader,
                        "com.torvinor.module.platform.zxing.bean.ZxingConfig\$ScanResult",
                        object : ScanResultProxy {
                            // Every ScanResult method is handled the same way: args[0] is taken as
                            // the scanned text and args[1] as the scan-finish object. With null
                            // args both are null, so deal sees no URL. Always returns null.
                            override fun invoke(proxy: Any?, method: Method?, args: Array<Any>?): Any? {
                                when {
                                    args == null -> {
                                        deal(null, ext, null)
                                    }
                                    else -> {
                                        deal(args[0], ext, args[1])
                                    }
                                }
                                return null
                            }
                        }
                    )
                )
            )
            // The seven strings are passed positionally, so their order must match the
            // UINoticeWords constructor's parameter order.
            ReflectionUtils.invokeMethod(
                zxingConfig,
                "setNoticeWords",
                arrayOf(
                    ReflectionUtils.getClass(
                        "com.torvinor.module.platform.zxing.bean.UINoticeWords"
                    )
                ),
                arrayOf(
                    ReflectionUtils.newInstance(
                        "com.torvinor.module.platform.zxing.bean.UINoticeWords",
                        arrayOf(String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java, String::class.java),
                        arrayOf(
                            PlatformTools.getString("combo_qrcode_title"),
                            PlatformTools.getString("combo_go_setting"),
                            PlatformTools.getString("combo_qrcode_notice_scan"),
                            PlatformTools.getString("file_upload_setting_camera_title"),
                            PlatformTools.getString("combo_qrcode_notice_permission"),
                            PlatformTools.getString("combo_platform_cancel"),
                            PlatformTools.getString("scan_tips_request_camera_permission")
                        )
                    )
                )
            )
            val constant = "com.torvinor.module.platform.zxing.common.Constant"
            // The extra key is read from the scanner's own constant, so the sender and the
            // receiving activity use the same key.
            val intentConfigKey = ReflectionUtils.getStaticFieldValue(constant, "INTENT_ZXING_CONFIG") as String
            intent.putExtra(intentConfigKey, zxingConfig as Serializable)
            SDKConfig.instance.activity.startActivity(intent)
        } catch (e: Exception) {
            // Any reflection failure (missing class, method or field) ends here, and the scanner
            // simply does not open.
            ComboLog.w("QRManager.open", e)
        }
    }

    /**
     * On channel 1 with the passport module enabled, only codes that isNewQRCode accepts go on;
     * all others get an invalid-code dialog and pandaScan is not tried.
     */
    private fun deal(url: Any?, ext: String?, scanFinish: Any?) {
        if (SDKInfo.channelId == 1) {
            val passportModule = ComboInternal.passportPlatformInternal()

            if (passportModule != null && passportModule.isEnabled()) {
                val qrUrl = url as String?
                if (!qrUrl.isNullOrEmpty() && ComboInternal.passportPlatformInternal()?.isNewQRCode(qrUrl) == true) {
                    // The scanQRCode URL from the current config is handed to PorteQRLoginManager
                    // before passportScan runs.
                    val scanQRCodeUrl = ConfigCenter.currentConfig().url("scanQRCode")

                    PorteQRLoginManager.initPandaQRUrl(scanQRCodeUrl)
                    passportScan(qrUrl, ext, scanFinish)
                    return
                }

                // Reports the rejected text with tk_code -1; closing the dialog then tells the
                // scanner the code was invalid.
                KibanaDataReport.instance.report(
                    hashMapOf("module" to "qr", "function" to "deal_url", "tk_code" to -1, "tk_message" to qrUrl)
                )
                val tips = PlatformTools.getString("combo_invalid_qrcode")
                EnsureTipsDialogUtils.show(tips, {
                    ReflectionUtils.invokeMethod(scanFinish, "onInvalid", null, null)
                })
                return
            }
        }

        // Reached for any other channel, or when the passport module is null or disabled.
        pandaScan(url, ext, scanFinish)
    }

    /**
     * Expects a URL such as "...?app_id=123&ticket=abc&app_name=Foo". It passes only when app_id
     * equals the SDK's appId as a string and ticket is non-empty.
     */
    private fun pandaScan(url: Any?, ext: String?, scanFinish: Any?) {
        // A null scan is parsed as an empty string, so every query parameter is null and the
        // invalid branch is taken.
        val uri = Uri.parse(url as String? ?: "")
        val appId = uri.getQueryParameter("app_id")
        val ticket = uri.getQueryParameter("ticket")
        val appName = uri.getQueryParameter("app_name")

        if (TextUtils.isEmpty(appId) || appId != SDKInfo.envInfo.appId.toString() || TextUtils.isEmpty(ticket)) {
            ToastUtils.showWithTimeLimit(PlatformTools.getString("combo_invalid_qrcode"))
            ReflectionUtils.invokeMethod(scanFinish, "onInvalid", null, null)
            return
        }

        val params: MutableMap<String, Any?> = HashMap()
        params["app_id"] = appId!!.toInt()
        params["ticket"] = ticket
        params["device"] = SDKInfo.deviceId()
        // The timestamp is in seconds, not milliseconds.
        params["ts"] = System.currentTimeMillis() / 1000
        // The signature covers app_id, ticket, device and ts; it is computed before "sign" is
        // added, so it does not cover itself.
        params["sign"] = Tools.signNew(
            params,
            SDKInfo.envInfo.appKey
        )

        ComboNetClient.default_()
            .requestWithUrlId("scanQRCode")
            .withRequestConfig { it.post(params) }
            .enqueue(object : ComboResponseCallback<Any?>() {
                // Tells the scanner the code is valid, then asks the user to confirm; app_name may
                // be null and is still passed to safeFormat. Only the right button calls login,
                // with the same app_id and ticket.
                override fun onSuccess(data: Any?) {
                    ReflectionUtils.invokeMethod(scanFinish, "onValid", null, null)
                    val tipsFormat = PlatformTools.getString("combo_ensure_login_tips")
                    val cancel = PlatformTools.getString("combo_platform_cancel")
                    val sure = PlatformTools.getString("combo_ensure_login")
                    val tips = StringUtils.safeFormat(tipsFormat, appName)
                    val dialog = EnsureTwoBtnDialog(SDKConfig.instance.activity, tips, cancel, sure)
                    dialog.rightCallback = {
                        login(appId.toInt(), ticket!!, ext)
                        dialog.dismiss()
                    }
                    dialog.leftCallback = { dialog.dismiss() }
                    dialog.show()
                }

                // Any failure, whatever its code, is shown as an expired code.
                override fun onFailure(code: Int, t: Throwable) {
                    ToastUtils.showWithTimeLimit(PlatformTools.getString("combo_expired_qrcode"))

                    ReflectionUtils.invokeMethod(scanFinish, "onInvalid", null, null)
                }
            })
    }

    /**
     * When passportPlatformInternal returns null, no request is made and no scanner callback runs.
     */
    private fun passportScan(url: String, ext: String?, scanFinish: Any?) {
        val passportModule = ComboInternal.passportPlatformInternal()
        passportModule?.fetchQRStatus(url, object : IFetchQRStatusCallback {
            override fun onSuccess(retUrl: String, response: ScanQRLoginEntity) {
                ReflectionUtils.invokeMethod(scanFinish, "onValid", null, null)
                // A non-empty risk note selects the risk template, and the note is also shown in
                // the dialog.
                var tips = if (response.riskNote.isNullOrEmpty()) {
                    StringUtils.safeFormat(PlatformTools.getString("combo_ensure_login_tips_new"), response.appName)
                } else {
                    StringUtils.safeFormat(PlatformTools.getString("combo_ensure_login_tips_risk"), response.appName)
                }

                // Both actions use retUrl from the status response, not the scanned URL; confirm
                // sends ext along, and cancel calls cancelQRLogin.
                showConfirmDialog(
                    tips,
                    response.riskNote,
                    confirmAction = {
                        val passportModule = ComboInternal.passportPlatformInternal()
                        passportModule?.confirmQRLogin(
                            ComboApplication.getCurrentActivity(),
                            retUrl,
                            ext,
                            object : IQRLoginCallback {
                                // Success and cancel are silent; only onFailed shows a toast and a
                                // report.
                                override fun onSuccess() {
                                }

                                override fun onCancel(errorCode: Int) {
                                }

                                override fun onFailed(errorCode: Int, msg: String) {
                                    ToastUtils.show(PlatformTools.getString("combo_qrcode_failed"))
                                    KibanaDataReport.instance.report(
                                        hashMapOf(
                                            "module" to "qr",
                                            "function" to "confirm",
                                            "code" to errorCode,
                                            "msg" to msg
                                        )
                                    )
                                }
                            }
                        )
                    },
                    cancelAction = {
                        val passportModule = ComboInternal.passportPlatformInternal()
                        passportModule?.cancelQRLogin(retUrl)
                    }
                )
            }

            override fun onFailed(errorCode: Int, msg: String) {
                // The expired codes are checked before the network-error test; any remaining code
                // counts as invalid.
                val tips: String = when {
                    errorCode == -106 || errorCode == -3501 -> {
                        // both codes are shown as an expired QR code
                        PlatformTools.getString("combo_expired_qrcode")
                    }

                    ErrorCode.isNetWorkError(errorCode) -> {
                        MultiLangManager.getString("http_unknow_host")
                    }

                    else -> {
                        PlatformTools.getString("combo_invalid_qrcode")
                    }
                }
                EnsureTipsDialogUtils.show(tips, {
                    ReflectionUtils.invokeMethod(scanFinish, "onInvalid", null, null)
                })
                // The report is sent right after the dialog is shown, without waiting for the user
                // to close it.
                KibanaDataReport.instance.report(
                    hashMapOf(
                        "module" to "qr",
                        "function" to "passport_scan",
                        "code" to errorCode,
                        "msg" to msg
                    )
                )
            }
        })
    }

    /**
     * Sends the confirmation for the pandaScan path once the user accepts.
     */
    private fun login(appId: Int, ticket: String, ext: String?) {
        // A null or empty ext becomes "", so the payload always carries a string.
        val extRaw = if (TextUtils.isEmpty(ext)) "" else ext
        val payload = hashMapOf(
            "proto" to "Combo",
            "raw" to getRawData(),
            "ext" to extRaw
        )
        val params: MutableMap<String, Any?> = HashMap()
        params["app_id"] = appId
        params["ticket"] = ticket
        params["device"] = SDKInfo.deviceId()
        params["payload"] = payload
        params["ts"] = System.currentTimeMillis() / 1000

        // the payload is signed as flattened "payload.*" entries
        val signParams: MutableMap<String, Any?> = HashMap()
        // The signing map copies params but swaps the nested payload for three flat keys, e.g.
        // {app_id, ticket, device, ts, payload.proto="Combo", payload.raw, payload.ext}; the
        // request itself still sends the nested payload.
        signParams.putAll(params)
        signParams.remove("payload")
        signParams["payload.proto"] = payload["proto"]
        signParams["payload.raw"] = payload["raw"]
        signParams["payload.ext"] = payload["ext"]

        // "sign" is added to params only after signing, so the request carries a signature over
        // the flattened map.
        params["sign"] = Tools.signNew(
            signParams,
            SDKInfo.envInfo.appKey
        )

        ComboNetClient.default_()
            .requestWithUrlId("confirmQRCode")
            .withRequestConfig { it.post(params) }
            .enqueue(object : ComboResponseCallback<Any?>() {
                // A successful confirmation needs no further UI here.
                override fun onSuccess(data: Any?) {
                }

                override fun onFailure(code: Int, t: Throwable) {
                    ToastUtils.show(PlatformTools.getString("combo_qrcode_failed"))
                }
            })
    }

    /**
     * Each button closes the dialog before its action runs; cancelAction defaults to null, so
     * cancel can simply close it.
     */
    internal fun showConfirmDialog(tips: String, riskNote: String?, confirmAction: () -> Unit, cancelAction: (() -> Unit)? = null) {
        val cancel = PlatformTools.getString("combo_platform_cancel")
        val sure = PlatformTools.getString("combo_ensure_login")
        val dialog = QRConfirmDialog(SDKConfig.instance.activity, tips, riskNote, cancel, sure)
        dialog.setRightCallback {
            dialog.dismiss()
            confirmAction()
        }
        dialog.setLeftCallback {
            dialog.dismiss()
            cancelAction?.invoke()
        }
        dialog.show()
    }

    /**
     * Builds the "raw" payload value from the user's data as JSON, plus any extra values from the
     * account channel module, which is cast to ICNChannelModule.
     */
    private fun getRawData(): String {
        val accountChannelModule = ComboInternal.accountChannelInternal() as ICNChannelModule
        if (accountChannelModule.getQrCodeRawData().isEmpty()) {
            return try {
                // With no extra channel data, the user data is serialized alone; any exception
                // yields "".
                JSONObject(SDKData.instance.userData!!.toDataJSON()).toString()
            } catch (e: Exception) {
                ComboLog.e("get raw data error", e)
                ""
            }
        } else {
            val tempData = SDKData.instance.userData!!.toDataJSON().toMutableMap()
            // putAll lets a channel key replace a user-data key of the same name.
            tempData.putAll(accountChannelModule.getQrCodeRawData())

            return JSONObject(tempData).toString()
        }
    }

    /**
     * Holds the only QRManager, created when Holder is first initialized.
     */
    object Holder {
        private val holder = QRManager()

        fun getHolder(): QRManager {
            return holder
        }
    }

    companion object {

        /**
         * Read once from Holder when the companion object is initialized.
         */
        val instance: QRManager = Holder.getHolder()
    }
}
