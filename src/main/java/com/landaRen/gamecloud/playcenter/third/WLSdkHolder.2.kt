/*
 * Bridges one Android game activity and the cloud game streaming service: it starts the stream,
 * relays messages both ways and reacts to the service's callbacks. Bytes from the game arrive in
 * onGameData, where they are decrypted and parsed, offered first to interceptGameData, then routed
 * by type to webview reflection calls, account invokes handled here or by TorviNorManager, or the
 * invoke-return path; replies go back as "on_get_invoke_response" entities through sendMsgToGame,
 * which encrypts them. Several paths share state: the stack of shown WebViews with the action
 * deferred behind it, the pending payment index, the keep-alive countdown and the no-action
 * timing. startGameWithBitrate fetches the bitrate config before startGame2 opens the stream,
 * startGameScreen applies bitrate, sensor and fps settings once the picture appears, and exitGame2
 * tears the session down and resets session data.
 */
package com.landaren.gamecloud.playcenter.third

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import api.PlayCenterApi
import channel.CpsHelper
import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.commonlib.manager.AlertSerial
import com.landaren.zennorio.commonlib.manager.ObrevoStep
import com.landaren.zennorio.commonlib.utils.LanguageManager
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackEnterGame
import com.landaren.zennorio.track.TrackExit
import com.landaren.zennorio.track.TrackHelper
import com.landaren.zennorio.track.TrackOpWithProvider
import com.landaren.zennorio.track.TrackPictureDownloadEnd
import com.landaren.zennorio.track.TrackPictureDownloadStart
import com.landaren.zennorio.track.TrackPictureSaveEnd
import com.landaren.zennorio.track.TrackPlayerNoActionEnd
import com.landaren.zennorio.track.TrackPlayerNoActionOutKnockWindow
import com.landaren.zennorio.track.TrackPlayerNoActionStart
import com.landaren.combo.MHYCombo
import com.landaren.combo.interf.IAccountModule
import com.landaren.combo.interf.INoticeModule
import com.landaren.gamecloud.torvinor.AndroidDataEntity
import com.landaren.gamecloud.torvinor.TorviNorManager
import com.landaren.gamecloud.playcenter.entity.BitrateConfig
import com.landaren.gamecloud.playcenter.entity.GameDataEntity
import com.landaren.gamecloud.playcenter.main.MainActivity
import com.sytarix.bridge.listener.WLCGGameListener
import com.sytarix.gamesdk.WLCGGameService
import common.AppGlobal
import common.R
import config.WLDefaultConfig
import debug.DebugDialog
import dialog.BadNetworkTipLimiter
import dialog.ErrorDialogFactory
import gc.g_2
import http.RetrofitClient
import image.ImageSaver
import java.lang.reflect.Method
import java.util.Stack
import java.util.concurrent.TimeUnit
import jd.g0_2
import kotlin.math.max
import log.Logger
import monitor.SessionStats
import monitor.UserIdHolder
import monitor.ObrevoMonitor
import org.json.JSONException
import org.json.JSONObject
import panel.QualityPanelManager
import report.EventReporter
import rx.ErrorConsumer
import rx.bindLifecycle
import tracker.track
import utils.AESUtils
import utils.CloudDataStore
import utils.CodeRecorder
import utils.GsonUtils
import utils.PreferenceUtils
import utils.applySchedulers
import utils.getBitrateKey
import utils.isActivityForeground
import utils.isDebugMode
import utils.mainHandler
import utils.runDelayed
import utils.saveString
import utils.showToast
import utils.toCamelCase
import viewmodel.MainViewModel
import viewmodel.NetStats
import widget.TipDialog

/**
 * Per-session holder that uses the view model's activity for context, dialogs and finishing;
 * dispatchTransNo goes into enter, exit and no-action tracking events, with an empty string used
 * when it is null.
 */
class WLSdkHolder(
    private val mainViewModel: MainViewModel,
    private val dispatchTransNo: String?
) :
    LifecycleObserver, WLCGGameListener {
    /**
     * The string constants are compared against the outer f of a game message or the inner f of
     * its p payload; the two levels use different literals, such as "Init" here versus "init" in
     * the webview branch.
     */
    companion object {

        /**
         * invoke, invoke_return and webview make interceptGameData return false, so these outer
         * types always reach the typed dispatch in onGameData.
         */
        const val INVOKE_TYPE = "invoke"
        const val INVOKE_RETURN_TYPE = "invoke_return"
        const val WEBVIEW_TYPE = "webview"
        /**
         * Matched against the inner f of an invoke message; when it matches, the call is renamed
         * to login_init and the remote box config is pushed to the game first.
         */
        const val INIT_TYPE = "Init"
        /**
         * load and show are inner f values of webview messages: load records a WebViewInfo, show
         * moves it onto the visible stack.
         */
        const val LOAD_TYPE = "load"
        const val SHOW_TYPE = "show"
        /**
         * Checked on outgoing messages in sendMsgToGame, where it pops the closed WebView and may
         * run the deferred dialog.
         */
        const val ON_WEBVIEW_PAGE_CLOSE_TYPE = "on_get_webview_page_close"

        const val DEFAULT_PRIORITY = 1
        const val ONE_MINUTE_MS = 60 * 1000L

        const val FRESHER_WIZARD_KEY = "key_fresher_wizard_has_shown"

        /**
         * Waits 500 ms, then sends ACTION_DOWN followed by ACTION_UP at the same fixed
         * coordinates, giving the stream one complete tap; the DOWN must come before the UP for
         * the pair to form a tap.
         */
        fun simulateTap() {
            Logger.d("call simulateTap")
            runDelayed(500L) {
                // 模拟点击
                WLCGGameService.getInstance().onTouchEvent(
                    MotionEvent.ACTION_DOWN,
                    -5, -5
                )
                WLCGGameService.getInstance().onTouchEvent(
                    MotionEvent.ACTION_UP, -5, -5
                )
            }
        }
    }

    /**
     * 是否处于无操作状态
     */
    var isNoActionTipping: Boolean = false

    /**
     * 开始无操作的时刻
     */
    var noActionStartTime: Long = -1

    /**
     * Read from the service on every access, never cached.
     */
    val sdkVersion: String
        get() = WLCGGameService.getInstance().getSDKVersion()

    /**
     * 重置发送给WL的参数
     */
    fun resetServerSettings() {
        // Turns off the service's automatic server reconnection and sets the video screen value to
        // 0.
        WLCGGameService.getInstance().openAutoReconnectServer(false)
        WLCGGameService.getInstance().setVideoScreen(0)
    }

    /**
     * Set true by startGameScreen; once true, startGameError sends every error code into the
     * detailed error-dialog branch instead of the plain exit dialog, and later screen starts no
     * longer overwrite the saved enter time.
     */
    var gameScreenStarted = false

    // 数据量较大，不埋点的类型
    val dataTypeWhitelist =
        listOf(
            "cloud_transmit_data",
            "cloud_set_data",
            "cloud_get_data"
        )
    /**
     * Capacity of the bad-network sample queue, read from remote config with a default of 180;
     * showGameStatisticsData uses the queue only when this value lies in 1..600.
     */
    private val pointQueueLength = Box.getInt(
        "length_point_queue",
        180
    )
    /**
     * Ratio passed to the queue's isOverRatio check, default 0.6; read lazily on the first
     * statistics sample, and the queue is skipped unless the value lies within 0..1 inclusive.
     */
    private val fpsThreshold: Float by lazy { Box.getFloat("large_ratio_to_tip", 0.6f) }
    /**
     * When false, showGameStatisticsData still posts stats to the view model but returns before
     * sampling or showing a notice.
     */
    private val isBadNetworkEnabled: Boolean by lazy { Box.getBoolean("bad_network_tip_enable", true) }
    /**
     * Throttles the bad-network notice through canShow and setLastShowTime.
     */
    private val badNetworkNotifier: BadNetworkTipLimiter by lazy { BadNetworkTipLimiter() }
    /**
     * Created on the first usable statistics sample and kept for the rest of the session.
     */
    private var badNetworkQueue: BadNetworkQueue? = null

    /**
     * Empty observers bound to the activity lifecycle, so both LiveData have an active observer
     * while the activity is started, even though nothing reacts to their values.
     */
    init {
        mainViewModel.gameStatus.observe(mainViewModel.activity, Observer { })
        mainViewModel.selectedBitrate.observe(mainViewModel.activity, Observer { })
    }

    /**
     * Returns true when the message is fully handled here and onGameData must stop; false sends it
     * on to the typed dispatch, which is also what happens for any f not listed.
     */
    internal fun interceptGameData(entity: GameDataEntity): Boolean {
        Logger.d("interceptGameData:$entity")
        // Branches on the outer f of the decoded message.
        when (entity.getF()) {
            INVOKE_TYPE, INVOKE_RETURN_TYPE, WEBVIEW_TYPE -> {
                // 交给sdk处理
                return false
            }
            // sdk 设置,获取数据
            "cloud_set_data" -> {
                // p is parsed as a map and each non-null value is stored as UTF-8 bytes under its
                // key's string form; if parsing yields null nothing is stored, and no reply is
                // sent to the game either way.
                GsonUtils.fromJson(
                    entity.getP(),
                    MutableMap::class.java
                )?.let {
                    it.forEach {
                        val key = it.key.toString()
                        it.value?.toString()?.let { value ->
                            CloudDataStore.save(
                                AppGlobal.getApplication(),
                                key,
                                value.toByteArray(Charsets.UTF_8)
                            )
                        }
                    }
                }
                return true
            }
            "cloud_get_data" -> {
                // The reply is sent from the load callback, carrying the request's index so the
                // game can pair it with its call; the loaded bytes are decoded as UTF-8 text.
                CloudDataStore.load(AppGlobal.getApplication(), entity.getP()) {
                    val androidDataEntity = AndroidDataEntity()
                    androidDataEntity.setF("on_get_invoke_response")
                    androidDataEntity.setP(
                        GsonUtils.toString(
                            mapOf(
                                "index" to entity.getI(),
                                "data" to String(it, 0, it.size, Charsets.UTF_8)
                            )
                        )
                    )
                    sendMsgToGame(GsonUtils.toString(androidDataEntity))
                }
                return true
            }
            "pet_test" -> {
                // Echoes p back unchanged as the data of a response with the same index.
                val androidDataEntity = AndroidDataEntity()
                androidDataEntity.setF("on_get_invoke_response")
                androidDataEntity.setP(
                    GsonUtils.toString(
                        mapOf(
                            "index" to entity.getI(),
                            "data" to entity.getP()
                        )
                    )
                )
                sendMsgToGame(GsonUtils.toString(androidDataEntity))
                return true
            }
            "cloud_transmit_data" -> {
                // Receives one chunk of an image: data, file name, part number and total count.
                val mapData = GsonUtils.fromJson(entity.getP(), MutableMap::class.java)

                // If any of the four keys is missing, the chunk is only logged and true is
                // returned, so nothing is saved and no acknowledgement goes back.
                if (!mapData.containsKey("data")
                    || !mapData.containsKey("name")
                    || !mapData.containsKey("part")
                    || !mapData.containsKey("total")
                ) {
                    Logger.e(
                        "cloud_transmit_data , and params is empty,${entity.getP()}"
                    )
                    return true
                }

                // Records chunk metadata, not the data itself, in the monitor.
                ObrevoMonitor.getInstance().step(
                    mutableMapOf(),
                    ObrevoStep.GAME_SEND_MSG_TO_APP,
                    "saveImageData:name:${mapData["name"]},part:${mapData["part"]},total:${mapData["total"]},index:${entity.getI()}"
                )

                // startTime is reset in onStart and endTime is set in onDownloadFinish; the two
                // measure download time and save time separately.
                var startTime = System.currentTimeMillis()
                var endTime = 0L
                ImageSaver.getInstance().saveImagePart(
                    this@WLSdkHolder.getActivity()
                        .applicationContext,
                    mapData["name"].toString(),
                    mapData["data"].toString(),
                    mapData["part"].toString().toDouble().toInt(),
                    mapData["total"].toString().toDouble().toInt(),
                    object : ImageSaver.Callback {
                        // Tracks the start of a download and restarts the download timer from this
                        // moment.
                        override fun onStart(fileName: String) {
                            Logger.d("ImageSave onStart $fileName")
                            ActionType.PICTURE_DOWNLOAD_START.track(
                                TrackPictureDownloadStart(fileName)
                            )
                            startTime = System.currentTimeMillis()
                        }

                        // Tracks the save result (status 1 for success, 2 for failure) with time
                        // measured from endTime; for example, download finished at 1000 ms and
                        // save finished at 1300 ms gives a cost of 300.
                        override fun onSaveFinish(success: Boolean, fileName: String, size: Long) {
                            Logger.d("ImageSave onFinish, result : $success")
                            val costTime: Long = System.currentTimeMillis() - endTime
                            ActionType.PICTURE_SAVE_END.track(
                                TrackPictureSaveEnd(
                                    if (success) {
                                        1
                                    } else {
                                        2
                                    },
                                    costTime,
                                    fileName,
                                    size
                                )
                            )
                            Logger.d("ImageSave cost : $costTime (ms)")
                            // Tracking has already happened; this remote flag only decides whether
                            // the user sees a tip.
                            if (!Box.getBoolean("save_image_loading", true)) {
                                return
                            }
                            // Shows a localized success or failure tip, falling back to built-in
                            // text when no translation is found, with a 7-second button and icon
                            // type 6.
                            mainViewModel.tipEvent.safeSetValue(
                                MainActivity.TipInfo(
                                    content = if (success) {
                                        LanguageManager.getInstance()
                                            .getHtmlText("title_save_image_success") ?: "照片已保存至本地相册"
                                    } else {
                                        LanguageManager.getInstance()
                                            .getHtmlText("title_save_image_failed") ?: "照片下载失败"
                                    },
                                    confirmText = "我知道了",
                                    confirmCallback = null,
                                    btnTime = 7L,
                                    highlight = false,
                                    secondText = null,
                                    iconType = 6
                                )
                            )
                        }

                        // Stamps endTime, which both closes the download measurement and starts
                        // the save measurement used by onSaveFinish.
                        override fun onDownloadFinish(success: Boolean, fileName: String, size: Long) {
                            endTime = System.currentTimeMillis()
                            ActionType.PICTURE_DOWNLOAD_END.track(
                                TrackPictureDownloadEnd(
                                    if (success) {
                                        1
                                    } else {
                                        2
                                    },
                                    endTime - startTime,
                                    fileName,
                                    size
                                )
                            )
                        }
                    }
                )
                // Acknowledges the chunk right after handing it to ImageSaver, without waiting for
                // its callbacks; the data is the part number as a string, so part 2.0 is answered
                // with "2".
                val androidDataEntity = AndroidDataEntity()
                androidDataEntity.setF("on_get_invoke_response")
                androidDataEntity.setP(
                    GsonUtils.toString(
                        mapOf(
                            "index" to entity.getI(),
                            "data" to
                                    mapData["part"].toString().toDouble().toInt().toString()
                        )
                    )
                )
                sendMsgToGame(GsonUtils.toString(androidDataEntity))
                return true
            }

            "cloud_get_clipboard_data" -> {
                // The data field holds a nested JSON string with ret 0, the requested key echoed
                // back, and the clipboard text, which is empty when there is no clip.
                val androidDataEntity = AndroidDataEntity()
                androidDataEntity.setF("on_get_invoke_response")
                androidDataEntity.setP(
                    GsonUtils.toString(
                        mapOf(
                            "index" to entity.getI(),
                            "data" to GsonUtils.toString(
                                mapOf(
                                    "ret" to 0,
                                    "key" to entity.getP(),
                                    "content" to clipboardText
                                )
                            )
                        )
                    )
                )
                val config = WLDefaultConfig
                // Only in debug mode with a positive configured delay is the reply held back on
                // the main handler for that delay; otherwise it is sent at once.
                if (isDebugMode(getActivity()) &&
                    config.getClipboardDelay() > 0L
                ) {
                    mainHandler()
                        .postDelayed(
                            {
                                sendMsgToGame(GsonUtils.toString(androidDataEntity))
                            },
                            config.getClipboardDelay()
                        )
                } else {
                    sendMsgToGame(GsonUtils.toString(androidDataEntity))
                }
                return true
            }
        }
        // Any other type returns false and is handled by onGameData.
        return false
    }

    /**
     * Handle of the running heartbeat subscription; null or disposed means no heartbeat is
     * running.
     */
    private var keepAliveDisposable: dc.c_2? = null
    /**
     * Set when a tick finds the activity in the background; the next foreground tick then restores
     * the countdown to 10.
     */
    private var keepAliveSkipped = false
    /**
     * Remaining heartbeats before the subscription disposes itself.
     */
    private var keepAliveCountdown = 10

    /**
     * cancel=true disposes any running heartbeat; cancel=false starts one unless one is already
     * active. WebView show and announcement show start it, while an emptied WebView stack, an
     * announcement close and exitGame2 cancel it.
     */
    fun setKeepAlive(cancel: Boolean = false) {
        if (cancel) {
            if (keepAliveDisposable?.isDisposed == false) {
                keepAliveDisposable?.dispose()
            }
            Logger.d("Cancel keepAlive.")
            return
        }

        // Prevents a second subscription, so showing another WebView while a heartbeat runs does
        // not reset its countdown.
        if (keepAliveDisposable?.isDisposed == false) {
            Logger.d("KeepAlive has started.")
            return
        }

        // 最多保持心跳10次，期间可以被打断
        keepAliveCountdown = 10
        // 以30秒作为一个心跳周期
        keepAliveDisposable =
            yb.z_2
                .e3(0L, 30L, TimeUnit.SECONDS, bd.b_2.e())
                .R1 { }
                .X1(
                    object : g_2<Long> {
                        // Runs once per heartbeat tick.
                        override fun accept(t: Long) {
                            // After the countdown reaches 0 the subscription disposes itself; for
                            // example, ten foreground ticks send ten keep-alives and the eleventh
                            // tick stops it.
                            if (keepAliveCountdown <= 0) {
                                Logger.d("Has arrived the max count of keepAlive")
                                if (keepAliveDisposable?.isDisposed == false) {
                                    keepAliveDisposable?.dispose()
                                }
                                return
                            }
                            Logger.d("keepAlive doOnNext")
                            // Keep-alives are sent only while the activity is in the foreground;
                            // background ticks send nothing and do not spend the countdown.
                            if (isActivityForeground(this@WLSdkHolder.getActivity()
                                )
                            ) {
                                // Example: three foreground ticks leave the countdown at 7, a
                                // background tick sets keepAliveSkipped, and the next foreground
                                // tick restores 10 before sending, so the limit counts only an
                                // unbroken run of foreground ticks.
                                if (keepAliveSkipped) {
                                    // reset counter
                                    keepAliveCountdown = 10
                                }
                                keepAliveSkipped = false
                                // keep alive
                                WLCGGameService.getInstance().keepAliveForGame()
                                keepAliveCountdown--
                            } else {
                                keepAliveSkipped = true
                            }
                        }
                    }
                )
                .C5()
    }

    /**
     * Asks the service to exit the game, the same call exitGameNow makes.
     */
    fun exitObrevoGame() {
        WLCGGameService.getInstance().exitGame()
    }

    /**
     * 判断参数值是否与方法的参数类型一一对应
     */
    fun matchesParams(
        method: Method,
        params: MutableList<Any?>
    ): Boolean {
        // A different argument count never matches.
        if (method.parameterTypes.size != params.size) return false
        return params.indices.all {
            val type = method.parameterTypes[it]
            // For a primitive parameter, the value's boxed class is mapped to its primitive type,
            // so an Integer matches int but a Double does not; for other parameters isInstance is
            // used, which is false for null.
            return@all if (type.isPrimitive) {
                params[it]!!.javaClass.kotlin.javaPrimitiveType ==
                    type
            } else {
                type.isInstance(params[it])
            }
        }
    }

    /**
     * Asks the service to reconnect to the server directly, outside ReconnectManager.
     */
    fun reconnectServer2() {
        Logger.d("reconnect server")
        WLCGGameService.getInstance().reconnectServer()
    }

    /**
     * Wraps the text as an on_get_edit_msg entity and sends it through the usual encrypted path.
     */
    fun sendEditMessage(info: String) {
        val androidDataEntity = AndroidDataEntity()
        androidDataEntity.setF("on_get_edit_msg")
        androidDataEntity.setP(info)
        sendMsgToGame(GsonUtils.toString(androidDataEntity))
    }

    /**
     * Passes both values to the service unchanged.
     */
    fun sendKeyBoardEvent(i: Int, j: Int) {
        WLCGGameService.getInstance().onKeyBoardEvent(i, j)
    }

    /**
     * isFullscreen comes from the load URL; a non-fullscreen WebView on top of the stack defers
     * the exit and error dialogs.
     */
    data class WebViewInfo(
        val name: String,
        val url: String,
        val isFullscreen: Boolean
    )

    /**
     * WebViews that have loaded but are not yet shown; on show, an entry moves from here onto the
     * stack.
     */
    private val webViewInfos = mutableListOf<WebViewInfo>()

    // 当前已展示的WebView栈
    private val webViewStack = Stack<WebViewInfo>()
    /**
     * 等待WebView关闭时，执行的任务。
     */
    private var pendingAction: () -> Unit = {}

    /**
     * 向游戏发送消息
     */
    fun sendMsgToGame(msg: String?) {
        // Null or empty messages are dropped before parsing.
        if (TextUtils.isEmpty(msg)) {
            return
        }
        // 特殊处理一些逻辑
        val entity = GsonUtils.fromJson(msg!!, GameDataEntity::class.java)

        // Some outgoing messages also update local state before they are encrypted and sent.
        when {
            // A close notification pops the stack only when the named WebView is on top; closing
            // any other name leaves the stack unchanged.
            entity.f == ON_WEBVIEW_PAGE_CLOSE_TYPE -> {
                // 关闭的WebView在栈顶时出栈
                var current: String = (JSONObject(entity.p).getString("name")) ?: ""
                // Example: stack [A, B] with close of B leaves [A]; close of A while B is on top
                // is only logged.
                if (webViewStack.isNotEmpty() && webViewStack.peek().name == current) {
                    webViewStack.pop()
                } else {
                    Logger.d("close WebView but not the top.")
                }
                // 栈空或栈顶为全屏WebView时，执行等待中的任务
                if (webViewStack.isEmpty() || (!webViewStack.isEmpty() && webViewStack.peek().isFullscreen)) {
                    // The deferred action runs once and is replaced by a no-op, so a deferred
                    // dialog appears only once; for example, a non-fullscreen A alone on the stack
                    // defers showErrorDialog, and closing A empties the stack and shows the
                    // dialog.
                    pendingAction.invoke()
                    pendingAction = {}
                }
                // The heartbeat stops only when no WebView remains shown.
                if (webViewStack.isEmpty()) {
                    setKeepAlive(true)
                }
            }

            // Detects completion of the payment whose request index was stored by the login_pay
            // branch of onGameData.
            entity.getF() == "on_get_invoke_response" -> {
                GsonUtils.toMap(entity.p)?.let { data ->
                    val index: Int = data["index"]?.toString()?.toDouble()?.toInt() ?: -999999
                    val res: String = data["data"]?.toString() ?: ""
                    // pendingIndex is cleared before the result is checked, so the same payment is
                    // reported once; for example, pendingIndex 12 and index 12.0 in the response
                    // parse to 12, and data {"ret":0} triggers onPaySuccess.
                    if (index == pendingIndex && !TextUtils.isEmpty(res)) {
                        pendingIndex = -999999
                        GsonUtils.toMap(res)?.let {
                            val retCode: Int = it["ret"]?.toString()?.toDouble()?.toInt() ?: -1
                            if (retCode == 0) {
                                mainViewModel.onPaySuccess()
                            }
                        }
                    }
                }
            }
        }

        // Logging and the monitor step below receive the plaintext message.
        Logger.d("sendMsgToGame: $msg")
        // 加密
        val encode: String = AESUtils.defaultEncrypt(msg)
        // The encrypted string is sent as UTF-8 bytes together with their length.
        val bytes = encode.toByteArray(Charsets.UTF_8)

        ObrevoMonitor.getInstance().step(
            mutableMapOf(),
            ObrevoStep.SEND_MSG_TO_GAME,
            msg
        )

        // Every message that passes the empty check ends here, including the ones inspected above.
        WLCGGameService.getInstance().sendDataToGame(bytes, bytes.size)
    }

    /**
     * Index of the login_pay request awaiting its response; -999999 is the value used when none is
     * stored.
     */
    var pendingIndex: Int = -999999

    /**
     * why is recorded as the exit reason and code as the exit code before the activity finishes;
     * why defaults to 4.
     */
    fun showExitDialog(
        code: Int,
        why: Int = 4
    ) {
        // If a non-fullscreen WebView is on top, the call is stored to repeat after it closes;
        // each deferral overwrites the previous one, so only the latest survives.
        if (webViewStack.isNotEmpty() && !webViewStack.peek().isFullscreen) {
            // 栈顶的WebView不是全屏时，等WebView关闭后再弹窗
            pendingAction = { this@WLSdkHolder.showExitDialog(code, why) }
            return
        }
        // Confirming records the reason and code, dismisses the dialog and finishes the activity;
        // returning true reports the click as handled.
        var dialog =
            ErrorDialogFactory.createExitDialog(
                mainViewModel.activity,
                code
            ) {
                (mainViewModel.activity as MainActivity).setExitReason(why)
                (mainViewModel.activity as MainActivity).setExitCode(code)
                it.dismiss()
                this@WLSdkHolder.getActivity()
                    .finish()
                true
            }
        // Closing the dialog takes the same exit path as confirming.
        dialog.setOnCloseListener {
            (mainViewModel.activity as MainActivity).setExitReason(why)
            (mainViewModel.activity as MainActivity).setExitCode(code)
            dialog.dismiss()
            this@WLSdkHolder.getActivity().finish()
        }
        dialog.show()
        // Clears the error state once the dialog is showing.
        mainViewModel.errorState.postValue(null)
    }

    /**
     * Fetches the bitrate config for this device key, saves it, then starts the game; on a request
     * error it saves null and starts anyway, so the game starts on both outcomes.
     */
    fun startGameWithBitrate(
        surfaceView: FrameLayout,
        gameData: String
    ) {
        if (this@WLSdkHolder.getActivity() != null) {
            val disposable = applySchedulers(
                RetrofitClient.getOrCreate(PlayCenterApi::class.java)
                    .getBitrateConfig(getBitrateKey(getActivity()).toString())
            ).E5(
                object : g_2<BaseEntity<BitrateConfig>> {
                    override fun accept(entity: BaseEntity<BitrateConfig>) {
                        WLDefaultConfig.saveBitrateConfig(entity.getData())
                        startGame2(surfaceView, gameData)
                    }
                },
                ErrorConsumer(
                    onError = { _, _ ->
                        ObrevoMonitor.getInstance().step(
                            mutableMapOf(),
                            ObrevoStep.START_GAME,
                            "error becauseof bitrate null"
                        )
                        WLDefaultConfig.saveBitrateConfig(null)
                        startGame2(surfaceView, gameData)
                    }
                )
            )
            // Ties the request to the activity lifecycle through bindLifecycle.
            bindLifecycle(disposable, mainViewModel.activity)
        }
    }

    /**
     * Verification and low-delay audio are switched on before startGame; this holder is passed as
     * the listener, so every service callback below arrives here.
     */
    fun startGame2(
        rootContainer: FrameLayout,
        msg: String
    ) {
        // 开启校验
        WLCGGameService.getInstance().openVerificationForLastGameData(true)

        WLCGGameService.getInstance().enableLowDelayAudio(true)

        val config = WLDefaultConfig
        Logger.d("startGame: ${config.getStartGameKey()}")

        WLCGGameService.getInstance().startGame(
            this@WLSdkHolder.getActivity(),
            rootContainer,
            config.getStartGameKey(),
            msg,
            this
        )
    }

    /**
     * 读取码率选项和用户偏好的帧率判断
     */
    fun isHighFps(): Boolean {
        val config = WLDefaultConfig
        if (config.getBitrateList().isNotEmpty()) {
            val bean = g0_2.g3(config.getBitrateList())
            if (bean == null || !bean.getSelected()) {
                return true
            }
        }
        val fps = PreferenceUtils.getInt(this@WLSdkHolder.getActivity(), "mihoyo_app_last_select_fps")
            .takeIf { it != -1 } ?: 60
        return fps != 30
    }

    /**
     * Same deferral and exit flow as showExitDialog, plus confirmCallback, which runs only when
     * the dialog is closed, not when it is confirmed.
     */
    fun showErrorDialog(
        code: Int,
        why: Int = 4,
        confirmCallback: () -> Unit = {}
    ) {
        if (webViewStack.isNotEmpty() && !webViewStack.peek().isFullscreen) {
            // 栈顶的WebView不是全屏时，等WebView关闭后再弹窗
            pendingAction = { this@WLSdkHolder.showErrorDialog(code, why, confirmCallback) }
            return
        }
        // The factory may return null; then nothing is shown, but the error state is still
        // cleared.
        var dialog =
            ErrorDialogFactory.createErrorDialog(
                mainViewModel.activity,
                code,
                onConfirm = {
                    (mainViewModel.activity as MainActivity).setExitReason(why)
                    (mainViewModel.activity as MainActivity).setExitCode(code)
                    it.dismiss()
                    this@WLSdkHolder.getActivity()
                        .finish()
                    true
                }
            )
        dialog?.setOnCloseListener {
            confirmCallback.invoke()
            (mainViewModel.activity as MainActivity).setExitReason(why)
            (mainViewModel.activity as MainActivity).setExitCode(code)
            dialog.dismiss()
            this@WLSdkHolder.getActivity().finish()
        }
        dialog?.show()
        mainViewModel.errorState.postValue(null)
    }

    override fun onGameData(bArr: ByteArray?) {
        // Messages that arrive while the activity is finishing are recorded in the monitor and
        // dropped.
        if (getActivity().isFinishing) {
            ObrevoMonitor.getInstance().step(
                hashMapOf(),
                ObrevoStep.GAME_SEND_MSG_TO_APP,
                "game data is null or activity is finish"
            )
            return
        }
        if (bArr == null) {
            ObrevoMonitor.getInstance().step(
                hashMapOf(),
                ObrevoStep.GAME_SEND_MSG_TO_APP,
                "game data is null or activity is finish"
            )
            return
        }
        // Bytes are read as UTF-8 text, decrypted, then parsed into a GameDataEntity; a null parse
        // result skips all handling.
        val msg = String(bArr, 0, bArr.size, Charsets.UTF_8)

        val decodedMsg: String = AESUtils.defaultDecrypt(msg)
        Logger.d("onGameData:$decodedMsg")
        val gameDataEntity =
            GsonUtils.fromJson(decodedMsg, GameDataEntity::class.java)

        gameDataEntity?.run {
            // 数据数量较大，不埋点
            if (getF() !in dataTypeWhitelist) {
                // Bulky data types are kept out of the monitor.
                ObrevoMonitor.getInstance().step(
                    mutableMapOf(),
                    ObrevoStep.GAME_SEND_MSG_TO_APP,
                    decodedMsg
                )
            }
            // 优先处理特殊类型
            if (interceptGameData(gameDataEntity)) {
                return
            }
            // The outer p holds an inner entity with its own f (the call name) and p (its
            // arguments).
            val pEntity = GsonUtils.fromJson(p, GameDataEntity.SdkPEntity::class.java)
            // Branch order matters: webview and invoke are matched on the outer f, the two
            // info_get checks on the inner f of any other outer type, and everything left is
            // treated as invoke_return.
            when {
                // Calls a static method of the webview class chosen by reflection from the inner
                // f, with the arguments taken from the inner p.
                TextUtils.equals(WEBVIEW_TYPE, getF()) -> {
                    // The arguments arrive as a JSON object whose values become the call's
                    // arguments in iteration order.
                    val map = GsonUtils.fromJson(pEntity.p, MutableMap::class.java)
                    // 需要判断方法是否存在
                    val jsParams = mutableListOf<Class<*>>()
                    val invokeParams = mutableListOf<Any?>()
                    // init gets the activity as its first argument, ahead of any JSON values.
                    if (pEntity.getF() == "init") {
                        jsParams.add(Activity::class.java)
                        invokeParams.add(mainViewModel.activity)
                    }

                    if (pEntity.getF() == LOAD_TYPE) {
                        // 记录WebView的信息，以及是否全屏
                        val tmpJson = JSONObject(pEntity.getP())
                        // Records name and URL; the WebView counts as fullscreen when the mode or
                        // win_mode query parameter equals fullscreen, so "?win_mode=fullscreen"
                        // gives true and an unparsable URL gives false.
                        val url = tmpJson.getString("url")
                        val name = tmpJson.getString("name")
                        val isFullscreen = try {
                            val parsedUri = Uri.parse(url)
                            val mode = parsedUri.getQueryParameter("mode") ?: ""
                            val winMode = parsedUri.getQueryParameter("win_mode") ?: ""
                            mode == "fullscreen" || winMode == "fullscreen"
                        } catch (ex: Exception) {
                            false
                        }
                        // Entries are appended without a duplicate check; show takes the first one
                        // with a matching name.
                        webViewInfos.add(WebViewInfo(name, url, isFullscreen))
                    }

                    if (pEntity.f == SHOW_TYPE) {
                        // 页面已经展示
                        // 1. 开启心跳
                        Logger.d("call webview show , should keepAlive for game")
                        // A shown WebView starts the heartbeat; an emptied stack stops it in
                        // sendMsgToGame.
                        setKeepAlive(false)

                        // 2. 记录当前打开的WebView的层级
                        val current: String = (JSONObject(pEntity.getP()).getString("name")) ?: ""
                        // Moves the loaded info onto the visible stack; a show for a name never
                        // loaded only logs.
                        val info = webViewInfos.find { it.name == current }
                        if (info != null) {
                            webViewInfos.remove(info)
                            webViewStack.push(info) ?: run {
                                Logger.d("Show un-loaded WebView. Shouldn't happen")
                            }
                        } else {
                            Logger.d("Show un-loaded WebView. Shouldn't happen")
                        }
                    }

                    // Null values are skipped; Doubles are truncated to Int so JSON numbers can
                    // match int parameters, for example 2.0 and 2.7 both become 2; each value's
                    // primitive class is used as its type when one exists, so Integer is recorded
                    // as int.
                    map?.forEach { (_, u) ->
                        val raw = u ?: return@forEach
                        val value: Any = if (raw is Double) {
                            raw.toInt()
                        } else {
                            raw
                        }
                        jsParams.add(
                            value.javaClass.kotlin.javaPrimitiveType ?: value.javaClass
                        )
                        invokeParams.add(value)
                    }
                    // The game's pre_load name is renamed to preload before the method name is
                    // derived.
                    if (pEntity.f == "pre_load") { // f : pre_load -> preload
                        pEntity.f = "preload"
                    }

                    // 先按完整名字查找
                    var method: Method? = null
                    // First tries an exact declared method by camel-cased name and the collected
                    // types; if that throws, scans all declared methods for the same name whose
                    // parameters accept the values through matchesParams.
                    try {
                        method =
                            MiHoYoWebview::class.java.getDeclaredMethod(
                                toCamelCase(
                                    pEntity
                                        .getF()
                                ),
                                *jsParams.toTypedArray()
                            )
                    } catch (ex: Exception) {
                        // 按名字和参数匹配
                        method =
                            MiHoYoWebview::class.java.declaredMethods.find {
                                return@find it.name == toCamelCase(pEntity.getF()) &&
                                    matchesParams(it, invokeParams)
                            }
                    }

                    if (method != null) {
                        // Invoked with a null receiver, so only static methods can be called this
                        // way.
                        val arr = method.invoke(
                            null,
                            *invokeParams.toTypedArray()
                        )
                        // A non-null result is returned to the game with the request index; a null
                        // result sends no reply.
                        if (arr != null) {
                            // 传参回调给游戏
                            val androidDataEntity = AndroidDataEntity()
                            androidDataEntity.setF("on_get_invoke_response")
                            androidDataEntity.setP(
                                GsonUtils.toString(
                                    mapOf(
                                        "index" to gameDataEntity.getI(),
                                        "data" to arr
                                    )
                                )
                            )
                            sendMsgToGame(GsonUtils.toString(androidDataEntity))
                        }
                        return
                    } else {
                        // 调用方法匹配不上
                        Logger.d("Cannot find the method ${toCamelCase(pEntity.getF())}")

                        // An unknown method throws in debug mode and is reported to the monitor
                        // otherwise; neither path sends a reply.
                        if (isDebugMode(mainViewModel.activity)) {
                            throw RuntimeException(
                                "Cannot find the method ${toCamelCase(
                                    pEntity.getF()
                                )}"
                            )
                        }
                        ObrevoMonitor.getInstance().report(
                            mutableMapOf(
                                "module" to "WebViewSdkInvokeError",
                                "methodName" to pEntity.getF()
                            )
                        )
                        return
                    }
                }

                TextUtils.equals(INVOKE_TYPE, getF()) -> {
                    // invoke 类型
                    if (TextUtils.equals(INIT_TYPE, pEntity.getF())) {
                        // Renamed before being forwarded below; the box config is sent ahead of
                        // it.
                        pEntity.f = "login_init"
                        val androidDataEntity = AndroidDataEntity()
                        androidDataEntity.setF("on_set_box_config")
                        val jsonObject = JSONObject()

                        val box = Box

                        // 加入配置信息
                        jsonObject.put(
                            "save_image_loading",
                            box.getBoolean(
                                "save_image_loading",
                                true
                            )
                        )
                        // The save timeout is clamped: any value outside 1..99, such as 0 or 120,
                        // is sent as 10, while 30 is sent unchanged.
                        jsonObject.put(
                            "save_image_time_out",
                            box.getInt("save_image_loading_timeout", 10).let {
                                if (it !in 1..99) {
                                    10
                                } else {
                                    it
                                }
                            }
                        )
                        // The clipboard timeout is sent as configured, without clamping.
                        jsonObject.put(
                            "get_clipboard_data_timeout",
                            box.getInt("get_clipboard_data_timeout", 3)
                        )

                        androidDataEntity.setP(jsonObject.toString())
                        sendMsgToGame(GsonUtils.toString(androidDataEntity))
                    }

                    // Stores role_id as the user id and refreshes tracking; an empty id is ignored
                    // and bad JSON is only logged, and the call is still forwarded in every case.
                    if (pEntity.f == "login_enter_game" || pEntity.f == "login_will_enter_game") {
                        EventReporter.logEvent("event_3")

                        try {
                            val parseJson = JSONObject(pEntity.p)
                            val currentUid: String = parseJson.optString("role_id")
                            Logger.d("uid:$currentUid")

                            if (!TextUtils.isEmpty(currentUid)) {
                                UserIdHolder.setUid(currentUid)

                                TrackHelper.refreshUid()
                            }
                        } catch (e: JSONException) {
                            Logger.e("enter game parse json error", e)
                        }
                    } else if (pEntity.f == "login_logout" ||
                        pEntity.f == "login_logout_without_confirm" ||
                        pEntity.f == "login_switch_role"
                    ) {
                        // 只用提示就行了 「登录失效，请重新启动游戏」
                        showToast("登录失效，请重新启动游戏")
                        // Logout or role switch is not forwarded: the user is told to restart,
                        // exit reason 6 is recorded and the activity finishes.
                        val activity = this@WLSdkHolder.getActivity()
                        (activity as? MainActivity)?.setExitReason(6)
                        this@WLSdkHolder.getActivity().finish()
                        return
                    } else if (pEntity.f == "login_open_user_center") {
                        val dialog = TipDialog(mainViewModel.activity)
                        dialog.setTitleText(
                            mainViewModel
                                .activity
                                .getString(R.string.comm_dialog_title_tip)
                        )
                        dialog.setMessage(
                            mainViewModel
                                .activity
                                .getString(R.string.sdk_user_center_content)
                        )
                        dialog.setConfirmText(
                            mainViewModel.activity.getString(R.string.zennorio_common_i_known)
                        )
                        dialog.setShowCancel(false)
                        dialog.setOnCloseListener { dialog.dismiss() }
                        dialog.show()
                        return
                    } else if (pEntity.f == "cloud_set_sensor_level") {
                        val key = pEntity.getP()
                        Logger.d("receive sensor command from game , key : $key")
                        WLDefaultConfig.getSensorLevels()?.let {
                            val pair = it.getLevels()[key]
                            if (pair != null) {
                                WLCGGameService.getInstance().setCustomSensorParameter(
                                    pair.getX(),
                                    pair.getY()
                                )
                                Logger.d("set sensor parameter to obrevo : (${pair.getX()} , ${pair.getY()})")
                            } else {
                                it.getLevels()[it.getDefaultLevel()]?.let { def ->
                                    WLCGGameService.getInstance().setCustomSensorParameter(
                                        def.getX(),
                                        def.getY()
                                    )
                                    Logger.d("set sensor parameter to obrevo (use default) : (${def.getX()} , ${def.getY()})")
                                }
                            }
                        }
                        return
                    } else if (pEntity.f == "login_get_product_list" &&
                        CloudConfig.getBoolean(
                            mainViewModel.activity,
                            "cg.key_ingame_get_product_list"
                        )
                    ) {
                        // 获取支付产品列表，拦截
                        val androidDataEntity = AndroidDataEntity()
                        // With the remote flag on, the product list request is refused with ret -1
                        // and not forwarded; with the flag off it falls through to
                        // TorviNorManager.
                        androidDataEntity.setF("on_get_invoke_response")
                        androidDataEntity.setP(
                            GsonUtils.toString(
                                mapOf(
                                    "index" to gameDataEntity.getI(),
                                    "data" to GsonUtils.toString(
                                        mapOf(
                                            "ret" to -1,
                                            "msg" to
                                                "product list has been blocked by cloudys"
                                        )
                                    )
                                )
                            )
                        )
                        sendMsgToGame(GsonUtils.toString(androidDataEntity))
                        return
                    } else if (pEntity.f == "launch_show_user_agreement_with_parameters") {
                        val androidDataEntity = AndroidDataEntity()
                        androidDataEntity.setF("on_get_invoke_response")
                        androidDataEntity.setP(
                            GsonUtils.toString(
                                mapOf(
                                    "index" to gameDataEntity.getI(),
                                    "data" to GsonUtils.toString(
                                        mapOf(
                                            "ret" to 1,
                                            "msg" to "agree user agreement | not updated"
                                        )
                                    )
                                )
                            )
                        )
                        sendMsgToGame(GsonUtils.toString(androidDataEntity))
                        return
                    } else if (pEntity.f == "login_pay") {
                        // 支付操作，将index存下来，以便之后回调
                        if (CloudConfig.getBoolean(
                                mainViewModel.activity,
                                "cg.key_ingame_payment"
                            )
                        ) {
                            // 支付置灰
                            showToast("暂不支持支付")
                            // With the remote payment flag on, the payment is refused locally with
                            // ret -108 and a toast, and not forwarded.
                            val androidDataEntity = AndroidDataEntity()
                            androidDataEntity.setF("on_get_invoke_response")
                            androidDataEntity.setP(
                                GsonUtils.toString(
                                    mapOf(
                                        "index" to gameDataEntity.getI(),
                                        "data" to GsonUtils.toString(
                                            mapOf(
                                                "ret" to -108,
                                                "msg" to
                                                    "Cancel, ingame payment is blocked by cloudys"
                                            )
                                        )
                                    )
                                )
                            )
                            sendMsgToGame(GsonUtils.toString(androidDataEntity))
                            return
                        }
                        // Otherwise the request index is stored so that the response passing
                        // through sendMsgToGame can be matched, and the call is forwarded.
                        pendingIndex = gameDataEntity.getI()
                    } else if (pEntity.f == "all_set_language") {
                        Logger.d(
                            "sdkEntity.f == all_set_language, call ${
                                "WLDefaultConfig.saveGameLanguageCode(" +
                                    pEntity
                                        .p + ")"
                            }"
                        )
                        // The language code is saved before the call is forwarded like any other
                        // invoke.
                        WLDefaultConfig.saveGameLanguageCode(pEntity.p)
                    }

                    // 交给ComboSDK处理，回调固定为 "on_get_invoke_response"
                    TorviNorManager.getInstance().invoke(
                        pEntity.f,
                        pEntity.p,
                        gameDataEntity.getI()
                    )
                }

                // Matches the inner f under any outer type other than webview or invoke, and
                // answers with the CPS value for this activity.
                pEntity.getF() == "info_get_cps" -> {
                    val androidDataEntity = AndroidDataEntity()
                    androidDataEntity.setF("on_get_invoke_response")
                    androidDataEntity.setP(
                        GsonUtils.toString(
                            mapOf(
                                "index" to gameDataEntity.getI(),
                                "data" to CpsHelper.getCps(
                                    getActivity()
                                )
                            )
                        )
                    )
                    sendMsgToGame(GsonUtils.toString(androidDataEntity))
                }

                // Always answered with an empty data string.
                pEntity.getF() == "info_get_uapc" -> {
                    val androidDataEntity = AndroidDataEntity()
                    androidDataEntity.setF("on_get_invoke_response")
                    androidDataEntity.setP(
                        GsonUtils.toString(
                            mapOf(
                                "index" to gameDataEntity.getI(),
                                "data" to ""
                            )
                        )
                    )
                    sendMsgToGame(GsonUtils.toString(androidDataEntity))
                }

                else -> {
                    // invoke_return
                    val obj =
                        TorviNorManager.getInstance().invokeReturn(
                            pEntity
                                .f,
                            pEntity
                                .p
                        )
                        ?: ""
                    // Answers with TorviNorManager's invokeReturn result, or an empty string when
                    // that is null.
                    val androidDataEntity = AndroidDataEntity()
                    androidDataEntity.setF("on_get_invoke_response")
                    androidDataEntity.setP(
                        GsonUtils.toString(
                            mapOf(
                                "index" to gameDataEntity.getI(),
                                "data" to obj
                            )
                        )
                    )
                    sendMsgToGame(GsonUtils.toString(androidDataEntity))
                }
            }
        }
    }

    /**
     * These listener callbacks are accepted and do nothing.
     */
    override fun OnGamePadVibration(p0: Int, p1: Int, p2: Int) {
    }

    override fun extraMessage(p0: String?) {
    }

    override fun onCursorData(p0: Int, p1: String?, p2: Int) {
    }

    override fun onCursorPos(p0: Int, p1: Int) {
    }

    override fun onServerMessage(p0: Array<String?>?) {
    }

    override fun showConfigView() {
    }

    override fun videoCodecError(p0: String?) {
    }

    /**
     * Asks the service to exit; exitGame2 calls it after its tracking and cleanup steps.
     */
    fun exitGameNow() {
        WLCGGameService.getInstance().exitGame()
    }

    /**
     * Records the error in the monitor, resets started and no-action state, then shows an account
     * dialog, starts reconnection, or shows an error or exit dialog depending on the code and on
     * whether the picture has ever started.
     */
    override fun startGameError(
        code: Int,
        alicode: String?,
        msg: String?
    ) {
        Logger.d("startGameError:code:$code, msg:$msg,p2:$alicode")

        ObrevoMonitor.getInstance().step(
            mutableMapOf(),
            ObrevoStep.OBREVO_GAME_ERROR,
            "obrevo_code:$code,obrevo_msg:$msg,alicode:$alicode,isStartGameScreenSuccess:$gameScreenStarted"
        )

        val activity = this@WLSdkHolder.getActivity()
        if (activity != null) {
            // Marks the game stopped, clears no-action tipping and hides the countdown tip with
            // the pair (false, 0).
            mainViewModel.gameStarted.value = false
            isNoActionTipping = false
            mainViewModel
                .noOperationEvent.safeSetValue(
                    Pair(
                        false,
                        0
                    )
                )

            // Debug builds also show the raw code and message.
            if (isDebugMode(mainViewModel.activity
                )
            ) {
                DebugDialog.show(
                    mainViewModel.activity,
                    "code:$code, msg:$msg"
                )
            }
            // Codes 1001, 1030 and 1010 always get detailed handling; after the picture has
            // started, every code does. 1030 and 1010 have no case of their own, so they reach the
            // generic error dialog with reason 4.
            if (code == 1001 || code == 1030 || code == 1010 || gameScreenStarted) {
                when (code) {
                    // msg must be JSON; its type decides the exit: type 1 records reason 2 and
                    // tracks the timeout choice, type 2 records reason 4 and the code; for any
                    // other type, confirming leaves the activity running.
                    1001 -> {
                        try {
                            val json = JSONObject(msg)
                            val type: Int = json.optInt("type")

                            // 错误码1001解析msg json对象
                            val dialog = ErrorDialogFactory.createAccountDialog(
                                mainViewModel.activity,
                                code,
                                msg,
                                mainViewModel.dialogTitle
                            ) {
                                // The factory callback handles the confirm button; returning true
                                // reports the click as handled.
                                if (type == 1) {
                                    (mainViewModel.activity as MainActivity).setExitReason(2)
                                    ActionType.TIME_OUT_CHOICE.track(
                                        TrackOpWithProvider(2)
                                    )
                                    it.dismiss()
                                    this@WLSdkHolder.getActivity()
                                        .finish()
                                } else if (type == 2) {
                                    (mainViewModel.activity as MainActivity).setExitReason(4)
                                    (mainViewModel.activity as MainActivity).setExitCode(code)
                                    it.dismiss()
                                    this@WLSdkHolder.getActivity()
                                        .finish()
                                }
                                true
                            }
                            // Type 1 finishes with reason 2 on both cancel and close, type 2
                            // finishes with reason 4 and the code on close, and other types get no
                            // exit listener.
                            dialog?.run {
                                setShowClose(true)
                                when (type) {
                                    1 -> {
                                        setOnCancelListener {
                                            (mainViewModel.activity as MainActivity).setExitReason(2)
                                            dismiss()
                                            this@WLSdkHolder.getActivity().finish()
                                        }
                                        setOnCloseListener {
                                            (mainViewModel.activity as MainActivity).setExitReason(2)
                                            dismiss()
                                            this@WLSdkHolder.getActivity().finish()
                                        }
                                    }
                                    2 -> {
                                        setOnCloseListener {
                                            (mainViewModel.activity as MainActivity).setExitReason(4)
                                            (mainViewModel.activity as MainActivity).setExitCode(code)
                                            dismiss()
                                            this@WLSdkHolder.getActivity().finish()
                                        }
                                    }
                                }
                                show()
                            }
                            // After the dialog is shown, the error state is cleared and the
                            // account module is told to exit the game.
                            mainViewModel.errorState.postValue(null)
                            val module: IAccountModule? = MHYCombo.accountModule()
                            module?.exitGame { }
                        } catch (e: Exception) {
                            // When msg is not valid JSON, only debug builds show a hint and no
                            // dialog appears.
                            if (isDebugMode(
                                    mainViewModel.activity
                                )
                            ) {
                                DebugDialog.show(
                                    mainViewModel.activity,
                                    "1001，请检查msg是否包含了title，type，msg"
                                )
                            }
                        }
                    }
                    // These codes start reconnection through ReconnectManager on the UI thread; no
                    // dialog is shown here.
                    6041, 6043, 6106 -> {
                        mainViewModel.activity.runOnUiThread {
                            reconnectManager.startReconnect(code)
                        }
                    }
                    // These codes go to ReconnectManager's connection-failure handling on the UI
                    // thread.
                    1050, 6075 -> {
                        mainViewModel.activity.runOnUiThread {
                            reconnectManager.handleConnectFailed(code)
                        }
                    }
                    else -> {
                        var runnable: () -> Unit = {}
                        // Code 1020 ends the no-action stretch: elapsed seconds since
                        // noActionStartTime are tracked now (400 when it began 400 s ago), and a
                        // second event is tracked only when the error dialog is closed.
                        if (code == 1020) {
                            isNoActionTipping = false
                            val playerNoActionEnd = TrackPlayerNoActionEnd(
                                dispatchTransNo ?: "",
                                TimeUnit.MILLISECONDS.toSeconds(
                                    System.currentTimeMillis() - noActionStartTime
                                ),
                                300,
                                1
                            )
                            ActionType.PLAYER_NO_ACTION_END.track(
                                playerNoActionEnd
                            )
                            runnable = {
                                ActionType.PLAYER_NO_ACTION_OUT_KNOCK_WINDOW.track(
                                    TrackPlayerNoActionOutKnockWindow(
                                        getDispatchTransNo() ?: "",
                                        TimeUnit.MILLISECONDS.toSeconds(
                                            System.currentTimeMillis() - noActionStartTime
                                        ),
                                        300
                                    )
                                )
                            }
                        }
                        // Exit reason is 8 for code 1020, 9 for code 6120 and 4 otherwise;
                        // runnable runs on the dialog's close path.
                        showErrorDialog(
                            code,
                            if (code == 1020) {
                                8
                            } else {
                                if (code == 6120) {
                                    9
                                } else {
                                    4
                                }
                            },
                            runnable
                        )
                        // The account module is told to exit alongside the dialog.
                        val module: IAccountModule? = MHYCombo.accountModule()
                        module?.exitGame { }
                    }
                }
            } else {
                // Before the picture has ever started, other codes show the exit dialog with
                // reason 9 for 6120 and 3 otherwise.
                showExitDialog(
                    code,
                    if (code == 6120) {
                        9
                    } else {
                        3
                    }
                )
                mainViewModel.errorState.postValue(null)
            }
        }
    }

    /**
     * A positive reason also raises an alert; the exit is tracked, the heartbeat is cancelled
     * before the service and account module are told to exit, and session fields, the user id
     * ("0") and the video codec (back to H265) are reset for the next session.
     */
    fun exitGame2(code: Int, reason: Int = 0) {
        Logger.d("exitGame")
        if (reason > 0) {
            ObrevoMonitor.getInstance().alert(AlertSerial.GAME_EXCEPTION_ERROR, "游戏异常退出($reason)", reason)
        }
        // 退出游戏
        val trackExit = TrackExit(
            code,
            reason,
            this@WLSdkHolder.dispatchTransNo ?: ""
        )
        ActionType.QUIT_GAME.track(
            trackExit
        )

        setKeepAlive(true)

        ObrevoMonitor.getInstance().step(
            mutableMapOf(),
            ObrevoStep.EXIT_GAME
        )

        exitGameNow()

        val module: IAccountModule? = MHYCombo.accountModule()
        module?.exitGame { }

        SessionStats.extraInfo = ""
        SessionStats.vendors = ""
        SessionStats.extraTag = ""

        // 重置用户id
        UserIdHolder.setUid("0")
        TrackHelper.refreshUid()

        // 恢复默认编码格式
        WLDefaultConfig.saveVideoCodec("H265")
    }

    /**
     * The view model's activity; every dialog, finish and context lookup here goes through it.
     */
    private fun getActivity(): Activity {
        return mainViewModel.activity
    }

    /**
     * Turns each statistics JSON sample into delay and loss levels from 0 to 3, posts them to the
     * view model, and feeds a good or bad point into the bad-network queue.
     */
    override fun showGameStatisticsData(p0: String?) {
        Logger.d(
            "showGameStatisticsData:$p0 , " +
                "" +
                "UDPConnected : ${
                    WLCGGameService
                        .getInstance().isUDPConnected
                }"
        )
        val tmpGameStatisticData =
            GsonUtils.fromJson(p0, WLStatisticData::class.java)

        // A sample that cannot be parsed is ignored.
        if (tmpGameStatisticData == null || TextUtils.isEmpty(
                "" +
                    tmpGameStatisticData.getBandWidth().toString()
            )
        ) {
            return
        }

        // Bandwidth is divided by 1024 twice, so 2097152 becomes 2.0.
        val megaBandWidth = tmpGameStatisticData.getBandWidth().toString().toFloat().div(1024).div(1024)

        // The UDP delay is used while UDP is connected; otherwise the general delay is used.
        val delay =
            if (WLCGGameService
                    .getInstance().isUDPConnected
            ) {
                tmpGameStatisticData.getNetWorkDelayUDP()
            } else {
                tmpGameStatisticData.getNetWorkDelay()
            }

        val config = WLDefaultConfig

        val net_level_delay_config = config.getNetStateConfig()

        // 获取延迟的等级
        val delay_level = when {
            // A delay of 0 counts as the worst level, 3.
            delay == 0L -> {
                3
            }

            // With thresholds [a, b, c] the level is 0, 1 or 2 for the first threshold the delay
            // is below, else 3; for example, [50, 100, 200] with delay 120 gives level 2.
            delay < net_level_delay_config.getDelay()[0].toLong() -> {
                0
            }

            delay < net_level_delay_config.getDelay()[1].toLong() -> {
                1
            }

            delay < net_level_delay_config.getDelay()[2].toLong() -> {
                2
            }

            else -> {
                3
            }
        }

        val packet_loss = tmpGameStatisticData.getPacketLossRate()

        // 获取丢包的等级
        val packet_loss_level = when {
            // Same banding for packet loss; for example, thresholds [0.01, 0.05, 0.1] with loss
            // 0.07 give level 2.
            packet_loss < net_level_delay_config.getLoss()[0].toDouble() -> {
                0
            }

            packet_loss < net_level_delay_config.getLoss()[1].toDouble() -> {
                1
            }

            packet_loss < net_level_delay_config.getLoss()[2].toDouble() -> {
                2
            }

            else -> {
                3
            }
        }
        // The frame-rate verdict comes from the config and counts as bad on its own, whatever the
        // network levels are.
        val isBadFps =
            config.isBadFps(
                getActivity(),
                tmpGameStatisticData.getDecodeFps()
            )

        Logger.d("The config we use : ${config.getNetStateConfig()}")

        // The logged result is the larger level plus one (1 to 4), while netLevel below stores it
        // without the offset (0 to 3).
        Logger.d(
            "calculate net_state_level, " +
                "delay : ${
                    tmpGameStatisticData
                        .getNetWorkDelay()
                }, loss : ${
                    tmpGameStatisticData
                        .getPacketLossRate()
                }" +
                ", result -> " +
                "${
                    max(
                        delay_level,
                        packet_loss_level
                    ) + 1
                }"
        )

        // A fresh NetStats is posted for each sample, but only when the holder and its stats
        // LiveData exist.
        mainViewModel.netStatsHolder?.statsData?.let { model ->
            NetStats().let {
                it.delay = delay
                it.bandwidth = megaBandWidth
                it.fps = tmpGameStatisticData.getFps().toInt()
                it.decodeFps =
                    tmpGameStatisticData
                        .getDecodeFps()
                it.serverFps = tmpGameStatisticData.getServerFps()
                it.renderFps =
                    tmpGameStatisticData
                        .getRenderFps()
                it.decodeTime =
                    tmpGameStatisticData
                        .getDecodecTime()
                it.packetLoss =
                    tmpGameStatisticData
                        .getPacketLossRate()
                it.bitrate = tmpGameStatisticData.getBitrate()
                it.gsIp = tmpGameStatisticData.getGsIp()
                it.gsPort =
                    tmpGameStatisticData
                        .getGsPort()
                it.machineRoom = tmpGameStatisticData.getMachineRoom()
                // The overall level is the worse of the delay and loss levels.
                it.netLevel =
                    max(delay_level, packet_loss_level)
                it.delayLevel = delay_level
                it.lossLevel = packet_loss_level
                it.isBadFps = isBadFps
                model.postValue(it)
            }
        }

        // Turning the feature off stops both sampling and notices.
        if (!isBadNetworkEnabled) {
            return
        }
        // Builds the notice only when the limiter allows it; isHighFps picks the wording, button
        // text, icon (5 or 9) and highlight, and only in the high-fps case does confirming open
        // the quality panel.
        val addNoticeForBadNetwork: () -> Unit = {
            // 网络差，询问是否调整画质
            if (badNetworkNotifier.canShow()) {
                // Stamps the show time before posting, so later samples are throttled by the
                // limiter.
                badNetworkNotifier.setLastShowTime(System.currentTimeMillis())
                val content = if (isHighFps()) {
                    LanguageManager.getInstance().getHtmlText("notice_bad_network") ?: "当前网络较差，请尝试降低画质或切换网络"
                } else {
                    LanguageManager.getInstance().getHtmlText("notice_worse_network") ?: "当前网络较差，建议切换到更流畅的网络"
                }
                val confirmText = if (isHighFps()) {
                    "调整画质"
                } else {
                    "我知道了"
                }
                val confirmCallback = Runnable {
                    if (isHighFps()) {
                        QualityPanelManager.getInstance().showQualityPanel(true)
                    }
                }
                val iconType = if (isHighFps()) {
                    5
                } else {
                    9
                }
                val highlight = isHighFps()
                mainViewModel
                    .tipEvent
                    .safeSetValue(
                        MainActivity.TipInfo(
                            content = content,
                            confirmText = confirmText,
                            confirmCallback = confirmCallback,
                            btnTime = 7L,
                            highlight = highlight,
                            secondText = null,
                            iconType = iconType
                        )
                    )
            }
        }

        // 初始化数据队列
        if (pointQueueLength in 1..600 && !(fpsThreshold < 0) && !(fpsThreshold > 1)) {
            // The queue is built once with the configured capacity.
            if (badNetworkQueue == null) {
                badNetworkQueue = BadNetworkQueue(pointQueueLength)
            }
            badNetworkQueue?.run {
                // A sample is GOOD only when the overall level is below 3 and the frame rate is
                // not bad; for example, a delay level of 3 alone makes it BAD.
                this.add(
                    if (
                        max(delay_level, packet_loss_level) < 3 &&
                        !isBadFps
                    ) {
                        BadNetworkQueue.PointHandle.GOOD
                    } else {
                        Logger.w(
                            "BadNetwork : delayLevel = $delay_level, " +
                                "lossLevel = $packet_loss_level, isBadFps = $isBadFps"
                        )
                        BadNetworkQueue.PointHandle.BAD
                    }
                )
            }
            // 网络差的比例达到阈值时，提示网络
            if (badNetworkQueue?.isOverRatio(fpsThreshold) == true) {
                // The queue is cleared before the notice, so another notice needs the bad ratio to
                // build up again from an empty queue.
                badNetworkQueue?.clear()
                addNoticeForBadNetwork.invoke()
            }
        }
    }

    /**
     * Handles informational codes from the service: reconnect success, no-action countdown, edit
     * text, codec change, lag and freeze counters, and recorded codes and vendors.
     */
    override fun startGameInfo(p0: Int, p1: String?) {
        Logger.d("startGameInfo:$p0,$p1")

        val activity = this@WLSdkHolder.getActivity()
        if (activity != null) {
            when (p0) {
                // These codes mean the reconnection succeeded; ReconnectManager is told on the UI
                // thread.
                6042, 6107 -> {
                    // 连接成功
                    ObrevoMonitor.getInstance().step(
                        mutableMapOf(),
                        ObrevoStep.RECONNECT_SUCCESS
                    )
                    mainViewModel.activity.runOnUiThread {
                        this@WLSdkHolder.reconnectManager.onReconnectSuccess()
                    }
                }
                // The payload gives the total no-action allowance and the time already idle, and
                // the remaining time is total minus idle; for example, 300 and 285 leave 15, which
                // is at or below the default threshold of 20, so the countdown tip shows 15.
                6066 -> {
                    var noInputTime = 0
                    var noInputTotal = 0
                    try {
                        val json = JSONObject(p1)
                        val noInputTotal2 = json.optInt("noInputTotal", 0)
                        noInputTime = json.optInt("noInputTime", 0)
                        // 剩余的无操作时长
                        noInputTotal = noInputTotal2 - noInputTime
                    } catch (e: Exception) {
                    }

                    // 开始记录时刻
                    if (!isNoActionTipping) {
                        // Only the first 6066 of a stretch tracks the start and backdates
                        // noActionStartTime by the idle seconds; isNoActionTipping stops later
                        // ones from moving it until startGameError clears the flag.
                        ActionType.PLAYER_NO_ACTION_START.track(
                            TrackPlayerNoActionStart(
                                dispatchTransNo
                                    ?: "",
                                300,
                                noInputTime
                            )
                        )

                        noActionStartTime = System.currentTimeMillis() - noInputTime * 1000
                    }

                    isNoActionTipping = true
                    // If reading the threshold throws, 0 is used, and the tip then appears only
                    // when no time remains.
                    val config: Int =
                        try {
                            Box.getInt(
                                "time_of_no_operation_tip",
                                20
                            )
                        } catch (e: Exception) {
                            0
                        }

                    // Bad or missing JSON leaves the remaining time at 0, which is never above the
                    // threshold, so the tip still appears.
                    if (noInputTotal <= config) {
                        mainViewModel.noOperationEvent.safeSetValue(Pair(true, noInputTotal))
                    }
                }
                6077 -> {
                    Logger.d(
                        "edittext get:$p0,$p1"
                    )
                    // Passes the game's edit text to the view model.
                    mainViewModel.editText.value = p1
                }
                // Switches the saved codec to H264; exitGame2 restores H265.
                6082 -> {
                    WLDefaultConfig.saveVideoCodec("H264")
                }
                // Counts one audio lag and adds its duration; a missing or non-numeric payload
                // adds 0.
                6110 -> {
                    SessionStats.run {
                        this.audioLagCount = this.audioLagCount + 1
                        var time: Long = 0
                        if (p1 != null) {
                            try {
                                time = p1.toLong()
                            } catch (e: Exception) {
                            }
                        }
                        Logger.d(
                            "audio lag ,  time : $time"
                        )
                        this.audioLagTime = this.audioLagTime + time
                    }
                }
                // Same counting for video lag.
                6092 -> {
                    SessionStats.let {
                        it.videoLagCount = it.videoLagCount + 1
                        var time: Long = 0
                        if (p1 != null) {
                            try {
                                time = p1.toLong()
                            } catch (e: Exception) {
                            }
                        }
                        Logger.d(
                            "video lag ,  time : $time"
                        )
                        it.videoLagTime = it.videoLagTime + time
                    }
                }
                6093 -> {
                    SessionStats.run {
                        this.frameFreezeCount = this.frameFreezeCount + 1
                    }
                }
                // Records the payload text through CodeRecorder with false as the second argument;
                // a null payload records nothing.
                6134 -> {
                    p1?.let {
                        CodeRecorder.record(it, false)
                    }
                }
                // Stores the vendors string; invalid JSON stores an empty string.
                6135 -> {
                    // 记录拉流过程中使用的供应商
                    p1?.let {
                        var vendors = ""
                        try {
                            vendors = JSONObject(it).optString("vendors", "")
                        } catch (e: Exception) {
                        }
                        SessionStats.vendors = vendors
                    }
                }
            }
        }
    }

    fun getDispatchTransNo(): String? {
        return dispatchTransNo
    }

    /**
     * Both getters read the service's current value on each call.
     */
    fun getBizData2(): String {
        return WLCGGameService.getInstance().bizData
    }

    fun getExtData2(): String {
        return WLCGGameService.getInstance().extData
    }

    /**
     * Initialized during construction, after the init block; it is used only from the
     * startGameError and startGameInfo callbacks, always on the UI thread.
     */
    private val reconnectManager =
        ReconnectManager(
            this@WLSdkHolder.mainViewModel,
            this@WLSdkHolder
        )

    /**
     * On the observed lifecycle's ON_PAUSE, records a monitor step and then pauses the service.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        Logger.d("onPause")
        ObrevoMonitor.getInstance().step(
            mutableMapOf(),
            ObrevoStep.PAUSE_GAME
        )
        WLCGGameService.getInstance().onPause()
    }

    /**
     * On ON_RESUME, records a monitor step and then resumes the service.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Logger.d("onResume")
        ObrevoMonitor.getInstance().step(
            mutableMapOf(),
            ObrevoStep.RESUME_GAME
        )
        WLCGGameService.getInstance().onResume()
    }

    /**
     * Text of the first clip item, or an empty string when there is no clip or the item has no
     * text.
     */
    internal val clipboardText: String
        /**
         * 获取剪切板内容
         */
        get() {
            val clipboard = this@WLSdkHolder.getActivity().getSystemService(
                Context.CLIPBOARD_SERVICE
            ) as ClipboardManager
            return clipboard.primaryClip?.getItemAt(0)?.text?.toString() ?: ""
        }

    /**
     * Runs when the stream's picture starts: it records the success and applies the session's
     * bitrate, sensor and fps settings.
     */
    override fun startGameScreen() {
        // 启动成功
        ObrevoMonitor.getInstance().step(
            mutableMapOf(),
            ObrevoStep.START_GAME_SUCCESS
        )

        val config = WLDefaultConfig
        // Only the first successful start of this holder saves the enter time.
        if (!gameScreenStarted) {
            config.saveEnterGameTime(System.currentTimeMillis())
        }

        gameScreenStarted = true

        ActionType.ENTER_GAME.track(
            TrackEnterGame(
                dispatchTransNo ?: "",
                SessionStats.suggestedSpeed,
                SessionStats.userLevel,
                SessionStats.isFree
            )
        )

        // 记录本次进入的节点
        if (!TextUtils.isEmpty(config.getNode())) {
            // Saves the node used for this entry when one is set.
            SPUtils.getSharedPreferences().saveString(
                "key_node_of_last_time_enter",
                config.getNode()
            )
        }
        // Clears the start cost and retry counters for the session that has now started.
        SessionStats.run {
            this.startCost = 0L
            this.startRetryCount = 0
        }

        // Marks the game as started in the view model.
        mainViewModel.gameStarted.value = true

        // 初始化码率配置
        if (arrayListOf(*config.getBitrateList().toTypedArray()).isNotEmpty()) {
            (config.getBitrateList().find { it.getSelected() } ?: WLDefaultConfig.getBitrateList()[0])
                .run {
                    // Posts the selected bitrate, or the first entry when none is selected;
                    // nothing is posted for an empty list.
                    mainViewModel.selectedBitrate.postValue(
                        this
                    )
                }
        }

        // 启动成功后，设置重力感应开关
        val isOpenSensor =
            Box.getBoolean("open_sensor", true)
        // The sensor switch comes from remote config and defaults to on.
        WLCGGameService.getInstance().openSensor(
            isOpenSensor
        )

        // 设置灵敏度系数
        WLDefaultConfig.getSensorLevels()?.getLevels()?.let {
            // Applies the default sensor level's parameters; no level config or no default entry
            // leaves the sensor parameters unchanged.
            it[WLDefaultConfig.getSensorLevels()?.getDefaultLevel()]?.let { def ->
                WLCGGameService.getInstance().setCustomSensorParameter(
                    def.getX(),
                    def.getY()
                )
                Logger.d(
                    "set sensor parameter onStart (use default) " +
                        ": " + "(${def.getX()} , ${def.getY()})"
                )
            }
        }

        // 设置帧率 - 默认60帧率
        val lastSelectFps = PreferenceUtils.getInt(
            getActivity(),
            "mihoyo_app_last_select_fps"
        ).takeIf { it != -1 } ?: 60
        // Uses the stored fps choice; -1 means unset and gives 60.
        WLCGGameService.getInstance().setFps(
            lastSelectFps
        )

        // 监听公告事件
        val noticeManager = MHYCombo.noticeModule()
        // Announcements hold the heartbeat while shown: onShow starts it and onClose cancels it,
        // the same calls WebView show and close make.
        noticeManager?.registerOnAnnouncementEvent(object : INoticeModule.IOnAnnouncementEvent {
            override fun onClose() {
                setKeepAlive(true)
            }

            override fun onShow() {
                setKeepAlive(false)
            }
        })
    }
}
