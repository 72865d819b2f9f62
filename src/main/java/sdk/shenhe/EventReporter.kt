/*
 * Queues events and uploads them in batches on one HandlerThread. create refuses a config with an
 * empty reportUrl; the constructor then posts MSG_INIT, which builds ShenheStorage, and a delayed
 * MSG_REPORT. report() posts MSG_SAVE, so writes run on that thread, in order, after the storage
 * exists. Each MSG_REPORT reads up to config.reportSize events and, when the network is up, posts
 * their content as a JSON array to config.reportUrl. It deletes the batch on success and schedules
 * the next MSG_REPORT after config.timeInterval.
 */
package sdk.shenhe

import activitytrack.DeviceInfo2
import aerial.log.LoggerProvider
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Log
import app.monitor2.Monitor
import app.network.Callback2
import app.network.RequestManager
import com.landaren.astrolabe.shenhe.Priority
import org.json.JSONArray
import org.json.JSONObject

internal class EventReporter private constructor(
    private val context: Context,
    private val thread: HandlerThread?,
    private val businessId: String,
    private val config: ShenHeConfig
) {
    /**
     * Created by MSG_INIT on the handler thread; any message handled before that would see null.
     */
    private var dbHelper: ShenheStorage? = null

    private val callback = object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                MSG_INIT -> {
                    dbHelper = ShenheStorage(context, businessId, config)
                }
                MSG_SAVE -> {
                    val dbEvent = msg.obj
                    // Payloads of any other type are ignored.
                    if (dbEvent is DbEvent) {
                        dbHelper?.saveEvent(dbEvent)
                    }
                }
                MSG_REPORT -> try {
                    val readyDatas = dbHelper?.queryEvents(config.reportSize)
                    LoggerProvider.logger.i(
                        TAG,
                        "readyDatas size: ${readyDatas?.size}"
                    )
                    // Nothing is sent when the batch is empty or the network is down; the events
                    // stay stored for the next round.
                    if (!readyDatas.isNullOrEmpty() && DeviceInfo2.isNetworkAvailable()) {
                        val jsonArray = JSONArray()
                        // Each content string is parsed as a JSON object; empty or unparsable
                        // strings are left out of the request but stay in readyDatas.
                        readyDatas.forEach {
                            try {
                                if (it.content.isNotEmpty()) {
                                    jsonArray.put(JSONObject(it.content))
                                }
                            } catch (e: Exception) {
                                LoggerProvider.logger.w(TAG, "shenhe jsonobject error: $e")
                            }
                        }
                        RequestManager.instance.requestV2(
                            config.reportUrl, jsonArray,
                            object : Callback2 {
                                override fun onSuccess(content: String) {
                                    LoggerProvider.logger.i(
                                        TAG,
                                        "shenhe report businessId:$businessId success: $content"
                                    )
                                    // The whole queried batch is deleted, including entries left
                                    // out of the request, and then fillWithStorage runs on the
                                    // storage.
                                    dbHelper?.run {
                                        deleteEvents(readyDatas)
                                        fillWithStorage()
                                    }
                                }

                                override fun onFailure(content: String, error: Exception?) {
                                    LoggerProvider.logger.e(TAG, "shenhe report fail: $content, $error")
                                }
                            })
                    }
                    // Reschedules the next report after timeInterval milliseconds whether or not
                    // anything was sent, which keeps one report loop running.
                    handler?.sendMessageDelayed(Message.obtain(handler, MSG_REPORT, null), config.timeInterval)
                } catch (e: Exception) {
                    LoggerProvider.logger.warn(TAG, "handlerCallback WHAT_REPORT failed", e)
                    Monitor.instance.report("shenhe_looper_exception",e)
                }
            }
            return true
        }
    }

    private var handler: Handler? = null

    init {
        // A null thread leaves handler null, so report() drops every event. MSG_INIT is queued
        // before the delayed first report, so the storage exists by the time that report runs.
        thread?.run {
            handler = Handler(looper, callback)
            handler?.sendEmptyMessage(MSG_INIT)
            handler?.sendMessageDelayed(Message.obtain(handler, MSG_REPORT, null), config.timeInterval)
        }
    }

    /**
     * Wraps the content in a new DbEvent with HIGH or NORMAL priority and hands it to the handler
     * thread for saving; the caller does not wait for the write.
     */
    fun report(content: String, high: Boolean) {
        val priority = if (high) Priority.HIGH else Priority.NORMAL
        handler?.apply {
            sendMessage(Message.obtain(this, MSG_SAVE, DbEvent(content, priority)))
        }
    }

    companion object {
        const val TAG = "Shenhe"

        const val MSG_INIT = 0
        const val MSG_SAVE = 1
        const val MSG_REPORT = 2

        fun create(
            context: Context,
            thread: HandlerThread?,
            businessId: String,
            config: ShenHeConfig
        ): EventReporter? {
            // Returns null instead of an instance when no reportUrl is set, so callers must handle
            // a missing reporter.
            if (config.reportUrl.isEmpty()) {
                Log.e("Shenhe", "reportUrl not config, init failed")
                return null
            }
            return EventReporter(context, thread, businessId, config)
        }
    }

}
