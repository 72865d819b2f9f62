/*
 * Collects analytics events, filters them by a severity switch, and saves them on a background
 * thread for later upload. init must run first: it sets up DbManagerV2, starts a HandlerThread,
 * and builds the work handler and a TimerHandler on that thread's looper. report and reportV2
 * check needReport, copy their arguments into a ReportEntity and post it as a SAVE message. The
 * work handler wraps each entity in an UploadContent with device and app info, serializes it with
 * Gson, saves it as a DbEntityV2, and starts the timer again if it has stopped. One shared
 * instance holds the handlers, context and flags.
 */
package com.landaRen.sdk.analysis

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.DeviceUtils
import com.landaRen.sdk.analysis.internal.AnalysisLog
import com.landaRen.sdk.analysis.internal.CommonInfo
import com.landaRen.sdk.analysis.internal.DbEntityV2
import com.landaRen.sdk.analysis.internal.DbManagerV2
import com.landaRen.sdk.analysis.internal.EventInfo
import com.landaRen.sdk.analysis.internal.ExtraInfo
import com.landaRen.sdk.analysis.internal.H
import com.landaRen.sdk.analysis.internal.ReportEntity
import com.landaRen.sdk.analysis.internal.TimerHandler
import com.landaRen.sdk.analysis.internal.UploadContent
import com.landaRen.support.utils.GsonUtils
import java.util.UUID

@SuppressLint("StaticFieldLeak")
class AnalysisSDK private constructor() {
    companion object {
        const val ERROR = "error";
        const val WARNING = "warning";
        const val SAVE = 1;

        /**
         * AnalysisHolder is a Kotlin object, so its holder is built once on first access and every
         * caller gets the same AnalysisSDK.
         */
        val instance: AnalysisSDK = AnalysisHolder.holder

        const val TYPE_INFO = 1;
        const val TYPE_ERROR = 2;
        const val TYPE_WARNING = 3;
    }

    object AnalysisHolder {
        val holder: AnalysisSDK =
            AnalysisSDK()
    }

    private var mWorkHandler: Handler? = null;
    private var mTimerHandler: TimerHandler? = null;

    var log: Boolean = false

    var context: Context? = null

    /**
     * null or any value other than 1, 2 or 3 lets every action through; 2 passes only ERROR; 3
     * passes WARNING and ERROR.
     */
    var openType: Int? = null

    /**
     * @describe 是否需要上报
     */
    private fun needReport(action: String?): Boolean {
        if (openType == null)
            return true// 不带type的，就是无开关报

        if (openType == 1) {// 开关型为1的都报info、error、warning
            return true
        }

        // For example, with openType 2 an action of "warning" returns false and the event is
        // dropped.
        if (openType == 2) {// 开关型为2的只报error
            return action == ERROR
        }

        if (openType == 3) {// 开关型为3的只报warning及error
            return action == WARNING || action == ERROR
        }
        return true
    }

    fun report(
        appId: String? = "",
        channelId: Int? = 1,
        comboVersion: String? = "",
        action: String?,
        openId: String?,
        channelVersion: String?,
        deviceId: String?,
        eventInfoExtra: Map<String, String>? = null,
    ) {
        if (!needReport(action)) {
            AnalysisLog.d("the open type is ${openType} and the action is $action,it need not report!")
            return
        }

        val entity = ReportEntity()
        entity.appId = appId
        entity.channelId = channelId
        entity.comboVersion = comboVersion
        entity.action = action
        entity.openId = openId
        entity.channelVersion = channelVersion
        entity.deviceId = deviceId
        entity.eventInfoExtra = eventInfoExtra
        AnalysisLog.d(entity.toString())
        // The message targets mWorkHandler, so report only works after init. The entity is then
        // handled on analysisWorkThread rather than on the caller's thread.
        val msg = Message.obtain(mWorkHandler, SAVE, entity)
        msg.sendToTarget()
    }

    /**
     * Same flow as report, except that extra values may be of any type; Gson serializes them later
     * as part of event.extra_info.
     */
    fun reportV2(
        appId: String? = "",
        channelId: Int? = 1,
        comboVersion: String? = "",
        action: String?,
        openId: String?,
        channelVersion: String?,
        deviceId: String?,
        eventInfoExtra: Map<String, Any>? = null,
    ) {
        if (!needReport(action)) {
            AnalysisLog.d("the open type is ${openType} and the action is $action,it need not report!")
            return
        }

        val entity = ReportEntity()
        entity.appId = appId
        entity.channelId = channelId
        entity.comboVersion = comboVersion
        entity.action = action
        entity.openId = openId
        entity.channelVersion = channelVersion
        entity.deviceId = deviceId
        entity.eventInfoExtra = eventInfoExtra
        AnalysisLog.d(entity.toString())
        val msg = Message.obtain(mWorkHandler, SAVE, entity)
        msg.sendToTarget()
    }

    fun init(context: Context?, log: Boolean) {
        this.log = log
        if (log) {
            AnalysisLog.openAll();
        }
        // Only the first non-null context is kept, and later calls don't replace it. DbManagerV2
        // is still given the context passed on each call.
        if (null == this.context) this.context = context
        DbManagerV2.getInstance().init(context)
        init();
    }

    fun setUrl(url : String) {
        H.base = url
    }

    private fun init() {
        // Returning early keeps repeated init calls from starting a second worker thread.
        if (null != mWorkHandler) return
        val handlerThread = HandlerThread("analysisWorkThread")
        handlerThread.start()
        mWorkHandler =
            Handler(handlerThread.looper, Handler.Callback { msg: Message ->
                if (msg.what == SAVE) {
                    if (msg.obj is ReportEntity) {
                        var entity = msg.obj as ReportEntity
                        AnalysisLog.d("save db now : " + entity)
                        var eventTime = System.currentTimeMillis()
                        val upload = UploadContent()
                        val common = CommonInfo()
                        common.platform = SDKInfo.getClientType().toString()
                        // If either lookup throws, the remaining fields stay unset and the event
                        // is still saved. SDKInfo.deviceId() is used only when the caller passed a
                        // null deviceId.
                        try {
                            common.systemVersion = DeviceUtils.getDeviceVersion()
                            common.deviceId = entity.deviceId ?: SDKInfo.deviceId()
                        } catch (e: Exception) {
                        }

                        // Missing values get placeholders: channelVersion null gives "0.0.0", and
                        // channelId null gives "0".
                        common.appVersion = entity.channelVersion ?: "0.0.0"
                        common.pkgChannel = entity.channelId?.toString() ?: "0"

                        val extraInfo = ExtraInfo()
                        extraInfo.appid = entity.appId ?: "0"
                        extraInfo.comboVersion = entity.comboVersion ?: "0.0.0"
                        extraInfo.clientMerchant = Build.BRAND

                        common.extraInfo = extraInfo
                        upload.commonInfo = common
                        val event = EventInfo()

                        event.time = eventTime.toString()
                        event.moduleName = entity.action ?: "no action"
                        event.extra_info = entity.eventInfoExtra

                        upload.eventInfo = event

                        val entityV2 = DbEntityV2()
                        // The ID joins deviceId and a random UUID, e.g. "abc_" plus the UUID. A
                        // null deviceId is written as "null_" by string concatenation.
                        entityV2.msgId = entity.deviceId + "_" + UUID.randomUUID().toString()
                        entityV2.eventTime = eventTime.toString()
                        entityV2.uploadContent = GsonUtils.toString(upload)

                        DbManagerV2.getInstance().save(entityV2)
                        // After each save, the upload timer is started again if it isn't running.
                        // While mTimerHandler is still null, the safe call does nothing.
                        if (null == mTimerHandler || !mTimerHandler!!.isRunning) {
                            AnalysisLog.d("不包含上报的消息");
                            mTimerHandler?.start()
                        }

                    }
                }
                // Returning true marks every message as handled, so the Handler's own
                // handleMessage is never called.
                return@Callback true
            })
        // The timer uses the same looper as the work handler, so timer callbacks and database
        // saves run one after another on one thread.
        if (mTimerHandler == null) {
            mTimerHandler = TimerHandler(handlerThread.looper)
            mTimerHandler!!.start()
        }
    }


    fun getVersion(): String {
        return "1.0.3"
    }
}
