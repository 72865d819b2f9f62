/*
 * Keeps one process-wide Reporter that maps each business id to an EventReporter, and every
 * EventReporter runs on one background HandlerThread started when the singleton is built. A
 * business id must be registered with a config before write can route content to it, and writes
 * for ids that are null or not registered are dropped. The other calls pass straight to Monitor.
 */
package sdk.shenhe

import android.content.Context
import android.os.HandlerThread
import android.text.TextUtils
import android.util.Log
import app.monitor2.Monitor
import java.util.HashMap

class Reporter private constructor() {

    private var workerThread: HandlerThread

    /**
     * Guarded by this object's lock; register replaces any reporter already held for the same id.
     */
    private val reporters = HashMap<String, EventReporter?>()

    private object SingletonHolder {
        val INSTANCE: Reporter = Reporter()
    }

    init {
        workerThread = HandlerThread("Reporter")
        workerThread.start()
        Log.v(TAG, "construct init")
    }

    @Synchronized
    fun register(context: Context, businessId: String?, config: ShenHeConfig) {
        businessId?.let {
            Log.v(TAG, "add Shenhe businessId:$businessId")
            reporters[businessId] =
                EventReporter.create(context, workerThread, businessId, config)
        }
    }

    fun initSdk(context: Context?, deviceId: String?) {
        if (context == null || TextUtils.isEmpty(deviceId)) {
            return
        }

        Monitor.instance.init(context, deviceId!!)
    }

    fun reportParams(params: Map<String, Any>) {
        Monitor.instance.enqueue(params)
    }


    /**
     * Report errors to the monitoring platform
     */
    fun reportError(reportTAG: String, e: Throwable? = null) {
        Monitor.instance.report(reportTAG, e)
    }

    fun write(businessId: String?, content: String, isSdk: Boolean) {
        businessId?.let {
            Log.v(TAG, "businessId:$businessId content:$content")
            // Only the map lookup holds the lock, so report runs outside it and concurrent writes
            // do not block one another.
            synchronized(this) { reporters[businessId] }?.report(content, isSdk)
        }
    }

    companion object {
        private const val TAG = "Reporter"

        const val REPORTER_TAG = "Reporter"

        val instance: Reporter = SingletonHolder.INSTANCE
    }
}
