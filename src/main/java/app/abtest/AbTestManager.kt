/*
 * Registers the experiments listed in the runtime config with the A/B test SDK and handles the
 * results it returns. initAbTest passes resultCallback to the SDK, so each result list the SDK
 * delivers is cached in lastResults, logged and dispatched as a flat string summary. The callback
 * then calls reportLastAllResultExp, which keeps only locally configured experiments the user is
 * in. It rebuilds WalletDataCenter.records from them and sends one tracking event. Until a result
 * arrives, lastResults is null and reporting does nothing.
 */
package app.abtest

import android.app.Application
import app.h5log.H5LogReporter
import app.h5log.WalletDataCenter
import app.log.Logger
import app.text.RuntimeConfigLoader
import app.track2.TrackUtils
import app.util.DeviceIdUtils
import app.util4.DeviceInfo3
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackPlayerGameSetting
import com.landaren.sora.sdk.abtest.bean.AbTestApi
import com.landaren.sora.sdk.abtest.bean.AbTestBean
import com.landaren.sora.sdk.abtest.bean.RegisterExpBean
import app.abtest2.AbTestManager as AbTestManager2

object AbTestManager {


    /**
     * Null until the SDK first calls resultCallback; each later call replaces the whole list.
     */
    var lastResults: List<AbTestBean>? = null
        private set

    // Stores the SDK's experiment results, logs them and reports the ones configured locally.
    val resultCallback: (List<AbTestBean>) -> Unit = { resultExpList ->

        try {

            // Assigned first so the reportLastAllResultExp call at the end of this block reads
            // this same list.
            lastResults = resultExpList
            val reportResultExpList = mutableListOf<Map<String, String>>()
            for (resultExp in resultExpList) {
                // Every value goes through toString on a nullable receiver, so a missing field is
                // logged as the text "null", not omitted.
                reportResultExpList.add(mapOf(
                    "code" to resultExp?.code?.value.toString(),
                    "isInExperiment" to resultExp?.code?.isInExperiment.toString(),
                    "config_id" to resultExp?.expId.toString(),
                    "period_id" to resultExp?.periodId.toString(),
                    "version" to resultExp?.version.toString(),
                    "configMap" to resultExp?.configMap.toString()
                ))
            }
            Logger.debug("reportResultExpList = $reportResultExpList")
            H5LogReporter.getInstance().dispatch(mutableMapOf(
                "module_name" to "AbTest",
                "action" to "lastAllResult",
                "resultExpList" to reportResultExpList
            ))
            reportLastAllResultExp()

        } catch (e: Exception) {
            e.printStackTrace()
            Logger.debug("reportResultExpList error, e = $e")
        }
    }

    fun initAbTest(application: Application) {
        val list = mutableListOf<RegisterExpBean>()
        val config = RuntimeConfigLoader.instance.runtimeConfig
        config.abtest.experiments.forEach {
            // The same id is passed as both the second and third argument.
            list.add(RegisterExpBean(it.name, it.id.toInt(), it.id.toInt()))
        }
        // resultCallback, the last argument, is how experiment results reach this object.
        AbTestManager2.init(
            application,
            DeviceIdUtils.getDeviceId(application),
            AbTestApi(config.abtest.host, config.enableDebugPanel),
            list,
            hashMapOf<String, String>().apply {
                put("device_name", DeviceInfo3.getDeviceName(application))
                put("client_type", "2")
            },
            null,
            3,
            config.abtest.appId,
            config.abtest.appKey,
            resultCallback
        )
    }

    fun reportLastAllResultExp() {
        try {
            // Only experiments that are configured locally and that the user takes part in
            val resultExpList = lastResults?.filter {

                val expId = it?.expId
                // Matches by comparing each configured id with the result's expId, so results for
                // experiments absent from the runtime config are dropped.
                val singleExperimentConfig = RuntimeConfigLoader.instance.runtimeConfig.abtest.experiments.find { config -> config.id == expId }
                singleExperimentConfig != null && (it?.code?.isInExperiment == true)
            }
            // Null only when no results have arrived. An empty filtered list still clears the
            // records and sends an event with an empty list.
            if (resultExpList != null) {
                val reportResultExpList = mutableListOf<Map<String, Any>>()
                // Cleared on every call so the records hold only the latest filtered set, never
                // entries from an earlier result.
                WalletDataCenter.records.clear()
                for (resultExp in resultExpList) {
                    // Unlike the report item below, period_id and version here become the text
                    // "null" when missing, while a missing expId becomes 0.
                    WalletDataCenter.records.add(mapOf(
                        "config_id" to (resultExp?.expId?.toInt() ?: 0),
                        "period_id" to resultExp?.periodId.toString(),
                        "version" to resultExp?.version.toString()
                    ))
                    // Missing fields get typed defaults (0, empty map, empty string) rather than
                    // null.
                    val reportResultItem: Map<String, Any> = mapOf(
                        "code" to (resultExp?.code?.value ?: 0),
                        "config_id" to (resultExp?.expId?.toInt() ?: 0),
                        "configs" to (resultExp?.configMap ?: HashMap<String, String>()),
                        "period_id" to (resultExp?.periodId ?: ""),
                        "version" to (resultExp?.version ?: ""),
                    )
                    reportResultExpList.add(reportResultItem)
                }
                TrackUtils.trackWithBody(
                    ActionType.PLAYER_ABTEST_INFO,
                    TrackPlayerGameSetting(abtest_info_raw = reportResultExpList)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.debug("reportLastAllResultExp error, e = $e")
        }
    }


}
