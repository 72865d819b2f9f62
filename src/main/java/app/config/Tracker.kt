/*
 * Holds one shared tracking setup: init checks the Config, creates the EventEmitter and fills
 * commonInfo with platform, device, version and account details. track always tells the listener
 * first, then sends the point to the emitter only once init has run and realTrack is true. flush
 * passes through to the emitter but is throttled by lastReportTime. Until init runs, track and
 * flush never reach an emitter.
 */
package app.config

import android.content.Context
import android.os.Build
import app.tracker.TrackLogger
import app.tracking.TrackPointUploader
import app.util4.DeviceInfo4
import app.util.DeviceIdUtils
import app.util.DeviceInfo2
import app.util.JsonParser2
import app.util4.AppUtils
import com.landaren.sora.tracker.entities.DeviceInfo
import com.landaren.sora.tracker.entities.EventType
import com.landaren.sora.tracker.entities.ReportApplication
import com.landaren.sora.tracker.entities.TrackPointInfo
import com.landaren.sora.tracker.entities.UserInfo
import com.landaren.sora.tracker.entities.VersionInfo

object Tracker {
    private var emitter: EventEmitter? = null
    var dataProvider: DataProvider? = null
        private set
    private var listener: TrackListener? = null
    var trackConfig: Config? = null
        private set

    var commonInfo = CommonInfo()
    var trackCallback: JsonParser2? = null

    var lastReportTime: Long = 0

    fun createBuilder() = TrackerBuilder(this)

    fun currentCommonInfo(): CommonInfo = commonInfo

    fun checkConfig(config: Config) {
        // Each require throws IllegalArgumentException with its message, and the checks run in
        // this order, so only the first blank field is reported.
        require(!config.logUrl.isNullOrBlank()) { "logurl cannot be blank" }
        require(!config.logKey.isNullOrBlank()) { "logKey cannot be blank" }
        require(!config.logVersion.isNullOrBlank()) { "logVersion cannot be blank" }
        require(!config.clientVersion.isNullOrBlank()) { "clientVersion cannot be blank" }
    }

    fun init(
        context: Context,
        config: Config,
        dataProvider: DataProvider,
        trackRequest: TrackPointUploader,
        trackCallback: JsonParser2? = null,
        tag: String? = null
    ) {
        checkConfig(config)
        // isInitialized tests this field, so calling init again replaces the emitter, provider and
        // config.
        emitter = EventEmitter(context, trackRequest, tag)
        this.dataProvider = dataProvider
        trackConfig = config

        commonInfo.apply {
            deviceInfo = DeviceInfo().apply {
                platform = "Android"
                systemInfo = "Android ${Build.VERSION.RELEASE}"
                deviceName = DeviceInfo2.getDeviceName()
                deviceId = DeviceIdUtils.getDeviceId(context)
                deviceModel = Build.MODEL
                // The property set above is read here; registerCPS and cps both get the same
                // getCps value, with an empty string only if no provider is set.
                registerCPS = this@Tracker.dataProvider?.getCps() ?: ""
                cps = this@Tracker.dataProvider?.getCps() ?: ""
                bundleId = context.packageName
                isp = DeviceInfo4.getNetworkOperatorName2(context)
                sciX = AppUtils.screenWidth
                sciY = AppUtils.screenHeight
            }
            versionInfo = VersionInfo().apply {
                clientVersion = config.clientVersion
                logVersion = config.logVersion
            }
            userInfo = UserInfo().apply {
                // The account id is read once here, so a later account change shows up only if
                // init runs again.
                accountId = dataProvider.getAccountId()
            }
        }
        this.trackCallback = trackCallback
    }

    /**
     * Logs an error on every call that finds no emitter, not just the first.
     */
    fun isInitialized() = (emitter != null).also {
        if (!it) {
            TrackLogger.error("Tracker not init！")
        }
    }

    fun flush() {
        // Flushes at most once every 3 seconds
        if (System.currentTimeMillis() - lastReportTime < 3000) {
            return
        }
        // The stamp moves even when emitter is null, so a flush before init still blocks flushes
        // for the next 3 seconds.
        lastReportTime = System.currentTimeMillis()
        emitter?.flush()
    }

    fun setTrackListener(listener: TrackListener) {
        this.listener = listener
    }

    fun track(info: TrackPointInfo, emitterConfig: EventEmitter.EmitterConfig) {
        // The listener sees every point, even before init or when realTrack is false.
        listener?.onTrackPoint(info)
        val config = trackConfig ?: return
        if (isInitialized().not()) return
        if (config.realTrack.not()) return
        emitter?.emit(info, emitterConfig)
    }

    data class Config(
        val realTrack: Boolean,
        val logUrl: String,
        val logKey: String,
        val logVersion: String,
        val clientVersion: String,
        val eventType: EventType,
        val reportApplication: ReportApplication
    )

    interface TrackListener {
        fun onTrackPoint(info: TrackPointInfo)
    }

    interface DataProvider {
        fun getCps(): String
        fun getAccountId(): String
        fun getExtraParams(): Map<String, String>
    }

    /**
     * All three parts stay null until init fills them.
     */
    class CommonInfo(
        var deviceInfo: DeviceInfo? = null,
        var userInfo: UserInfo? = null,
        var versionInfo: VersionInfo? = null
    )

}
