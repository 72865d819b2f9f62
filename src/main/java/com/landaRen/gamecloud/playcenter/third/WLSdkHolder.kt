/*
 * Connects the play screen to the WL cloud-streaming service singleton (WLCGGameService), acting
 * as the screen's SdkHolderService. init binds the screen's MainViewModel, dispatch number and
 * ReconnectManager, and must succeed before any call that reaches mainViewModel. startGame then
 * fetches a bitrate config and streams into the given container, with this holder as the engine's
 * listener. Traffic with the game is AES-encrypted JSON both ways: onGameData decrypts and routes
 * events or commands, and sendMsgToGame encrypts replies, most of them on_get_invoke_response
 * carrying the request's index. Engine callbacks drive reconnects, idle tips, session counters,
 * the net-state bar and a bad-network tip, while a WebView stack holds error dialogs back until
 * non-fullscreen pages close.
 */
package com.landaren.gamecloud.playcenter.third

import app.util4.putString
import android.app.Activity
import android.app.Application
import androidx.lifecycle.ViewModel
import app.banner.ErrorDialogProvider
import app.config.CloudConstants
import com.landaren.zennorio.commonlib.utils.ApiUtils
import callback.ResultFactory
import callback.ResultListener
import callback.SdkInitCallback
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.sytarix.bridge.listener.WLCGResultListener
import com.sytarix.gamesdk.entity.WLPluginInstallResult
import com.sytarix.gamesdk.listener.WLPluginInstallListener
import service.ImplementedBy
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
import playcenter.BitrateApi
import app.util4.ScreenUtils2
import com.landaRen.sdk.webview.MiHoYoWebview
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.commonlib.manager.AlertSerial
import com.landaren.zennorio.commonlib.manager.ObrevoStep
import com.landaren.zennorio.commonlib.utils.LanguageManager
import app.language.LocaleManager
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
import app.util4.AppUtils
import app.util4.AppUtils.toCamelCase
import app.h5log.H5LogReporter
import app.h5log.LoginManager2
import app.util4.GameLocalFileUtils
import app.util4.SettingsStore
import app.track2.TrackUtils
import app.dialog2.MessageRemarkDialog
import app.dialog.DialogFactory
import app.dialog.BadNetworkTipQueue
import app.error.ApiExceptionHandler
import app.page.lifecycle.disposeOnDestroy
import cache.ChunkedFileCache
import debug.DebugConfig
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import tracking.GameSessionInfo
import zennorio.launch.ZennoRioConfig
import com.landaren.gamecloud.playcenter.bean.ImeShowData
import com.landaren.gamecloud.playcenter.entity.NetStats
import com.landaren.gamecloud.playcenter.main.MainViewModel
import com.landaRen.cloudgames.ys.R
import debug.DebugDialog
import network.RetrofitClient
import java.lang.reflect.Method
import java.util.Stack
import java.util.concurrent.TimeUnit
import kotlin.math.max
import app.log.Logger
import org.json.JSONException
import org.json.JSONObject
import app.track2.track
import app.plugin.support.AesCipher
import utils.CodeRecorder
import com.landaRen.support.utils.GsonUtils
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.landaren.gamecloud.playcenter.entity.FloatMlRecyclerViewBean
import kotlin.jvm.internal.Lambda

/**
 * The session holder of the WL streaming SDK ("obrevo"): the service registry hands it to the play
 * screen as its SdkHolderService; init gives it the screen's view model and the dispatch order
 * number, then startGame streams into the screen's container.
 */
@ImplementedBy(SdkHolderService::class)
class WLSdkHolder : BaseSdkHolder(),
    LifecycleObserver, WLCGGameListener {

    /**
     * Set only in init, and only when the given ViewModel is a MainViewModel; gameActivity() and
     * most handlers read its activity, so any use before a successful init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mainViewModel: MainViewModel

    /**
     * Dispatch order number from init; used in the quit and enter-game tracking and by
     * getDispatchTransNo, with an empty string substituted where it is null.
     */
    private var dispatchTransNo: String? = null

    /**
     * 是否处于无操作状态
     */
    var isNoActionTipping: Boolean = false

    /**
     * 开始无操作的时刻
     */
    var noActionStartTime: Long = -1

    /**
     * Read from the service on every access; nothing is cached.
     */
    val sdkVersion: String
        get() = WLCGGameService.getInstance().getSDKVersion()

    /**
     * 重置发送给WL的参数
     */
    fun resetServerSettings() {
        // Turns the engine's auto-reconnect off and puts the video screen back to mode 0, the same
        // calls openAutoReconnectServer(false) and setVideoScreen(0) make below.
        WLCGGameService.getInstance().openAutoReconnectServer(false)
        WLCGGameService.getInstance().setVideoScreen(0)
    }


    // 数据量较大，不埋点的类型
    val dataTypeWhitelist =
        listOf(
            "cloud_transmit_data",
            "cloud_set_data",
            "cloud_get_data"
        )
    /**
     * Length of the bad-network sample queue (Box default 180), read once at construction. Only
     * values in 1..600 enable the queue; any other value means showGameStatisticsData never builds
     * it and never shows the tip.
     */
    private val pointQueueLength = Box.getInt(
        "length_point_queue",
        180
    )
    /**
     * Share of BAD samples in the queue at which the tip fires (Box default 0.6); a value below 0
     * or above 1 switches the queue check off, the same as a bad queue length.
     */
    private val fpsThreshold: Float by lazy { Box.getFloat("large_ratio_to_tip", 0.6f) }
    /**
     * When false, showGameStatisticsData stops right after posting the net stats, so no samples
     * are queued and no tip can appear.
     */
    private val isBadNetworkEnabled: Boolean by lazy { Box.getBoolean("bad_network_tip_enable", true) }
    /**
     * Gates the tip: canShowTip is asked before showing, and enqueue records each shown tip's
     * time.
     */
    private val badNetworkNotifier: BadNetworkTipQueue by lazy { BadNetworkTipQueue() }
    /**
     * Created lazily on the first statistics sample that passes the range checks, then kept for
     * the session and cleared whenever a tip fires.
     */
    private var badNetworkQueue: PointCheckQueue? = null

    /**
     * Binds the holder to the play screen; must run before startGame or any engine callback,
     * because those read mainViewModel and reconnectManager.
     */
    override fun init(viewModel: ViewModel, transNo: String, enableSuperResolution: Boolean) {
        // Any other ViewModel type returns at once, leaving mainViewModel and reconnectManager
        // uninitialized and skipping the base init as well.
        mainViewModel = viewModel as? MainViewModel ?: return
        dispatchTransNo = transNo
        // Created here so it exists before the engine can report disconnect or reconnect codes
        // (startGameError 6041/6043/6106, 1050/6075 and startGameInfo 6042/6107), which all call
        // into it.
        reconnectManager = ReconnectManager(mainViewModel, this)
        super.init(viewModel, transNo, enableSuperResolution)
        // These observers have empty bodies, so changes to gameStateData and bitrateLiveData
        // trigger nothing here; being bound to the activity, LiveData drops them when it is
        // destroyed.
        mainViewModel.gameStateData.observe(mainViewModel.activity, Observer { })
        mainViewModel.bitrateLiveData.observe(mainViewModel.activity, Observer { })
    }

    /**
     * Handles the message types answered entirely by the app. Returns true when the message is
     * consumed, and false for invoke, invoke_return, webview and any unknown type so the caller
     * goes on to route it.
     */
    internal fun interceptGameData(entity: GameDataEntity): Boolean {
        Logger.d("interceptGameData:$entity")
        when (entity.getF()) {
            INVOKE_TYPE, INVOKE_RETURN_TYPE, WEBVIEW_TYPE -> {
                // 交给sdk处理
                return false
            }
            // sdk 设置,获取数据
            "cloud_set_data" -> {
                // p is parsed as a JSON object and each non-null value is stored as a UTF-8 file
                // named by its key; null values are skipped. If p does not parse, nothing is
                // stored, yet the message still counts as handled, and no reply is sent in either
                // case.
                GsonUtils.toMaps<Any?>(entity.getP())?.let {
                    it.forEach {
                        val key = it.key.toString()
                        it.value?.toString()?.let { value ->
                            GameLocalFileUtils.saveFile(
                                AppUtils.getApplication(),
                                key,
                                value.toByteArray(Charsets.UTF_8)
                            )
                        }
                    }
                }
                return true
            }
            "cloud_get_data" -> {
                // p is the file key. The reply (request index plus the file content as UTF-8 text)
                // is built inside readFile's callback, so it is only sent if and when that
                // callback runs, after this branch has already returned true.
                GameLocalFileUtils.readFile(AppUtils.getApplication(), entity.getP()) {
                    val androidDataEntity = AndroidDataEntity()
                    androidDataEntity.f = "on_get_invoke_response"
                    androidDataEntity.p =
                        GsonUtils.toString(
                            mapOf(
                                "index" to entity.getI(),
                                "data" to String(it, 0, it.size, Charsets.UTF_8)
                            )
                        )
                    sendMsgToGame(GsonUtils.toString(androidDataEntity))
                }
                return true
            }
            "pet_test" -> {
                // Echoes p back unchanged as the data of a reply under the request's index.
                val androidDataEntity = AndroidDataEntity()
                androidDataEntity.f = "on_get_invoke_response"
                androidDataEntity.p =
                    GsonUtils.toString(
                        mapOf(
                            "index" to entity.getI(),
                            "data" to entity.getP()
                        )
                    )
                sendMsgToGame(GsonUtils.toString(androidDataEntity))
                return true
            }
            "cloud_transmit_data" -> {
                // One chunk of a file the game sends in parts. If p does not parse, the chunk is
                // dropped with no acknowledgement.
                val mapData = GsonUtils.toMaps<Any?>(entity.getP()) ?: return true

                // All four keys are required; a chunk missing any of them is logged and swallowed,
                // and the game gets no acknowledgement for it.
                if (!mapData.containsKey("data")
                    || !mapData.containsKey("name")
                    || !mapData.containsKey("part")
                    || !mapData.containsKey("total")
                ) {
                    Logger.error(
                        "cloud_transmit_data , and params is empty,${entity.getP()}"
                    )
                    return true
                }

                H5LogReporter.getInstance().reportStep("obrevo", 
                    mutableMapOf(),
                    ObrevoStep.GAME_SEND_MSG_TO_APP,
                    "saveImageData:name:${mapData["name"]},part:${mapData["part"]},total:${mapData["total"]},index:${entity.getI()}"
                )

                // Captured by the callbacks below: onStart resets startTime, and onFinished sets
                // endTime, which onSaved then measures from.
                var startTime = System.currentTimeMillis()
                var endTime = 0L
                ChunkedFileCache.getInstance().saveChunk(
                    this@WLSdkHolder.gameActivity()
                        .applicationContext,
                    mapData["name"].toString(),
                    mapData["data"].toString(),
                    mapData["part"].toString().toDouble().toInt(),
                    mapData["total"].toString().toDouble().toInt(),
                    object : ChunkedFileCache.ChunkCallback {
                        override fun onStart(fileName: String) {
                            Logger.d("ImageSave onStart $fileName")
                            ActionType.PICTURE_DOWNLOAD_START.track(
                                TrackPictureDownloadStart(fileName)
                            )
                            startTime = System.currentTimeMillis()
                        }

                        override fun onSaved(success: Boolean, fileName: String, size: Long) {
                            Logger.d("ImageSave onFinish, result : $success")
                            // Save time is measured from onFinished's endTime, e.g. finished at
                            // 1000 ms and saved at 1300 ms gives 300.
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
                            // The Box switch save_image_loading only suppresses the toast; the
                            // save tracking above has already been sent.
                            if (!Box.getBoolean("save_image_loading", true)) {
                                return
                            }
                            // Localized text falls back to the built-in strings when
                            // LanguageManager has no entry; style 6 and durationMs 7 are handed to
                            // MainActivity.ToastConfig as given.
                            mainViewModel.tipData.postValue(
                                MainActivity.ToastConfig(
                                    left = if (success) {
                                        LanguageManager.getInstance()
                                            .getHtmlText("title_save_image_success") ?: "照片已保存至本地相册"
                                    } else {
                                        LanguageManager.getInstance()
                                            .getHtmlText("title_save_image_failed") ?: "照片下载失败"
                                    },
                                    right = "我知道了",
                                    action = null,
                                    durationMs = 7L,
                                    dismissOnTap = false,
                                    onDismiss = null,
                                    subTitle = null,
                                    style = 6
                                )
                            )
                        }

                        override fun onFinished(success: Boolean, fileName: String, size: Long) {
                            // Recorded before tracking so that onSaved can time the save step from
                            // this point.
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
                // The acknowledgement is sent right after saveChunk is called, without waiting for
                // the chunk callbacks, and its data is the part number as text, e.g. part "3.0"
                // gives "3".
                val androidDataEntity = AndroidDataEntity()
                androidDataEntity.f = "on_get_invoke_response"
                androidDataEntity.p =
                    GsonUtils.toString(
                        mapOf(
                            "index" to entity.getI(),
                            "data" to
                                    mapData["part"].toString().toDouble().toInt().toString()
                        )
                    )
                sendMsgToGame(GsonUtils.toString(androidDataEntity))
                return true
            }

            "cloud_get_clipboard_data" -> {
                // The data field is itself a JSON string holding ret 0, the request's p echoed as
                // key, and the clipboard text (empty when there is none).
                val androidDataEntity = AndroidDataEntity()
                androidDataEntity.f = "on_get_invoke_response"
                androidDataEntity.p =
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
                // With the debug panel on and a positive DebugConfig.clipboardDelay, the reply is
                // held back on the main handler for that many milliseconds; otherwise it is sent
                // at once.
                if (AppUtils.isDebugPanelEnabled(gameActivity()) &&
                    DebugConfig.clipboardDelay > 0L
                ) {
                    AppUtils.mainHandler
                        .postDelayed(
                            {
                                sendMsgToGame(GsonUtils.toString(androidDataEntity))
                            },
                            DebugConfig.clipboardDelay
                        )
                } else {
                    sendMsgToGame(GsonUtils.toString(androidDataEntity))
                }
                return true
            }
        }
        // Types not listed above, including the three SDK types, are left to the caller.
        return false
    }

    /**
     * The running keep-alive interval. A non-null, undisposed value means a keep-alive is active,
     * which makes repeat start requests no-ops.
     */
    private var keepAliveDisposable: Disposable? = null
    /**
     * Set when a tick finds the service flag off; the next tick that finds it on restores the full
     * count of 10.
     */
    private var keepAliveSkipped = false
    /**
     * Keep-alive sends left before the interval stops itself; set back to 10 each time a new
     * interval starts.
     */
    private var keepAliveCountdown = 10

    /**
     * cancel=true stops any running keep-alive; otherwise starts one unless it is already running.
     * Ticks come at 0, 30, 60 ... seconds on a newThread scheduler thread. Each tick with the
     * service flag on sends keepAliveForGame and counts down, so ten sends cover 0..270 s and the
     * tick at 300 s disposes the interval. A tick with the flag off sends nothing and makes the
     * next flag-on tick start the count from 10 again.
     */
    fun setKeepAlive(cancel: Boolean = false) {
        if (cancel) {
            // Cancelling when nothing is running, or the interval is already disposed, only logs.
            if (keepAliveDisposable?.isDisposed == false) {
                keepAliveDisposable?.dispose()
            }
            Logger.d("Cancel keepAlive.")
            return
        }

        // A second start while one is running does not restart the count.
        if (keepAliveDisposable?.isDisposed == false) {
            Logger.d("KeepAlive has started.")
            return
        }

        // 最多保持心跳10次，期间可以被打断
        keepAliveCountdown = 10
        // 以30秒作为一个心跳周期
        keepAliveDisposable =
            Observable
                .interval(0L, 30L, TimeUnit.SECONDS, Schedulers.newThread())
                .doOnDispose { }
                .doOnNext(
                    object : Consumer<Long> {
                        override fun accept(t: Long) {
                            // Once the count reaches zero, the interval disposes itself from
                            // inside its own tick.
                            if (keepAliveCountdown <= 0) {
                                Logger.d("Has arrived the max count of keepAlive")
                                if (keepAliveDisposable?.isDisposed == false) {
                                    keepAliveDisposable?.dispose()
                                }
                                return
                            }
                            Logger.d("keepAlive doOnNext")
                            // The service flag decides whether this tick keeps the game alive or
                            // is skipped.
                            if (AppUtils.isServiceFlagOn(this@WLSdkHolder.gameActivity()
                                )
                            ) {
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
                .subscribe()
    }

    /**
     * Same service call as exitGameNow; reached through cloudSdkExitGame.
     */
    fun exitObrevoGame() {
        WLCGGameService.getInstance().exitGame()
    }

    /** Closes the streaming SDK's session (before a new dispatch). */
    override fun cloudSdkExitGame() {
        exitObrevoGame()
    }

    /**
     * 判断参数值是否与方法的参数类型一一对应
     */
    fun matchesParams(
        method: Method,
        params: MutableList<Any?>
    ): Boolean {
        // Matches argument values to a method's parameter types for the reflective WebView call.
        // Counts must be equal. Primitive parameters are compared with the boxed value's primitive
        // type (Integer → int), and other parameters use isInstance. Example: a method (Activity,
        // int) with [activity, 5] matches, but with [activity, 5.0] it does not, because Double
        // maps to double. A null at a primitive position throws NullPointerException through !!,
        // and a null at an object position fails isInstance.
        if (method.parameterTypes.size != params.size) return false
        return params.indices.all {
            val type = method.parameterTypes[it]
            return@all if (type.isPrimitive) {
                params[it]!!.javaClass.kotlin.javaPrimitiveType ==
                    type
            } else {
                type.isInstance(params[it])
            }
        }
    }

    /**
     * Asks the engine to rebuild the stream connection; reconnect() is routed here.
     */
    fun reconnectServer2() {
        Logger.d("reconnect server")
        WLCGGameService.getInstance().reconnectServer()
    }

    /**
     * Wraps IME text as an on_get_edit_msg message, with the raw text as p, and sends it through
     * the encrypted channel.
     */
    fun sendEditMessage(info: String) {
        val androidDataEntity = AndroidDataEntity()
        androidDataEntity.f = "on_get_edit_msg"
        androidDataEntity.p = info
        sendMsgToGame(GsonUtils.toString(androidDataEntity))
    }

    /**
     * Both key-event arguments are passed to the engine unchanged.
     */
    fun sendKeyBoardEvent(i: Int, j: Int) {
        WLCGGameService.getInstance().onKeyBoardEvent(i, j)
    }

    /**
     * A WebView the game has loaded: name matches later show and close messages to it, and
     * isFullscreen comes from the url's mode or win_mode query parameter.
     */
    data class WebViewInfo(
        val name: String,
        val url: String,
        val isFullscreen: Boolean
    )

    /**
     * WebViews loaded but not yet shown; a show message moves the matching entry onto
     * webViewStack.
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
        // Null or empty messages are dropped before parsing, so nothing is sent for them.
        if (TextUtils.isEmpty(msg)) {
            return
        }
        // 特殊处理一些逻辑
        val entity = GsonUtils.fromJson(msg!!, GameDataEntity::class.java) ?: GameDataEntity()

        when {
            // Outgoing page-close messages keep webViewStack in step: only a close naming the top
            // page pops it, and closing a lower page leaves the stack as it was.
            entity.f == ON_WEBVIEW_PAGE_CLOSE_TYPE -> {
                // 关闭的WebView在栈顶时出栈
                var current: String = (JSONObject(entity.p).getString("name")) ?: ""
                if (webViewStack.isNotEmpty() && webViewStack.peek().name == current) {
                    webViewStack.pop()
                } else {
                    Logger.d("close WebView but not the top.")
                }
                // 栈空或栈顶为全屏WebView时，执行等待中的任务
                if (webViewStack.isEmpty() || (!webViewStack.isEmpty() && webViewStack.peek().isFullscreen)) {
                    // The deferred dialog runs once no WebView is left or the top one is
                    // fullscreen, then is replaced by a no-op so it runs only once. Example: an
                    // error arrives while a non-fullscreen page is on top, so it is deferred; when
                    // that page closes and the stack is empty, the dialog shows.
                    pendingAction.invoke()
                    pendingAction = {}
                }
                // Keep-alive runs while WebViews are open, so it stops with the last one.
                if (webViewStack.isEmpty()) {
                    setKeepAlive(true)
                }
            }

            // Watches replies for the pending payment: only a reply whose index equals
            // pendingIndex and carries data clears pendingIndex, so a later reply with the same
            // index does nothing.
            entity.getF() == "on_get_invoke_response" -> {
                GsonUtils.toMap(entity.p)?.let { data ->
                    val index: Int = data["index"]?.toString()?.toDouble()?.toInt() ?: -999999
                    val res: String = data["data"]?.toString() ?: ""
                    if (index == pendingIndex && !TextUtils.isEmpty(res)) {
                        pendingIndex = -999999
                        GsonUtils.toMap(res)?.let {
                            // ret may come back as "0.0", hence the Double step; an absent ret
                            // becomes -1, and only 0 refreshes the wallet.
                            val retCode: Int = it["ret"]?.toString()?.toDouble()?.toInt() ?: -1
                            if (retCode == 0) {
                                mainViewModel.refreshWallet()
                            }
                        }
                    }
                }
            }
        }

        Logger.d("sendMsgToGame: $msg")
        // 加密
        val encode: String = AesCipher.encryptAes(msg, AesCipher.defaultKey)
        val bytes = encode.toByteArray(Charsets.UTF_8)

        H5LogReporter.getInstance().reportStep("obrevo", 
            mutableMapOf(),
            ObrevoStep.SEND_MSG_TO_GAME,
            msg
        )

        // The engine takes the byte array together with its length.
        WLCGGameService.getInstance().sendDataToGame(bytes, bytes.size)
    }

    /**
     * Index of the in-flight login_pay request; -999999 means none is pending.
     */
    var pendingIndex: Int = -999999

    /**
     * Shows the disconnect dialog that ends the session. When a non-fullscreen WebView is on top,
     * it stores a call to itself instead, which checks the stack again when it runs. Only one
     * deferred action is held, so a later deferral replaces an earlier one.
     */
    fun showExitDialog(
        code: Int,
        why: Int = 4
    ) {
        if (webViewStack.isNotEmpty() && !webViewStack.peek().isFullscreen) {
            // 栈顶的WebView不是全屏时，等WebView关闭后再弹窗
            pendingAction = { this@WLSdkHolder.showExitDialog(code, why) }
            return
        }
        // The back-press handler records why and code on MainActivity, dismisses and finishes; the
        // casts throw ClassCastException if the activity is not a MainActivity.
        var dialog =
            DialogFactory.createDisconnectDialog(
                mainViewModel.activity,
                code
            ) {
                (mainViewModel.activity as MainActivity).setExitReason(why)
                (mainViewModel.activity as MainActivity).setExitCode(code)
                it.dismiss()
                this@WLSdkHolder.gameActivity()
                    .finish()
                true
            }
        // Confirm only intercepts back; closing records why and code, dismisses and finishes the
        // activity.
        dialog.onConfirm = { dialog.interceptBack() }
        dialog.onClose = {
            (mainViewModel.activity as MainActivity).setExitReason(why)
            (mainViewModel.activity as MainActivity).setExitCode(code)
            dialog.dismiss()
            this@WLSdkHolder.gameActivity().finish()
        }
        dialog.show()
        // Clears the pending error text once the dialog is up.
        mainViewModel.errorMessage.postValue(null)
    }

    /**
     * Fetches the speed-limit config for the current screen width before starting. Success stores
     * it and failure stores null, and both then call startGame2, so a failed fetch still starts
     * the game. The subscription is disposed when the activity is destroyed.
     */
    fun startGameWithBitrate(
        surfaceView: FrameLayout,
        gameData: String
    ) {
        if (this@WLSdkHolder.gameActivity() != null) {
            val disposable = AppUtils.applySchedulers(
                RetrofitClient.getOrCreate(BitrateApi::class.java)
                    .getSpeedLimitConfig(ScreenUtils2.getScreenWidth(gameActivity()).toString())
            ).subscribe(
                object : Consumer<BaseEntity<BitrateConfig>> {
                    override fun accept(entity: BaseEntity<BitrateConfig>) {
                        // Stored before startGame2 so the engine start reads this config.
                        ZennoRioConfig.resetBitrateConfig(entity.data)
                        startGame2(surfaceView, gameData)
                    }
                },
                ApiExceptionHandler(
                    mBlock = { _, _ ->
                        H5LogReporter.getInstance().reportStep("obrevo", 
                            mutableMapOf(),
                            ObrevoStep.START_GAME,
                            "error becauseof bitrate null"
                        )
                        ZennoRioConfig.resetBitrateConfig(null)
                        startGame2(surfaceView, gameData)
                    }
                )
            )
            disposable.disposeOnDestroy(mainViewModel.activity)
        }
    }

    /**
     * Turns on verification of the last game data and low-delay audio before starting, then starts
     * the stream into rootContainer in ZennoRioConfig's default mode, with msg as the game data
     * and this holder as the listener, so engine callbacks arrive here.
     */
    fun startGame2(
        rootContainer: FrameLayout,
        msg: String
    ) {
        // 开启校验
        WLCGGameService.getInstance().openVerificationForLastGameData(true)

        WLCGGameService.getInstance().enableLowDelayAudio(true)

        val config = ZennoRioConfig
        Logger.d("startGame: ${config.getDefaultMode()}")

        WLCGGameService.getInstance().startGame(
            this@WLSdkHolder.gameActivity(),
            rootContainer,
            config.getDefaultMode(),
            msg,
            this
        )
    }

    /**
     * 读取码率选项和用户偏好的帧率判断
     */
    fun isHighFps(): Boolean {
        // When bitrate items exist but none is selected, the answer is true. Otherwise it follows
        // the saved frame rate, where -1 (nothing saved) means 60: saved 30 gives false, while 45
        // or nothing saved gives true.
        val config = ZennoRioConfig
        if (config.getBitrateItems().isNotEmpty()) {
            val bean = config.getBitrateItems().find { it.selected }
            if (bean == null || !bean.selected) {
                return true
            }
        }
        val fps = SettingsStore.getInt(this@WLSdkHolder.gameActivity(), "mihoyo_app_last_select_fps")
            .takeIf { it != -1 } ?: 60
        return fps != 30
    }

    fun showErrorDialog(
        code: Int,
        why: Int = 4,
        confirmCallback: () -> Unit = {}
    ) {
        // Deferred in the same way as showExitDialog while a non-fullscreen WebView is on top.
        if (webViewStack.isNotEmpty() && !webViewStack.peek().isFullscreen) {
            // 栈顶的WebView不是全屏时，等WebView关闭后再弹窗
            pendingAction = { this@WLSdkHolder.showErrorDialog(code, why, confirmCallback) }
            return
        }
        // createErrorDialog may return null; then no dialog shows, but errorMessage is still
        // cleared below.
        var dialog =
            DialogFactory.createErrorDialog(
                mainViewModel.activity,
                code,
                backPressed = {
                    (mainViewModel.activity as MainActivity).setExitReason(why)
                    (mainViewModel.activity as MainActivity).setExitCode(code)
                    it.dismiss()
                    this@WLSdkHolder.gameActivity()
                        .finish()
                    true
                }
            )
        dialog?.onConfirm = { dialog?.interceptBack() }
        // Closing runs confirmCallback first (for 1020, the idle tracking), then records why and
        // code and finishes the activity.
        dialog?.onClose = {
            confirmCallback.invoke()
            (mainViewModel.activity as MainActivity).setExitReason(why)
            (mainViewModel.activity as MainActivity).setExitCode(code)
            dialog?.dismiss()
            this@WLSdkHolder.gameActivity().finish()
        }
        dialog?.show()
        mainViewModel.errorMessage.postValue(null)
    }

    /**
     * Entry point for messages from the game. A finishing activity or null bytes are reported and
     * dropped. Otherwise the bytes are read as UTF-8, decrypted with the default key, and routed
     * by content.
     */
    override fun onGameData(bArr: ByteArray?) {
        if (gameActivity().isFinishing) {
            H5LogReporter.getInstance().reportStep("obrevo", 
                hashMapOf(),
                ObrevoStep.GAME_SEND_MSG_TO_APP,
                "game data is null or activity is finish"
            )
            return
        }
        if (bArr == null) {
            H5LogReporter.getInstance().reportStep("obrevo", 
                hashMapOf(),
                ObrevoStep.GAME_SEND_MSG_TO_APP,
                "game data is null or activity is finish"
            )
            return
        }
        val msg = String(bArr, 0, bArr.size, Charsets.UTF_8)

        val decodedMsg: String = AesCipher.decryptWithDefault(msg)
        Logger.d("onGameData:$decodedMsg")
        // An event (ime_show, ime_close) names its type; every other message is a command for the
        // holder's bridge.
        val eventType = runCatching { JSONObject(decodedMsg).optString("event_type") }.getOrDefault("")
        // Text that is not JSON gives an empty event type through runCatching, so it falls through
        // to the GameDataEntity parse, and if that also fails the message is dropped.
        if (eventType.isNotEmpty()) {
            handleOnGameDataEvent(JSONObject(decodedMsg), eventType)
            return
        }
        val gameDataEntity = GsonUtils.fromJson(decodedMsg, GameDataEntity::class.java) ?: return
        handleOnGameData(gameDataEntity, decodedMsg)
    }

    /** The holder's own copy of the game-data bridge; the callback goes through the base's fuller handleOnGameData. */
    private fun handleOwnGameData(decodedMsg: String) {
        val gameDataEntity =
            GsonUtils.fromJson(decodedMsg, GameDataEntity::class.java)

        // Large data types are left out of the step report, and interceptGameData gets the first
        // chance to consume the message.
        gameDataEntity?.run {
            // 数据数量较大，不埋点
            if (getF() !in dataTypeWhitelist) {
                H5LogReporter.getInstance().reportStep("obrevo", 
                    mutableMapOf(),
                    ObrevoStep.GAME_SEND_MSG_TO_APP,
                    decodedMsg
                )
            }
            // 优先处理特殊类型
            if (interceptGameData(gameDataEntity)) {
                return
            }
            // Commands wrap a second entity in p: its f names the action and its p holds the
            // arguments, with an empty entity used when p does not parse.
            val pEntity = GsonUtils.fromJson(p, GameDataEntity.SdkPEntity::class.java) ?: GameDataEntity.SdkPEntity()
            when {
                // Calls a method of MiHoYoWebview chosen by the camel-cased inner f, with
                // arguments taken from the inner p map.
                TextUtils.equals(WEBVIEW_TYPE, getF()) -> {
                    val map = GsonUtils.toMaps<Any?>(pEntity.p)
                    // 需要判断方法是否存在
                    val jsParams = mutableListOf<Class<*>>()
                    val invokeParams = mutableListOf<Any?>()
                    // init gets the activity as an extra first argument, ahead of those from the
                    // map.
                    if (pEntity.getF() == "init") {
                        jsParams.add(Activity::class.java)
                        invokeParams.add(mainViewModel.activity)
                    }

                    // Records the page before it is shown. JSONObject.getString throws
                    // JSONException when url or name is missing, which ends this handling.
                    if (pEntity.getF() == LOAD_TYPE) {
                        // 记录WebView的信息，以及是否全屏
                        val tmpJson = JSONObject(pEntity.getP())
                        val url = tmpJson.getString("url")
                        val name = tmpJson.getString("name")
                        // Example: a url ending in ?mode=fullscreen or ?win_mode=fullscreen marks
                        // the page fullscreen; a url that fails to parse counts as not fullscreen.
                        val isFullscreen = try {
                            val parsedUri = Uri.parse(url)
                            val mode = parsedUri.getQueryParameter("mode") ?: ""
                            val winMode = parsedUri.getQueryParameter("win_mode") ?: ""
                            mode == "fullscreen" || winMode == "fullscreen"
                        } catch (ex: Exception) {
                            false
                        }
                        webViewInfos.add(WebViewInfo(name, url, isFullscreen))
                    }

                    // A shown page starts keep-alive and moves from webViewInfos onto the stack; a
                    // show with no matching load is only logged and leaves the stack unchanged.
                    if (pEntity.f == SHOW_TYPE) {
                        // 页面已经展示
                        // 1. 开启心跳
                        Logger.d("call webview show , should keepAlive for game")
                        setKeepAlive(false)

                        // 2. 记录当前打开的WebView的层级
                        val current: String = (JSONObject(pEntity.getP()).getString("name")) ?: ""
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

                    // Arguments follow the map's iteration order. Null values are skipped, and
                    // Doubles are truncated to Int (1.0 → 1, 2.7 → 2). Each argument's type is
                    // recorded as its primitive class where one exists (Integer → int, Boolean →
                    // boolean), for the exact lookup below.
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
                    // The game's pre_load is renamed before the lookup, so it reaches a method
                    // named from preload.
                    if (pEntity.f == "pre_load") { // f : pre_load -> preload
                        pEntity.f = "preload"
                    }

                    // 先按完整名字查找
                    var method: Method? = null
                    // The exact signature is tried first; if that throws, methods are scanned by
                    // name and matchesParams, which also accepts parameters declared as a
                    // supertype of the argument's class, e.g. an Object parameter for a String
                    // argument.
                    try {
                        method =
                            MiHoYoWebview::class.java.getDeclaredMethod(
                                pEntity.getF().toCamelCase(),
                                *jsParams.toTypedArray()
                            )
                    } catch (ex: Exception) {
                        // 按名字和参数匹配
                        method =
                            MiHoYoWebview::class.java.declaredMethods.find {
                                return@find it.name == pEntity.getF().toCamelCase() &&
                                    matchesParams(it, invokeParams)
                            }
                    }

                    if (method != null) {
                        // The receiver is null, so only a static method can be called this way.
                        val arr = method.invoke(
                            null,
                            *invokeParams.toTypedArray()
                        )
                        // A non-null result goes back to the game under the original index; a null
                        // result sends no reply.
                        if (arr != null) {
                            // 传参回调给游戏
                            val androidDataEntity = AndroidDataEntity()
                            androidDataEntity.f = "on_get_invoke_response"
                            androidDataEntity.p =
                                GsonUtils.toString(
                                    mapOf(
                                        "index" to gameDataEntity.getI(),
                                        "data" to arr
                                    )
                                )
                            sendMsgToGame(GsonUtils.toString(androidDataEntity))
                        }
                        return
                    } else {
                        // 调用方法匹配不上
                        Logger.d("Cannot find the method ${pEntity.getF().toCamelCase()}")

                        // With the debug panel on, an unknown method throws so it surfaces at
                        // once; otherwise it is reported as WebViewSdkInvokeError and dropped.
                        if (AppUtils.isDebugPanelEnabled(mainViewModel.activity)) {
                            throw RuntimeException(
                                "Cannot find the method ${pEntity.getF().toCamelCase()}"
                            )
                        }
                        H5LogReporter.getInstance().dispatch(
                            mutableMapOf(
                                "module" to "WebViewSdkInvokeError",
                                "methodName" to pEntity.getF()
                            )
                        )
                        return
                    }
                }

                // Some inner actions are answered here and return early; the others, after any
                // side effects below, are forwarded to TorviNorManager.
                TextUtils.equals(INVOKE_TYPE, getF()) -> {
                    // invoke 类型
                    if (TextUtils.equals(INIT_TYPE, pEntity.getF())) {
                        // The case-sensitive "Init" is renamed login_init for forwarding, and the
                        // game first receives the app's Box config as an on_set_box_config
                        // message.
                        pEntity.f = "login_init"
                        val androidDataEntity = AndroidDataEntity()
                        androidDataEntity.f = "on_set_box_config"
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
                        // The timeout is kept only within 1..99: 30 stays 30, while 0 or 150
                        // become 10.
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
                        jsonObject.put(
                            "get_clipboard_data_timeout",
                            box.getInt("get_clipboard_data_timeout", 3)
                        )

                        androidDataEntity.p = jsonObject.toString()
                        sendMsgToGame(GsonUtils.toString(androidDataEntity))
                    }

                    // Both enter-game actions send the attribution event, and a non-empty role_id
                    // becomes LoginManager2.signVersion before the user info is refreshed. Bad
                    // JSON is only logged, and the action is still forwarded.
                    if (pEntity.f == "login_enter_game" || pEntity.f == "login_will_enter_game") {
                        MHYCombo.attributionModule()?.reportAttribution("event_3", emptyMap())

                        try {
                            val parseJson = JSONObject(pEntity.p)
                            val currentUid: String = parseJson.optString("role_id")
                            Logger.d("uid:$currentUid")

                            if (!TextUtils.isEmpty(currentUid)) {
                                LoginManager2.signVersion = currentUid

                                TrackHelper.updateUserInfo()
                            }
                        } catch (e: JSONException) {
                            Logger.error("enter game parse json error: $e")
                        }
                    } else if (pEntity.f == "login_logout" ||
                        pEntity.f == "login_logout_without_confirm" ||
                        pEntity.f == "login_switch_role"
                    ) {
                        // 只用提示就行了 「登录失效，请重新启动游戏」
                        AppUtils.showToast("登录失效，请重新启动游戏")
                        // Logout and role switch show a toast and end the session with exit reason
                        // 6; they are never forwarded.
                        val activity = this@WLSdkHolder.gameActivity()
                        (activity as? MainActivity)?.setExitReason(6)
                        this@WLSdkHolder.gameActivity().finish()
                        return
                    } else if (pEntity.f == "login_open_user_center") {
                        // The user center is not opened; a notice dialog with a single confirm
                        // button shows instead, and the action is not forwarded.
                        val dialog = MessageRemarkDialog(mainViewModel.activity)
                        dialog.title = (
                            mainViewModel
                                .activity
                                .getString(R.string.comm_dialog_title_tip)
                        )
                        dialog.message = (
                            mainViewModel
                                .activity
                                .getString(R.string.sdk_user_center_content)
                        )
                        dialog.confirmText = (
                            mainViewModel.activity.getString(R.string.zennorio_common_i_known)
                        )
                        dialog.cancelVisible = false
                        dialog.onClose = { dialog.dismiss() }
                        dialog.show()
                        return
                    } else if (pEntity.f == "cloud_set_sensor_level") {
                        // The game names a sensor level by key. A known key applies its pair, an
                        // unknown key falls back to the default level, and missing sensor config
                        // does nothing; the action is never forwarded.
                        val key = pEntity.getP()
                        Logger.d("receive sensor command from game , key : $key")
                        ZennoRioConfig.getSensorLevels()?.let {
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
                        CloudConfig.isFunctionShielded(
                            mainViewModel.activity,
                            "cg.key_ingame_get_product_list"
                        )
                    ) {
                        // 获取支付产品列表，拦截
                        val androidDataEntity = AndroidDataEntity()
                        // With the product-list function shielded, the game gets ret -1 and the
                        // request is not forwarded; when not shielded, this branch does not match
                        // and the request goes on to TorviNorManager.
                        androidDataEntity.f = "on_get_invoke_response"
                        androidDataEntity.p =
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
                        sendMsgToGame(GsonUtils.toString(androidDataEntity))
                        return
                    } else if (pEntity.f == "launch_show_user_agreement_with_parameters") {
                        // The user agreement is answered locally with ret 1 and never forwarded.
                        val androidDataEntity = AndroidDataEntity()
                        androidDataEntity.f = "on_get_invoke_response"
                        androidDataEntity.p =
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
                        sendMsgToGame(GsonUtils.toString(androidDataEntity))
                        return
                    } else if (pEntity.f == "login_pay") {
                        // 支付操作，将index存下来，以便之后回调
                        if (CloudConfig.isFunctionShielded(
                                mainViewModel.activity,
                                "cg.key_ingame_payment"
                            )
                        ) {
                            // 支付置灰
                            AppUtils.showToast("暂不支持支付")
                            // Shielded payment answers ret -108 with a toast and is not forwarded.
                            val androidDataEntity = AndroidDataEntity()
                            androidDataEntity.f = "on_get_invoke_response"
                            androidDataEntity.p =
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
                            sendMsgToGame(GsonUtils.toString(androidDataEntity))
                            return
                        }
                        // Otherwise the index is kept so sendMsgToGame can spot the payment reply
                        // and refresh the wallet on ret 0.
                        pendingIndex = gameDataEntity.getI()
                    } else if (pEntity.f == "all_set_language") {
                        Logger.d(
                            "sdkEntity.f == all_set_language, call ${
                                "ZennoRioConfig.saveGameLanguage(" +
                                    pEntity
                                        .p + ")"
                            }"
                        )
                        // The language is saved locally, then still forwarded to TorviNorManager.
                        ZennoRioConfig.saveGameLanguage(pEntity.p)
                    }

                    // 交给ComboSDK处理，回调固定为 "on_get_invoke_response"
                    TorviNorManager.instance.invoke(
                        pEntity.f,
                        pEntity.p,
                        gameDataEntity.getI()
                    )
                }

                // Reached only when the outer f is neither webview nor invoke; the reply carries
                // the app channel.
                pEntity.getF() == "info_get_cps" -> {
                    val androidDataEntity = AndroidDataEntity()
                    androidDataEntity.f = "on_get_invoke_response"
                    androidDataEntity.p =
                        GsonUtils.toString(
                            mapOf(
                                "index" to gameDataEntity.getI(),
                                "data" to AppUtils.getChannel(
                                    gameActivity()
                                )
                            )
                        )
                    sendMsgToGame(GsonUtils.toString(androidDataEntity))
                }

                // Always answered with empty data.
                pEntity.getF() == "info_get_uapc" -> {
                    val androidDataEntity = AndroidDataEntity()
                    androidDataEntity.f = "on_get_invoke_response"
                    androidDataEntity.p =
                        GsonUtils.toString(
                            mapOf(
                                "index" to gameDataEntity.getI(),
                                "data" to ""
                            )
                        )
                    sendMsgToGame(GsonUtils.toString(androidDataEntity))
                }

                else -> {
                    // invoke_return
                    val obj =
                        TorviNorManager.instance.invokeReturn(
                            pEntity
                                .f,
                            pEntity
                                .p
                        )
                        ?: ""
                    // invoke_return is answered synchronously with TorviNorManager's result, with
                    // an empty string when it returns null.
                    val androidDataEntity = AndroidDataEntity()
                    androidDataEntity.f = "on_get_invoke_response"
                    androidDataEntity.p =
                        GsonUtils.toString(
                            mapOf(
                                "index" to gameDataEntity.getI(),
                                "data" to obj
                            )
                        )
                    sendMsgToGame(GsonUtils.toString(androidDataEntity))
                }
            }
        }
    }

    /**
     * These engine callbacks are implemented with empty bodies, so gamepad vibration, extra
     * messages, cursor data, server messages, config view and codec errors are ignored.
     */
    override fun OnGamePadVibration(left: Int, right: Int, duration: Int) {
    }

    override fun extraMessage(message: String?) {
    }

    override fun onCursorData(type: Int, data: String?, visible: Int) {
    }

    override fun onCursorPos(x: Int, y: Int) {
    }

    override fun onServerMessage(message: Array<String?>?) {
    }

    override fun showConfigView() {
    }

    override fun videoCodecError(message: String?) {
    }

    /**
     * Ends the engine session; exitGame2 calls it after tracking and before the account module's
     * exit.
     */
    fun exitGameNow() {
        WLCGGameService.getInstance().exitGame()
    }

    /**
     * Reacts to an engine error after the base's handling: the game is marked not started and the
     * idle flag is cleared, then a dialog or reconnect path is chosen by code.
     */
    override fun startGameError(
        code: Int,
        alicode: String?,
        msg: String?
    ) {
        // The holder base's first steps: report, launch loading ended, the game's text input and
        // the idle tip closed.
        handleOnGameError(code, alicode, msg)

        val activity = this@WLSdkHolder.gameActivity()
        if (activity != null) {
            mainViewModel.setGameStarted(false)
            isNoActionTipping = false

            if (AppUtils.isDebugPanelEnabled(mainViewModel.activity
                )
            ) {
                DebugDialog.show(
                    mainViewModel.activity,
                    "code:$code, msg:$msg"
                )
            }
            // Codes 1001, 1030 and 1010, or any code once isStartGameScreenSuccess is set, get the
            // specific handling below; any other code before that gets the exit dialog. Example:
            // 6041 before the first frame shows the exit dialog instead of going to the reconnect
            // manager.
            if (code == 1001 || code == 1030 || code == 1010 || isStartGameScreenSuccess) {
                when (code) {
                    1001 -> {
                        try {
                            val json = JSONObject(msg)
                            // For 1001 msg is JSON holding type, title and msg, with type 1 passed
                            // as true; if parsing fails, only the debug panel shows a hint and no
                            // dialog appears.
                            val type: Int = json.optInt("type")

                            // 错误码1001解析msg json对象
                            showKickOffDialog(type == 1, json.optString("title"), json.optString("msg"), code)
                            mainViewModel.errorMessage.postValue(null)
                            val module: IAccountModule? = MHYCombo.accountModule()
                            // The account module's session is ended as well; the callback ignores
                            // the result.
                            module?.exitGame(ExitResultCallback())
                        } catch (e: Exception) {
                            if (AppUtils.isDebugPanelEnabled(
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
                    // Disconnect codes go to the reconnect manager on the UI thread instead of
                    // showing a dialog.
                    6041, 6043, 6106 -> {
                        mainViewModel.activity.runOnUiThread {
                            reconnectManager.onDisconnected(code)
                        }
                    }
                    // Reconnect-attempt codes are likewise handed over on the UI thread.
                    1050, 6075 -> {
                        mainViewModel.activity.runOnUiThread {
                            reconnectManager.onReconnectAttempt(code)
                        }
                    }
                    else -> {
                        var runnable: () -> Unit = {}
                        // 1020 ends an idle stretch, and its closing callback tracks the seconds
                        // since idle timing began along with 300.
                        if (code == 1020) {
                            // The holder base ends the idle stretch the engine's 6066 started and reports it.
                            handleLongTimeNoOperation(8, false)
                            runnable = {
                                ActionType.PLAYER_NO_ACTION_OUT_KNOCK_WINDOW.track(
                                    TrackPlayerNoActionOutKnockWindow(
                                        getDispatchTransNo() ?: "",
                                        TimeUnit.MILLISECONDS.toSeconds(
                                            System.currentTimeMillis() - mNoOperationTimekeepingStartTime
                                        ),
                                        300
                                    )
                                )
                            }
                        }
                        // Exit reasons: 1020 → 8, 6120 → 9, anything else, 1030 and 1010 included,
                        // → 4.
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
                        val module: IAccountModule? = MHYCombo.accountModule()
                        module?.exitGame(ExitResultCallback())
                    }
                }
            } else {
                // Before the first frame the reason is 3, or 9 for 6120.
                showExitDialog(
                    code,
                    if (code == 6120) {
                        9
                    } else {
                        3
                    }
                )
                mainViewModel.errorMessage.postValue(null)
            }
        }
    }

    /**
     * Ends the session. reason > 0 raises an alert. The quit is tracked with code, reason and
     * dispatch number, keep-alive is stopped, and the engine and account module exit. Then session
     * info is cleared, signVersion goes back to "0" and the codec back to H265, undoing
     * startGameInfo's 6082 switch.
     */
    fun exitGame2(code: Int, reason: Int = 0) {
        Logger.d("exitGame")
        if (reason > 0) {
            H5LogReporter.getInstance().reportAlert(AlertSerial.GAME_EXCEPTION_ERROR, "游戏异常退出($reason)", reason)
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

        H5LogReporter.getInstance().reportStep("obrevo", 
            mutableMapOf(),
            ObrevoStep.EXIT_GAME
        )

        exitGameNow()

        val module: IAccountModule? = MHYCombo.accountModule()
        module?.exitGame(ExitResultCallback())

        GameSessionInfo.extraInfo = ""
        GameSessionInfo.vendors = ""
        GameSessionInfo.extraTag = ""

        // 重置用户id
        LoginManager2.signVersion = "0"
        TrackHelper.updateUserInfo()

        // 恢复默认编码格式
        ZennoRioConfig.setCodecType("H265")
    }

    /**
     * Throws UninitializedPropertyAccessException if init never bound a MainViewModel.
     */
    private fun gameActivity(): Activity {
        return mainViewModel.activity
    }

    /**
     * Turns each engine statistics report into net levels for the net-state bar and feeds the
     * bad-network sample queue.
     */
    override fun showGameStatisticsData(data: String?) {
        Logger.d(
            "showGameStatisticsData:$data , " +
                "" +
                "UDPConnected : ${
                    WLCGGameService
                        .getInstance().isUDPConnected
                }"
        )
        val tmpGameStatisticData =
            GsonUtils.fromJson(data, WLStatisticData::class.java)

        // Statistics that do not parse end here with nothing posted.
        if (tmpGameStatisticData == null || TextUtils.isEmpty(
                "" +
                    tmpGameStatisticData.getBandWidth().toString()
            )
        ) {
            return
        }

        // Bandwidth is divided by 1024 twice, e.g. 2097152 → 2.0.
        val megaBandWidth = tmpGameStatisticData.getBandWidth().toString().toFloat().div(1024).div(1024)

        // The UDP delay field is used while the engine reports a UDP connection, and the plain
        // delay field otherwise.
        val delay =
            if (WLCGGameService
                    .getInstance().isUDPConnected
            ) {
                tmpGameStatisticData.getNetWorkDelayUDP()
            } else {
                tmpGameStatisticData.getNetWorkDelay()
            }

        val config = ZennoRioConfig

        val net_level_delay_config = config.getNetStateConfig()

        // 获取延迟的等级
        val delay_level = when {
            // A zero delay counts as the worst level, 3. Otherwise the first three entries of
            // getDelay() act as ascending bounds; with bounds [50, 100, 200], a delay of 120 gives
            // level 2 and 250 gives 3.
            delay == 0L -> {
                3
            }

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
            // Loss uses the first three getLoss() entries the same way, but a zero loss rate falls
            // into level 0.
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
        // The decode frame rate is judged by ZennoRioConfig against this activity.
        val isBadFps =
            config.isBadFps(
                gameActivity(),
                tmpGameStatisticData.getDecodeFps()
            )

        Logger.d("The config we use : ${config.getNetStateConfig()}")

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

        // Stats are built only when the net-state holder has its LiveData. netLevel is the worse
        // of the two levels, the log above shows it plus one, and lossRate and packetLoss carry
        // the same value.
        mainViewModel.netStateHolder?.netStateData?.let { _ ->
            NetStats(
                delay = delay,
                bandwidth = megaBandWidth,
                clientFps = tmpGameStatisticData.getFps().toInt(),
                decodingFps =
                    tmpGameStatisticData
                        .getDecodeFps(),
                serverFps = tmpGameStatisticData.getServerFps(),
                frameRate =
                    tmpGameStatisticData
                        .getRenderFps(),
                decodeTime =
                    tmpGameStatisticData
                        .getDecodecTime(),
                lossRate =
                    tmpGameStatisticData
                        .getPacketLossRate(),
                packetLoss =
                    tmpGameStatisticData
                        .getPacketLossRate(),
                bitrate = tmpGameStatisticData.getBitrate(),
                gsIp = tmpGameStatisticData.getGsIp(),
                gsPort =
                    tmpGameStatisticData
                        .getGsPort(),
                machineRoom = tmpGameStatisticData.getMachineRoom(),
                netLevel =
                    max(delay_level, packet_loss_level),
                delayLevel = delay_level,
                lossLevel = packet_loss_level,
                isBadFps = isBadFps
            ).let {
                // Posted to the net-state bar by the holder base, which also runs its bad-network
                // and performance checks on it.
                onNetState(it)
            }
        }

        // The samples below are kept only when the bad-network tip is enabled.
        if (!isBadNetworkEnabled) {
            return
        }
        // Shown only when badNetworkNotifier allows it. At a high frame rate the tip offers to
        // adjust quality, posting (true, 0) to selectQualityModeData, with icon 5 and dismiss on
        // tap; otherwise it suggests a better network, with icon 9 and no dismiss on tap.
        val addNoticeForBadNetwork: () -> Unit = {
            // 网络差，询问是否调整画质
            if (badNetworkNotifier.canShowTip()) {
                badNetworkNotifier.enqueue(System.currentTimeMillis())
                // isHighFps is evaluated again for each field and once more inside the confirm
                // action, so a frame-rate change between calls can mix the variants.
                val content = if (isHighFps()) {
                    LocaleManager.getText("notice_bad_network", "当前网络较差，请尝试降低画质或切换网络")
                } else {
                    LocaleManager.getText("notice_worse_network", "当前网络较差，建议切换到更流畅的网络")
                }
                val confirmText = if (isHighFps()) {
                    "调整画质"
                } else {
                    "我知道了"
                }
                val confirmCallback = Runnable {
                    if (isHighFps()) {
                        mainViewModel.selectQualityModeData.postValue(Pair(true, 0))
                    }
                }
                val iconType = if (isHighFps()) {
                    5
                } else {
                    9
                }
                val highlight = isHighFps()
                mainViewModel
                    .tipData
                    .postValue(
                        MainActivity.ToastConfig(
                            left = content,
                            right = confirmText,
                            action = confirmCallback,
                            durationMs = 7L,
                            dismissOnTap = highlight,
                            onDismiss = null,
                            subTitle = null,
                            style = iconType
                        )
                    )
            }
        }

        // 初始化数据队列
        if (pointQueueLength in 1..600 && !(fpsThreshold < 0) && !(fpsThreshold > 1)) {
            // A sample is GOOD only when both levels are below 3 and the frame rate is not bad;
            // anything else is BAD and logged.
            if (badNetworkQueue == null) {
                badNetworkQueue = PointCheckQueue(pointQueueLength, "BAD_NETWORK")
            }
            badNetworkQueue?.run {
                this.add(
                    if (
                        max(delay_level, packet_loss_level) < 3 &&
                        !isBadFps
                    ) {
                        PointCheckQueue.PointHandle.GOOD
                    } else {
                        Logger.warn(
                            "BadNetwork : delayLevel = $delay_level, " +
                                "lossLevel = $packet_loss_level, isBadFps = $isBadFps"
                        )
                        PointCheckQueue.PointHandle.BAD
                    }
                )
            }
            // 网络差的比例达到阈值时，提示网络
            if (badNetworkQueue?.shouldTip(fpsThreshold) == true) {
                // The queue is emptied when a tip fires, so the next tip needs a fresh set of
                // samples.
                badNetworkQueue?.clear()
                addNoticeForBadNetwork.invoke()
            }
        }
    }

    /**
     * Handles the engine's informational codes; codes not listed are only logged.
     */
    override fun startGameInfo(code: Int, message: String?) {
        Logger.d("startGameInfo:$code,$message")

        val activity = this@WLSdkHolder.gameActivity()
        if (activity != null) {
            when (code) {
                // Reconnect succeeded: reported, then the reconnect manager is told on the UI
                // thread.
                6042, 6107 -> {
                    // 连接成功
                    H5LogReporter.getInstance().reportStep("obrevo", 
                        mutableMapOf(),
                        ObrevoStep.RECONNECT_SUCCESS
                    )
                    mainViewModel.activity.runOnUiThread {
                        this@WLSdkHolder.reconnectManager.onReconnectSuccess()
                    }
                }
                6066 -> {
                    var noInputTime = 0
                    var noInputTotal = 0
                    try {
                        val json = JSONObject(message)
                        // The remaining idle time is the total minus the elapsed time, e.g. total
                        // 300 and elapsed 240 leave 60; bad JSON leaves whatever was parsed so
                        // far, down to 0 and 0.
                        val noInputTotal2 = json.optInt("noInputTotal", 0)
                        noInputTime = json.optInt("noInputTime", 0)
                        // 剩余的无操作时长
                        noInputTotal = noInputTotal2 - noInputTime
                    } catch (e: Exception) {
                    }

                    // The holder base's idle stretch: its start report and clock, and the tip,
                    // whose end (noOperationEnd) reports the stretch.
                    noOperationTip(noInputTotal, noInputTime)
                }
                6077 -> {
                    Logger.d(
                        "edittext get:$code,$message"
                    )
                    // Set with value, not postValue, so this relies on the callback running on the
                    // main thread; the message becomes the IME text.
                    mainViewModel.imeShowData.value = ImeShowData().apply { text = message }
                }
                // The engine reports a codec change; H264 is kept until exitGame2 sets H265 again.
                6082 -> {
                    ZennoRioConfig.setCodecType("H264")
                }
                // Each audio lag adds one to the count and the message's milliseconds to the
                // total; a missing or non-numeric message adds 0.
                6110 -> {
                    GameSessionInfo.run {
                        this.audioLagCount = this.audioLagCount + 1
                        var time: Long = 0
                        if (message != null) {
                            try {
                                time = message.toLong()
                            } catch (e: Exception) {
                            }
                        }
                        Logger.d(
                            "audio lag ,  time : $time"
                        )
                        this.audioLagTime = this.audioLagTime + time
                    }
                }
                // Video lag is counted and summed the same way as audio lag.
                6092 -> {
                    GameSessionInfo.let {
                        it.videoLagCount = it.videoLagCount + 1
                        var time: Long = 0
                        if (message != null) {
                            try {
                                time = message.toLong()
                            } catch (e: Exception) {
                            }
                        }
                        Logger.d(
                            "video lag ,  time : $time"
                        )
                        it.videoLagTime = it.videoLagTime + time
                    }
                }
                // Frame freezes are only counted.
                6093 -> {
                    GameSessionInfo.run {
                        this.frameFreezeCount = this.frameFreezeCount + 1
                    }
                }
                // The message is passed to CodeRecorder with false.
                6134 -> {
                    message?.let {
                        CodeRecorder.record(it, false)
                    }
                }
                // The vendors string is empty when the message is not JSON or lacks the field.
                6135 -> {
                    // 记录拉流过程中使用的供应商
                    message?.let {
                        var vendors = ""
                        try {
                            vendors = JSONObject(it).optString("vendors", "")
                        } catch (e: Exception) {
                        }
                        GameSessionInfo.vendors = vendors
                    }
                }
            }
        }
    }

    fun getDispatchTransNo(): String? {
        return dispatchTransNo
    }

    fun getBizData2(): String {
        return WLCGGameService.getInstance().bizData
    }

    fun getExtData2(): String {
        return WLCGGameService.getInstance().extData
    }

    private lateinit var reconnectManager: ReconnectManager

    /**
     * Forwarded to the engine after reporting; the annotation lets a lifecycle this holder
     * observes call it on ON_PAUSE.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    override fun onPause() {
        Logger.d("onPause")
        H5LogReporter.getInstance().reportStep("obrevo", 
            mutableMapOf(),
            ObrevoStep.PAUSE_GAME
        )
        WLCGGameService.getInstance().onPause()
    }

    /**
     * Resume counterpart of onPause, for ON_RESUME.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    override fun onResume() {
        Logger.d("onResume")
        H5LogReporter.getInstance().reportStep("obrevo", 
            mutableMapOf(),
            ObrevoStep.RESUME_GAME
        )
        WLCGGameService.getInstance().onResume()
    }

    internal val clipboardText: String
        /**
         * 获取剪切板内容
         */
        get() {
            val clipboard = this@WLSdkHolder.gameActivity().getSystemService(
                Context.CLIPBOARD_SERVICE
            ) as ClipboardManager
            // The first clip item's text, or an empty string when there is no clip or the item has
            // no text.
            return clipboard.primaryClip?.getItemAt(0)?.text?.toString() ?: ""
        }

    /**
     * After the base's first-frame work, the engine gets the saved frame rate, where -1 (nothing
     * saved) means 60.
     */
    override fun startGameScreen() {
        // 启动成功: the holder base's first-frame work (report, tracking, bitrate, sensor,
        // announcements)
        onFirstFrame()

        // 设置帧率 - 默认60帧率
        val lastSelectFps = SettingsStore.getInt(
            gameActivity(),
            "mihoyo_app_last_select_fps"
        ).takeIf { it != -1 } ?: 60
        WLCGGameService.getInstance().setFps(
            lastSelectFps
        )
    }

    /** The holder's own copy of the first-frame work; startGameScreen goes through the base's fuller onFirstFrame. */
    private fun startGameScreenOwn() {
        // 启动成功
        H5LogReporter.getInstance().reportStep("obrevo", 
            mutableMapOf(),
            ObrevoStep.START_GAME_SUCCESS
        )

        val config = ZennoRioConfig
        // The start timestamp is set only on the first successful start, so later starts such as
        // after a reconnect keep the original time.
        if (!isStartGameScreenSuccess) {
            ZennoRioConfig.setStartTimestamp(System.currentTimeMillis())
        }

        isStartGameScreenSuccess = true

        ActionType.ENTER_GAME.track(
            TrackEnterGame(
                dispatchTransNo ?: "",
                GameSessionInfo.nodeLag,
                GameSessionInfo.nodeState,
                GameSessionInfo.enterGameSourcePage
            )
        )

        // 记录本次进入的节点
        if (!TextUtils.isEmpty(GameSessionInfo.getLastEnterNode())) {
            // The node of this entry is saved only when it is non-empty.
            SPUtils.getSharedPreferences().putString(
                "key_node_of_last_time_enter",
                GameSessionInfo.getLastEnterNode()
            )
        }
        // Launch time and retry count go back to zero once the game is running.
        GameSessionInfo.run {
            setLaunchTime(0L)
            setRetryCount(0)
        }

        // Marks the game as started and ends the loading screen.
        mainViewModel.setGameStarted(true)
        mainViewModel.loadingEndData.postValue(true)

        // 初始化码率配置
        if (arrayListOf(*config.getBitrateItems().toTypedArray()).isNotEmpty()) {
            (config.getBitrateItems().find { it.selected } ?: ZennoRioConfig.getBitrateItems()[0])
                .run {
                    // The selected bitrate item is posted, or the first item when none is
                    // selected.
                    mainViewModel.bitrateLiveData.postValue(
                        this
                    )
                }
        }

        // 启动成功后，设置重力感应开关
        val isOpenSensor =
            Box.getBoolean("open_sensor", true)
        // Sensor input is on unless Box turns open_sensor off.
        WLCGGameService.getInstance().openSensor(
            isOpenSensor
        )

        // 设置灵敏度系数
        ZennoRioConfig.getSensorLevels()?.getLevels()?.let {
            // The default sensitivity level is applied when the sensor config has one.
            it[ZennoRioConfig.getSensorLevels()?.getDefaultLevel()]?.let { def ->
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
        val lastSelectFps = SettingsStore.getInt(
            gameActivity(),
            "mihoyo_app_last_select_fps"
        ).takeIf { it != -1 } ?: 60
        WLCGGameService.getInstance().setFps(
            lastSelectFps
        )

        // 监听公告事件
        val noticeManager = MHYCombo.noticeModule()
        // Keep-alive runs while an announcement is shown and stops when it closes.
        noticeManager?.registerOnAnnouncementEvent(object : INoticeModule.IOnAnnouncementEvent {
            override fun onClose() {
                setKeepAlive(true)
            }

            override fun onShow() {
                setKeepAlive(false)
            }
        })
    }

    // SdkHolderService, answered by the WL streaming SDK

    override val gamePluginSDKVersionCode: Int
        get() = WLCGGameService.getInstance().gamePluginSDKVersionCode

    /**
     * Read live from the engine on each access.
     */
    override val mediaCodecType: Int
        get() = WLCGGameService.getInstance().mediaCodecType

    override val bizData: String
        get() = getBizData2()

    override val extData: String
        get() = getExtData2()

    /**
     * The name this holder is found by.
     */
    override fun providerName(): String = PROVIDER_NAME

    /**
     * The SDK talks to the app's cloud-game host (ApiUtils), under the app key as tenant, for
     * the game of the current dispatch.
     */
    override fun sdkInit(application: Application) {
        WLCGGameService.getInstance().init(
            application,
            ApiUtils.getHost(ApiUtils.HOST_TYPE.API_CLOUD),
            CloudConstants.getAppKey(),
            ZennoRioConfig.getGameId()
        )
    }

    /** As sdkInit, and tells the launch chain whether the game plugin installed (result 110). */
    override fun sdkInitWhenLaunch(callback: SdkInitCallback) {
        // Same init arguments as sdkInit, but the application comes from AppUtils and the launch
        // chain waits on the plugin install listener.
        WLCGGameService.getInstance().init(
            AppUtils.getApplication(),
            ApiUtils.getHost(ApiUtils.HOST_TYPE.API_CLOUD),
            CloudConstants.getAppKey(),
            ZennoRioConfig.getGameId(),
            object : WLPluginInstallListener {
                override fun installPluginResult(result: WLPluginInstallResult) {
                    // Only install result 110 counts as success; every other code reports failure.
                    if (result.installResultCode == 110) {
                        callback.onSuccess()
                    } else {
                        callback.onFailure()
                    }
                }
            }
        )
    }

    /**
     * The second argument reaches the engine as the start message of startGame2, after the bitrate
     * config fetch.
     */
    override fun startGame(container: FrameLayout, gameId: String) {
        startGameWithBitrate(container, gameId)
    }

    override fun exit(exitCode: Int) {
        exitGame2(exitCode)
    }

    /**
     * Cancels all touches through a custom mouse cancel at (-5, -5), the same point simulateTap
     * uses.
     */
    override fun resetAllTouch() {
        WLCGGameService.getInstance().onCustomMouseEvent(MotionEvent.ACTION_CANCEL, -5, -5, 0)
    }

    override fun simulateTap() {
        // Delegates to the companion's delayed down/up tap.
        WLSdkHolder.simulateTap()
    }

    /**
     * The finish flag is not passed on; each call just sends the text.
     */
    override fun sendEditMsgToGame(text: String, finish: Boolean) {
        sendEditMessage(text)
    }

    override fun showMessage(message: String) {
        AppUtils.showToast(message)
    }

    /**
     * Only code, aliCode and msg reach startGameError; errorFunc and innerCode are not passed on.
     */
    override fun showErrorCode(code: Int, aliCode: String, msg: String?, errorFunc: String, innerCode: Int) {
        startGameError(code, aliCode, msg)
    }

    /**
     * A new ErrorDialogProvider is returned on each call.
     */
    override fun obtainErrorCodeMapper(): ResultFactory? = ErrorDialogProvider()

    override fun setQosPolicy(policy: Int) {
        WLCGGameService.getInstance().setBitrateByLevel(policy)
    }

    override fun setFps(fps: Int) {
        WLCGGameService.getInstance().setFps(fps)
    }

    override fun openSuperResolution(open: Boolean) {
        WLCGGameService.getInstance().openSuperResolution(open)
    }

    /**
     * Returns the same array unchanged.
     */
    override fun filterResolution(wh: IntArray): IntArray = wh

    /**
     * Adapts the engine's result listener to the caller's: data on success, code and message on
     * error.
     */
    override fun getNodeList(param: String, listener: ResultListener) {
        WLCGGameService.getInstance().getNodeList(object : WLCGResultListener {
            override fun succes(data: String?) {
                listener.onResult(data)
            }

            override fun error(code: Int, message: String?) {
                listener.error(code, message)
            }
        })
    }

    /**
     * Environment, device id and package name reach the engine; type and userId are not passed on.
     */
    override fun setSdkRuntimeEnvironment(type: Int, env: String, userId: String, deviceId: String) {
        WLCGGameService.getInstance().setAppEnv(env)
        WLCGGameService.getInstance().setAppDeviceId(deviceId)
        WLCGGameService.getInstance().setAppPackageName(AppUtils.getApplication().packageName)
    }

    override fun sendToGame(data: String) {
        sendMsgToGame(data)
    }

    /** A message for the game on a named channel (IME input, combo results): the base's bookkeeping, then the stream. */
    override fun sendMsgToGame(msg: String?, name: String) {
        // The base's bookkeeping runs before the message is encrypted and sent.
        super.sendMsgToGame(msg, name)
        sendMsgToGame(msg)
    }

    override fun keepAliveForGame() {
        WLCGGameService.getInstance().keepAliveForGame()
    }

    override fun reconnect() {
        reconnectServer2()
    }

    override fun notifyExit(code: Int, reason: Int) {
        exitGame2(code, reason)
    }

    /** As the float menu's gear: top is the bitrate, bottom goes to autoBitrateAdjust. */
    override fun setBitrate(bottom: Int, top: Int) {
        // top sets the bitrate, then bottom goes to automatic adjustment, the same order
        // BitrateRangeObserver uses.
        WLCGGameService.getInstance().setBitrate(top)
        WLCGGameService.getInstance().autoBitrateAdjust(bottom)
    }

    override fun setCustomSensorParameter(x: Double, y: Double) {
        WLCGGameService.getInstance().setCustomSensorParameter(x, y)
    }

    override fun openSensor(open: Boolean) {
        WLCGGameService.getInstance().openSensor(open)
    }

    override fun openAutoReconnectServer(open: Boolean) {
        WLCGGameService.getInstance().openAutoReconnectServer(open)
    }

    override fun setVideoScreen(mode: Int) {
        WLCGGameService.getInstance().setVideoScreen(mode)
    }

    /**
     * Builds a new BadNetworkTipQueue on each call.
     */
    object ObjectFactory : Lambda<BadNetworkTipQueue>(0), () -> BadNetworkTipQueue {
        override operator fun invoke(): BadNetworkTipQueue {
            return BadNetworkTipQueue()
        }
    }

    /**
     * A chosen bitrate is reported, stored as the session's top, and applied to the engine.
     */
    object BitrateObserver : Observer<Int> {
        override fun onChanged(newSettings: Int) {
            H5LogReporter.getInstance().reportStep("obrevo", mutableMapOf(), ObrevoStep.CHOICE_BITRATE, newSettings.toString())
            Logger.debug("设置码率：$newSettings")
            GameSessionInfo.setBitrateTop(newSettings)
            WLCGGameService.getInstance().setBitrate(newSettings)
        }
    }

    /**
     * Like BitrateObserver, then bottom goes to automatic bitrate adjustment.
     */
    object BitrateRangeObserver : Observer<FloatMlRecyclerViewBean> {
        override fun onChanged(it: FloatMlRecyclerViewBean) {
            H5LogReporter.getInstance().reportStep("obrevo", mutableMapOf(), ObrevoStep.CHOICE_BITRATE, it.toString())
            Logger.debug("设置码率：$it")
            GameSessionInfo.setBitrateTop(it.top)
            WLCGGameService.getInstance().setBitrate(it.top)
            WLCGGameService.getInstance().autoBitrateAdjust(it.bottom)
        }
    }

    /**
     * Sends only keepAliveForGame to the engine; no touch events.
     */
    object SimulateTapAction : Lambda<Unit>(0), () -> Unit {
        override operator fun invoke() {
            Logger.debug("simulateTap inner")
            WLCGGameService.getInstance().keepAliveForGame()
        }
    }

    object EmptyAction : Lambda<Unit>(0), () -> Unit {
        override operator fun invoke() {
        }
    }

    /**
     * Dismisses the dialog it was built with.
     */
    class DismissDialogAction(private var dialog: MessageRemarkDialog) : Lambda<Unit>(0), () -> Unit {
        override operator fun invoke() {
            dialog.dismiss()
        }
    }

    object IdleAction : Lambda<Unit>(0), () -> Unit {

        override fun invoke() {
        }
    }

    /**
     * Exit reason 4, then MainActivity shows the error code, the dialog is dismissed and the
     * activity finishes.
     */
    class ReasonDismissAction(
        private var dialog: MessageRemarkDialog, private var holder: WLSdkHolder,
        private var type: Int, private var code: Int
    ) : Lambda<Unit>(0), () -> Unit {
        /**
         * Each cast throws ClassCastException if gameActivity() is not a MainActivity.
         */
        override operator fun invoke() {
            (holder.mainViewModel.activity as MainActivity).setExitReason(4)
            (holder.mainViewModel.activity as MainActivity)
                .showErrorCode(code, null, "")
            dialog.dismiss()
            holder.gameActivity().finish()
        }
    }

    /**
     * Exit reason 2 with choice 1 tracked; unless the charge function is shielded, result 10 is
     * set before finish so the calling activity receives it.
     */
    class ChargeConfirmAction(
        private var dialog: MessageRemarkDialog, private var holder: WLSdkHolder,
        private var type: Int, private var code: Int
    ) : Lambda<Unit>(0), () -> Unit {
        override operator fun invoke() {
            (holder.mainViewModel.activity as MainActivity).setExitReason(2)
            TrackUtils.track(ActionType.TIME_OUT_CHOICE, TrackOpWithProvider(1), false)
            dialog.dismiss()
            // Checked against the dialog's context, which decides whether result 10 goes back.
            if (!CloudConfig.isFunctionShielded(dialog.context, "cg.key_function_charge")) {
                holder.gameActivity().setResult(10, Intent())
            }
            holder.gameActivity().finish()

        }
    }

    /**
     * Exit reason 2 with choice 2 tracked; the activity finishes without setting a result.
     */
    class TimeoutChoiceAction(
        private var dialog: MessageRemarkDialog,
        private var holder: WLSdkHolder, private var type: Int, private var code: Int
    ) : Lambda<Unit>(0), () -> Unit {
        override operator fun invoke() {
            (holder.mainViewModel.activity as MainActivity).setExitReason(2)
            dialog.dismiss()
            TrackUtils.track(ActionType.TIME_OUT_CHOICE, TrackOpWithProvider(2), false)
            holder.gameActivity().finish()
        }
    }

    /**
     * The caller's block runs first, then the reason is recorded, the code shown, the dialog
     * dismissed and the activity finished.
     */
    class ConfirmAndExitAction(
        private var dialog: MessageRemarkDialog, private var holder: WLSdkHolder,
        private var onConfirmClickBlock: Function0<Unit>, private var reason: Int, private var code: Int
    ) : Lambda<Unit>(0), () -> Unit {
        override operator fun invoke() {
            onConfirmClickBlock.invoke()
            (holder.mainViewModel.activity as MainActivity).setExitReason(reason)
            (holder.mainViewModel.activity as MainActivity)
                .showErrorCode(code, null, "")
            dialog.dismiss()
            holder.gameActivity().finish()
        }
    }

    /**
     * Reads enable_bad_network_tip with default false, a different Box key and default from
     * isBadNetworkEnabled's bad_network_tip_enable.
     */
    object BadNetworkTipEnabledProvider : Lambda<Boolean>(0), () -> Boolean {
        override operator fun invoke(): Boolean {
            return Box.getBoolean("enable_bad_network_tip", false)
        }
    }

    /**
     * Reads ratio_show_bad_network_tip, a different key from fpsThreshold's large_ratio_to_tip,
     * with the same 0.6 default.
     */
    object BadNetworkTipRatioProvider : Lambda<Float>(0), () -> Float {
        override operator fun invoke(): Float {
            return Box.getFloat("ratio_show_bad_network_tip", 0.6f)
        }
    }

    /**
     * Only logs when run.
     */
    object KeepAliveCancelRunnable : Action {
        override fun run() {
            Logger.debug("keepAlive has been canceled")
        }
    }

    class ExitResultCallbackB : IAccountModule.IExitCallback {
        override fun onSuccess(message: String) {
        }

        override fun onFailed(code: Int, e: Exception) {
        }
    }

    class ExitResultCallbackAlt : IAccountModule.IExitCallback {
        override fun onSuccess(message: String) {
        }

        override fun onFailed(code: Int, e: Exception) {
        }
    }

    /**
     * Passed to the account module's exitGame; both success and failure are ignored.
     */
    class ExitResultCallback : IAccountModule.IExitCallback {
        override fun onSuccess(message: String) {
        }

        override fun onFailed(code: Int, e: Exception) {
        }
    }

    object NoOpAction : Lambda<Unit>(0), () -> Unit {
        override operator fun invoke() {
        }
    }

    object DoNothingAction : Lambda<Unit>(0), () -> Unit {
        override operator fun invoke() {
        }
    }

    companion object {

        /**
         * Outer message types in a GameDataEntity's f field.
         */
        const val INVOKE_TYPE = "invoke"
        const val INVOKE_RETURN_TYPE = "invoke_return"
        const val WEBVIEW_TYPE = "webview"
        /**
         * Compared case-sensitively through TextUtils.equals, so only "Init" takes the login_init
         * path.
         */
        const val INIT_TYPE = "Init"
        const val LOAD_TYPE = "load"
        const val SHOW_TYPE = "show"
        /**
         * Type of the outgoing message that makes sendMsgToGame pop webViewStack.
         */
        const val ON_WEBVIEW_PAGE_CLOSE_TYPE = "on_get_webview_page_close"

        const val DEFAULT_PRIORITY = 1
        const val ONE_MINUTE_MS = 60 * 1000L

        const val FRESHER_WIZARD_KEY = "key_fresher_wizard_has_shown"

        /** The name the play screen and the launch chain find this holder by. */
        const val PROVIDER_NAME = "obrevo"

        /**
         * Posts a tap to the main handler and returns at once.
         */
        fun simulateTap() {
            Logger.d("call simulateTap")
            // After 500 ms, a down and then an up at (-5, -5) reach the engine as a custom mouse
            // event.
            AppUtils.mainHandler.postDelayed({
                // 模拟点击
                WLCGGameService.getInstance().onCustomMouseEvent(
                    MotionEvent.ACTION_DOWN,
                    -5, -5, 0
                )
                WLCGGameService.getInstance().onCustomMouseEvent(
                    MotionEvent.ACTION_UP, -5, -5, 0
                )
            }, 500L)
        }
    }
}
