// Stand-in for the AppsFlyer attribution SDK (ad attribution service, not rebuilt): it sends nothing;
// it logs each launch and event to logcat and answers each request as done. No conversion data.
package com.appsflyer

import android.content.Context
import android.util.Log
import com.appsflyer.attribution.AppsFlyerRequestListener

class AppsFlyerLib private constructor() {

    private var devKey: String? = null
    private var waitForCustomerUserId = false
    private var customerUserId: String? = null
    private var pendingStart: AppsFlyerRequestListener? = null

    fun setDebugLog(enabled: Boolean) {
        Log.d(TAG, "debug log: $enabled")
    }

    fun setMinTimeBetweenSessions(seconds: Int) {
        Log.d(TAG, "min time between sessions: $seconds")
    }

    fun init(devKey: String, listener: AppsFlyerConversionListener?, context: Context): AppsFlyerLib {
        this.devKey = devKey
        return this
    }

    fun waitForCustomerUserId(wait: Boolean) {
        waitForCustomerUserId = wait
    }

    /** The launch is logged at once, or, while a customer user id is awaited, once it is set. */
    fun start(context: Context, devKey: String, listener: AppsFlyerRequestListener?) {
        if (this.devKey == null) this.devKey = devKey
        if (waitForCustomerUserId && customerUserId == null) {
            pendingStart = listener
            return
        }
        logLaunch(listener)
    }

    fun setCustomerIdAndLogSession(customerUserId: String, context: Context) {
        this.customerUserId = customerUserId
        val listener = pendingStart ?: return
        pendingStart = null
        logLaunch(listener)
    }

    fun logEvent(context: Context, eventName: String, eventValues: Map<String, Any>?, listener: AppsFlyerRequestListener?) {
        if (devKey == null) {
            listener?.onError(CODE_NOT_STARTED, "AppsFlyer not initialized")
            return
        }
        Log.d(TAG, "event $eventName $eventValues")
        listener?.onSuccess()
    }

    private fun logLaunch(listener: AppsFlyerRequestListener?) {
        Log.d(TAG, "launch, customer user id: $customerUserId")
        listener?.onSuccess()
    }

    companion object {
        private const val TAG = "AppsFlyerLib"
        private const val CODE_NOT_STARTED = 41
        private val instance = AppsFlyerLib()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
