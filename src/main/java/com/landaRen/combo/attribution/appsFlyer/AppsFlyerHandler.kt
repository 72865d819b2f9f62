/*
 * Sends analytics events to the AppsFlyer SDK, queuing events in memory until the SDK reports a
 * successful start and then flushing them. initAppsFlyer is the entry point: it stops early for
 * non-oversea configs or a missing dev key, reads a stored first-activation flag, and calls
 * realInitAppsFlyer from inside the box-config callback. On start success, that path marks the SDK
 * initialized, sends a one-time active event, stores the activation marker and flushes the queue.
 * Every public logEvent overload ends in the map-based one, which sends at once or queues
 * depending on isAppsFlyerInitialized.
 */
package com.landaren.combo.attribution.appsFlyer

import android.app.Application
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.torvinor.module.platform.trace.MDKTracker
import com.landaren.combo.attribution.appsFlyer.combo.box.BoxConfigHandler
import com.landaren.combo.attribution.appsFlyer.combo.config.ComboConfigHandler
import com.landaren.combo.attribution.appsFlyer.constant.InternalAppsFlyerEvent
import com.landaren.combo.attribution.appsFlyer.utils.AppsFlyerLogUtil
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.framework.LaunchTrace
import app.util2.JsonHelper
import app.util2.SharedPrefsHelper

object AppsFlyerHandler {

    /**
     * One event logged before the SDK start succeeded, kept until logCachedEvents replays it.
     */
    private data class CachedEvent(
        val eventValues: Map<String, Any>,
        val eventType: String
    )

    /**
     * Assigned in initAppsFlyer before the SDK is started, so it is always set by the time
     * isAppsFlyerInitialized becomes true and logAppsFlyerEvent can run.
     */
    private lateinit var context: Application

    /**
     * Set to true only in the start success path and never reset; while false, logEvent queues
     * instead of sending.
     */
    private var isAppsFlyerInitialized = false
    /**
     * True when no activation marker is stored locally; saveActiveStatusToLocalCache sets it to
     * false after the active event.
     */
    var isFirstActive = true
    /**
     * Events are kept in call order; if the start never succeeds, they stay here.
     */
    private val cachedEvents = mutableListOf<CachedEvent>()
    var env = ""


    /**
     * The outcome is only logged, and a failed send is not queued again.
     */
    private fun logAppsFlyerEvent(eventValues: Map<String, Any>, eventType: String) {
        AppsFlyerLib.getInstance().logEvent(
            context,
            eventType,
            eventValues,
            object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    AppsFlyerLogUtil.d("Event sent successfully")
                }

                override fun onError(i: Int, errorDesc: String) {
                    AppsFlyerLogUtil.d("Event failed to be sent:\nError code: $i\nError description: $errorDesc")
                }
            })

    }

    /**
     * This runs after the initialized flag is set, so logEvent calls made during or after the
     * flush are sent directly rather than queued.
     */
    private fun logCachedEvents() {
        cachedEvents.forEach {
            logAppsFlyerEvent(it.eventValues, it.eventType)
        }
        cachedEvents.clear()
    }

    private fun realInitAppsFlyer(appsFlyerDevKey: String) {
        realInitAppsFlyerInternal(appsFlyerDevKey, {
            // The flag must be set before the active event is logged, or logEvent would queue that
            // event and send it only on the flush below.
            isAppsFlyerInitialized = true

            if (isFirstActive) {
                logEvent(mapOf(), InternalAppsFlyerEvent.EVENT_ACTIVE.eventName)
                AppsFlyerLogUtil.i(
                    "AppsFlyer active event sent",
                    "apps_flyer_active_event_success"
                )
                // The marker is stored regardless of whether the active event request later
                // succeeds, so the active event is attempted only once per install.
                saveActiveStatusToLocalCache()
            }

            logCachedEvents()

        })
    }

    private fun realInitAppsFlyerInternal(
        appsFlyerDevKey: String,
        successAction: () -> Unit = {}
    ) {
        // In dev, a minimum session gap of 0 lets every launch count as a new session.
        if (env == "dev"){
            AppsFlyerLogUtil.d("realInitAppsFlyerInternal: dev")
            AppsFlyerLib.getInstance().setDebugLog(true)
            AppsFlyerLib.getInstance().setMinTimeBetweenSessions(0);
        }

        val conversionDataListener: AppsFlyerConversionListener =
            object : AppsFlyerConversionListener {
                override fun onConversionDataSuccess(conversionData: Map<String, Any>?) {

                    conversionData?.let {
                        for (attrName in conversionData.keys) {
                            AppsFlyerLogUtil.d(
                                "Conversion attribute: " + attrName + " = " + conversionData[attrName]
                            )
                        }
                    }
                }

                override fun onConversionDataFail(errorMessage: String?) {
                    AppsFlyerLogUtil.e(
                        "AppsFlyer internal error onConversionData",
                        "apps_flyer_conversion_failed",
                        "Error code: $errorMessage"
                    )
                }

                override fun onAppOpenAttribution(attributionData: Map<String, String>?) {
                    attributionData?.let {
                        for (attrName in attributionData.keys) {

                            AppsFlyerLogUtil.d(
                                "onAppOpen_attribute: " + attrName + " = " + attributionData[attrName]
                            )
                        }
                    }
                }

                override fun onAttributionFailure(errorCode: String?) {
                    AppsFlyerLogUtil.e(
                        "AppsFlyer internal error onAttributionFailure ",
                        "apps_flyer_conversion_failed",
                        "Error code: $errorCode"
                    )
                }
            }

        AppsFlyerLib.getInstance().init(appsFlyerDevKey, conversionDataListener, context)
        // The SDK holds back reporting until a customer user ID is set; the
        // setCustomerIdAndLogSession call at the end supplies the launch trace id and releases it.
        AppsFlyerLib.getInstance().waitForCustomerUserId(true)

        AppsFlyerLib.getInstance().start(
            context, appsFlyerDevKey,
            object : AppsFlyerRequestListener {
                override fun onSuccess() {
                    AppsFlyerLogUtil.i(
                        "AppsFlyer launch event sent successfully",
                        "apps_flyer_init_success"
                    )

                    MDKTracker.trackAppsFlyerReport(
                        tracePoint = 2,
                        params = mapOf("isFirst" to if (isFirstActive) 1 else 0))

                    successAction.invoke()
                }

                // On failure the initialized flag stays false, so later events keep being queued;
                // nothing here retries the start.
                override fun onError(i: Int, errorDesc: String) {
                    AppsFlyerLogUtil.e(
                        "Launch failed to be sent",
                        "apps_flyer_init_failed",
                        "Error code: $i, Error description: $errorDesc"
                    )
                    MDKTracker.trackAppsFlyerReport(tracePoint = 3)
                }
            })

        AppsFlyerLib.getInstance()
            .setCustomerIdAndLogSession(LaunchTrace.getLaunchTraceId(), context)
    }

    /**
     * Returns true, meaning first activation, when the stored value is null or empty, and also
     * when reading it throws.
     */
    private fun loadLocalActiveStatus(): Boolean {
        return try {
            val activeKey = SharedPrefsHelper
                .getString3(context, "apps_flyer_sp", "apps_flyer_active_key")
            AppsFlyerLogUtil.d("load active status: $activeKey")
            activeKey.isNullOrEmpty()
        } catch (e: Exception) {
            AppsFlyerLogUtil.e(
                "Error in handling active event: ${e.message}",
                "apps_flyer_active_event_failed"
            )
            true
        }
    }

    private fun saveActiveStatusToLocalCache() {
        isFirstActive = false
        SharedPrefsHelper
            .putString3(
                context,
                "apps_flyer_sp",
                "apps_flyer_active_key",
                "active"
            )
    }

    private fun cacheEvent(eventValues: Map<String, Any>, eventType: String) {
        cachedEvents.add(CachedEvent(eventValues, eventType))
    }


    fun initAppsFlyer(context: Application) {
        AppsFlyerLogUtil.i("initAppsFlyer", "begin")
        // Returning here leaves context unset and the SDK unstarted, so every logEvent call is
        // only queued.
        if (!ConfigCenter.currentConfig().isOversea()) {
            AppsFlyerLogUtil.i("initAppsFlyer", "not_oversea")
            return
        }
        this.context = context
        isFirstActive = loadLocalActiveStatus()
        AppsFlyerLogUtil.d("isFirstActive: $isFirstActive")

        val appsFlyerDevKey = ComboConfigHandler.analyzeComboAppsFlyerConfig(context)
        // Without a dev key the SDK is never started.
        if (appsFlyerDevKey == null) {
            return
        } else {
            AppsFlyerLogUtil.d("appsFlyerDevKey: $appsFlyerDevKey")
        }

        // The start is deferred until this callback runs; the report sent here uses the
        // isFirstActive value loaded above.
        BoxConfigHandler.analyzeComboBoxConfig {
            MDKTracker.trackAppsFlyerReport(
                tracePoint = 1,
                params = mapOf("isFirst" to if(isFirstActive) 1 else 0))
            AppsFlyerHandler.realInitAppsFlyer(appsFlyerDevKey)
        }
    }

    /**
     * Example: '{"event_name":"buy","price":3}' gives the map {event_name=buy}, since the number
     * is dropped, and the event type "buy". If the helper returns null, an empty map is used.
     */
    fun logEvent(eventValues: String?) {
        // Only string-valued entries of the JSON object are reported
        val _map = JsonHelper.fromJsonMap<Any>(eventValues)?.filter {
            (it.value is String)
        } as? Map<String, String> ?: mapOf()

        logEvent(_map, _map["event_name"].toString())
    }

    /**
     * This overload only swaps the argument order for the map-based logEvent.
     */
    fun logEvent(eventName: String, map: Map<String, String>) {
        logEvent(map, eventName)
    }

    /**
     * Without eventValues, an empty map is sent; the choice between sending and queuing is made at
     * call time from isAppsFlyerInitialized.
     */
    fun logEvent(eventValues: Map<String, Any> = mapOf(), eventType: String) {
        if (isAppsFlyerInitialized) {
            logAppsFlyerEvent(eventValues, eventType)
            AppsFlyerLogUtil.d("logAppsFlyerEvent: ${eventType} eventValues: $eventValues")
        } else {
            cacheEvent(eventValues, eventType)
        }
    }
}
