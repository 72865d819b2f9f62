/*
 * Wires the OAID module into the combo SDK. init only registers a config callback. Once config
 * enables OAID, initOAID starts OaidHelper with any certificate already stored under
 * filesDir/oaid, and fetchCert asks the server for the current certificate. downloadCert then
 * replaces the file when its md5 differs.
 */
package com.landaren.oaidkit

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import app.oaid2.OaidHelper
import cert.CertResult
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.DownloadHelper
import com.torvinor.support.base.getMd5
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.base.annotations.ComboModule
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.torvinor.support.base.KibanaDataReport
import java.io.File
import java.util.UUID
import kotlin.jvm.internal.Ref

@ComboModule(dispatchPath = "oaid", moduleName = "combo-oaid")
object OAIDModule : IComboModuleInterfaceRoot {

    const val TRACE_ID = "trace_id"

    const val OAID_VERSION = "oaid_version"

    const val RESULT_KEY = "result"

    const val FAIL_REASON = "fail_reason"

    const val CERT_NAME = "combo-oaid.cert.pem"

    /**
     * Defaults to 2 until setEnvironment is called, and is read by OAIDInitListener's Kibana
     * report.
     */
    internal var env = 2

    override fun init(context: Application) {
        ConfigCenter.prodConfig()
            // 注册配置获取的回调，只有配置获取成功时，才能初始化 OAID
            .registerConfigReadyCallback(ConfigReadyCallback(context))
    }

    override fun setEnvironment(env: Int) {
        this.env = env
    }

    override fun setLanguage(lang: String) {
    }

    internal fun initOAID(context: Context) {
        val certFile = File(context.filesDir, "oaid/$CERT_NAME")
        val md5Ref = Ref.ObjectRef<String>().apply { element = "" }
        val oaidVersion = getOAIDVersion(context)
        // A new id for each init call, so all events from one init share it.
        val traceId = UUID.randomUUID().toString()
        OaidHelper.init(context,
            OAIDInitListener(oaidVersion, traceId, md5Ref),
            if (certFile.exists()) {
                // This runs while the arguments are being built, after the listener already holds
                // md5Ref, so the listener's reports include this md5.
                md5Ref.element = certFile.getMd5()
                certFile.readText()
            } else null
        )
    }

    /**
     * The URL template comes from the config key fetchOaidCert, formatted with the game biz. retry
     * defaults to false, which lets the response callback make one more attempt.
     */
    internal fun fetchCert(context: Context, retry: Boolean = false) {
        ComboNetClient.default()
            .requestUrl(StringUtils.safeFormat(ConfigCenter.currentConfig().url("fetchOaidCert"), SDKInfo.gameBiz()))
            .withClientConfig(HttpClientConfigurer)
            .withRequestConfig(CertRequestConfigurer(context))
            .enqueue(CertResponseCallback(context, retry))
    }

    internal fun downloadCert(context: Context, certResult: CertResult) {
        val certFile = File(context.filesDir, "oaid/$CERT_NAME")
        // A download starts when the file is missing or its md5 differs from the server's. It
        // writes to the same path that initOAID reads.
        if (!certFile.exists() || certFile.getMd5() != certResult.md5) {
            KibanaDataReport.getInstance().report(mapOf(
                "event" to "start_download_cert",
                "md5" to certResult.md5
            ))
            DownloadHelper.instance.start(certResult.url, certFile.path, certResult.md5, CertDownloadCallback)
        }
    }

    /**
     * Reads the oaid_version meta-data from the manifest. It returns an empty string when the
     * value is missing or empty, or when the lookup throws, which includes a missing meta-data
     * bundle.
     */
    private fun getOAIDVersion(context: Context): String {
        try {
            val ai = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val oaidVersion = ai.metaData.getString(OAID_VERSION)
            if (!oaidVersion.isNullOrEmpty()) {
                ComboLog.d("oaid version: $oaidVersion")
                return oaidVersion
            }
        } catch (e: Exception) {
            ComboLog.w(e)
        }
        return ""
    }
}
