/*
 * Keeps a single process-wide registry that maps business IDs to report channels, all created on
 * one background HandlerThread started when the instance is first built. addBusiness registers a
 * channel and sends an init event to Monitor; report then looks up the channel for that ID and
 * passes it the content and priority. A null or unregistered ID makes report do nothing.
 */
package app.shenhe

import android.content.Context
import android.os.HandlerThread
import com.landaren.astrolabe.monitor.monitor.Monitor
import log.Logger
import java.util.HashMap

internal class Reporter private constructor() {

    private val reporters = HashMap<String, ReportChannel>()

    private var workerThread: HandlerThread? = null

    init {
        workerThread = HandlerThread(REPORTER_NAME)
        workerThread?.start()
        Logger.getInstance().v(TAG, "shenhe manager init")
    }

    @Synchronized
    fun addBusiness(context: Context, businessId: String?, config: ShenHeConfig) {
        businessId?.let {
            Logger.getInstance().v(TAG, "add Shenhe businessId:$businessId")
            // Registering the same ID again replaces the earlier channel.
            reporters[businessId] = ReportChannel.create(context, workerThread, businessId, config)
            Monitor.getInstance().monitor(
                mapOf(
                    "plugin_name" to TAG,
                    "shenhe_business_id" to businessId,
                    "report_tag" to "shenhe_init"
                )
            )
        }
    }

    fun report(businessId: String?, content: String, highPriority: Boolean) {
        businessId?.let {
            Logger.getInstance().v(TAG, "businessId:$businessId content:$content")
            // Only the map lookup holds the lock; the channel's report runs after it is released.
            synchronized(this) { reporters[businessId] }?.report(content, highPriority)
        }
    }

    private object InstanceHolder {
        val instance = Reporter()
    }

    companion object {

        private const val TAG = "Reporter"

        private const val REPORTER_NAME = "Reporter"

        val INSTANCE: Reporter = InstanceHolder.instance
    }
}
