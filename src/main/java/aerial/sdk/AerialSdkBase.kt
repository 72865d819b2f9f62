/*
 * Implements the shared SDK lifecycle around one AerialInitializer. A one-time start sets up
 * logging, preferences and networking, then initializes the tracker. Thin delegates handle config
 * updates and flushing. Callbacks are stored in global holders rather than on the instance.
 */
package aerial.sdk

import aerial.init.AerialInitializer
import app.report.NetworkService
import app.tracker2.AerialPrefs
import app.tracker2.TrackLog
import app.tracker2.TrackerHolder
import com.landaren.aerial.core.bean.AerialEvent
import com.landaren.aerial.core.bean.MDKTrackerEvent

abstract class AerialSdkBase : AerialSdkApi {

    val tracker = AerialInitializer()

    /**
     * Read without the lock as a fast path and checked again inside it, so the start steps run
     * once. It is set before those steps, so a step that throws is not retried.
     */
    @Volatile
    var started = false

    override fun setLogCallback(callback: ((Map<String, String>) -> Unit)?) {
        NetworkService.logSink = callback
    }

    /**
     * Set this before startSdk to receive the init-start stage event; passing null clears it.
     */
    override fun setTrackerCallback(callback: ((MDKTrackerEvent, Map<String, String>?) -> Unit)?) {
        TrackerHolder.trackerListener = callback
    }

    final override fun flush() {
        tracker.flush()
    }

    fun startSdk(aerialConfig: AerialConfig) {
        if (started) return

        synchronized(this) {
            if (started) return
            started = true

            TrackLog.level = aerialConfig.level
            TrackLog.debug("start init Aerial.")

            // 事件回调
            aerialConfig.reporters.forEach { it.onReceiveEvent(AerialEvent.SDK_INIT_START, "init start") }
            TrackerHolder.trackerListener?.invoke(MDKTrackerEvent.STAGE_ATTRIBUTION_INIT_START, null)

            // Keeps a base time that was set earlier; only a zero value is replaced.
            if (TrackerHolder.baseTime == 0L) {
                TrackerHolder.baseTime = System.currentTimeMillis()
            }

            // 初始化偏好
            AerialPrefs.init(aerialConfig.context, aerialConfig.sdkParam.appId)

            // 初始化网络环境
            NetworkService.init(aerialConfig.context, aerialConfig.env, aerialConfig.area)

            // 内部初始化
            tracker.initialize(aerialConfig)
        }
    }

    fun sendJson(json: String) {
        tracker.updateConfigFromJson(json)
    }

    fun sendMap(map: Map<String, String>) {
        tracker.updateConfig(map)
    }

    fun putProviderValue(key: String, value: String) {
        tracker.putConfig(key, value)
    }
}
