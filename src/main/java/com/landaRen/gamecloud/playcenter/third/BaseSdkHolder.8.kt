/*
 * Keeps the shared state and callbacks of an SDK holder for a running cloud game session. It
 * covers first-frame start-up, foreground, pause and resume, network-state reports and messages
 * sent back by the game. Every setter and method first checks m__m: when it is set and its
 * isRedirect returns true for the key and index, the call and its arguments go to
 * invocationDispatch and the local body is skipped. onFirstFrame runs once the game shows its
 * first frame; it marks the session started, posts readiness, float and sensor defaults to the
 * MainViewModel, and registers announcement callbacks that switch keepAlive. sendMsgToGame reads
 * each game message by its function name and changes the WebView stack, the keep-alive state, the
 * pending login-pay index or the login state.
 */
package com.landaren.gamecloud.playcenter.third

import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import app.config.CloudConstants
import game.GameStateHolder
import log.Logger
import plugin.PluginUpdateCallback
import app.report.ReportData
import app.tools.JsonUtils
import app.tools.SharedPrefsEditor
import tracker.ActionTracker
import track.GameSessionInfo
import track.TrackReporter
import ui.GamepadDialog
import update.UpdateManager
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.manager.ZennoRioStep
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.commonlib.utils.getApplication
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.zennorio.richTap.RichTapManager
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackEnterGame
import com.landaren.combo.MHYCombo
import com.landaren.combo.interf.INoticeModule
import com.landaren.gamecloud.torvinor.TorviNorManager
import com.landaren.gamecloud.torvinor.SdkLoginManager
import com.landaren.gamecloud.playcenter.entity.FloatMlRecyclerViewBean
import com.landaren.gamecloud.playcenter.entity.GameDataEntity
import com.landaren.gamecloud.playcenter.entity.SensorLevel
import com.landaren.gamecloud.playcenter.entity.SensorLevels
import com.landaren.gamecloud.playcenter.main.MainViewModel
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.Stack
import org.json.JSONObject

// This file is an excerpt of a larger class. Here sit the first-frame start-up, the network-state and
// lifecycle callbacks, the handling of messages sent to the game, and the setters of the
// gamepad, back-to-app and report state. Among the members it uses but declares elsewhere are:
//   private fun checkBadNetwork(netStateBean: ReportData)
//   private fun checkBadNetworkV2(netStateBean: ReportData)
//   private fun checkBadPerformance(netStateBean: ReportData)
//   private fun checkGameEventWebViewKeepAlive(webViewName: String, data: String)
//   private fun keepGameAlive(enabled: Boolean, mode: Int)
//   val activity: AppCompatActivity
//   fun keepAlive(enabled: Boolean)
//   open fun voxResume()
//   class WebViewRecord
abstract class BaseSdkHolder() : SdkHolderService {
    /**
     * Belongs to the companion, so one value is shared by every instance; the redirect check at
     * the top of each member reads it.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Sent as the transaction number in the ENTER_GAME report from onFirstFrame; null is sent as
     * an empty string.
     */
    var mDispatchTransNo: String? = null
        set(value) {
            m__m?.let {
                if (it.isRedirect("6983c11c", 5)) {
                    it.invocationDispatch("6983c11c", 5, this, value)
                    return
                }
            }
            field = value
        }

    var mBackgroundTriggerCode: Int? = null
        set(value) {
            m__m?.let {
                if (it.isRedirect("6983c11c", 28)) {
                    it.invocationDispatch("6983c11c", 28, this, value)
                    return
                }
            }
            field = value
        }

    /**
     * Set to the current time in milliseconds each time onForeground runs.
     */
    var mBackToAppTimestamp: Long? = null
        set(value) {
            m__m?.let {
                if (it.isRedirect("6983c11c", 26)) {
                    it.invocationDispatch("6983c11c", 26, this, value)
                    return
                }
            }
            field = value
        }

    var lastGamepadToastTime = 0L
        set(value) {
            m__m?.let {
                if (it.isRedirect("6983c11c", 92)) {
                    it.invocationDispatch("6983c11c", 92, this, value)
                    return
                }
            }
            field = value
        }

    var mEnableSuperResolution = false
        set(value) {
            m__m?.let {
                if (it.isRedirect("6983c11c", 24)) {
                    it.invocationDispatch("6983c11c", 24, this, value)
                    return
                }
            }
            field = value
        }

    /**
     * 手柄生效弹窗
     */
    var firstUseGamepadDialog: GamepadDialog? = null
        set(value) {
            m__m?.let {
                if (it.isRedirect("6983c11c", 96)) {
                    it.invocationDispatch("6983c11c", 96, this, value)
                    return
                }
            }
            field = value
        }

    var mMainViewModel: MainViewModel? = null

    /**
     * -999999 means no login-pay call is pending; sendMsgToGame resets it to this value once a
     * matching response with data arrives.
     */
    var lastLoginPayIndex: Int = -999999
        set(value) {
            m__m?.let {
                if (it.isRedirect("6983c11c", 9)) {
                    it.invocationDispatch("6983c11c", 9, this, value)
                    return
                }
            }
            field = value
        }
    /**
     * Lets onFirstFrame record the first-frame time only once; later calls keep the first value.
     */
    private var isStartGameScreenSuccess: Boolean = false

    /**
     * The top entry is the most recently opened WebView; a close message pops it only when the
     * names match.
     */
    protected val mWebViewStack: Stack<WebViewRecord> = Stack()
    /**
     * A deferred dialog action; it runs when the stack empties or its new top is fullscreen, and
     * is then replaced by a no-op so it runs at most once.
     */
    protected var mShowDialogBlock: () -> Unit = {}

    /**
     * Compared with the name of each closing WebView; on a match it is cleared and
     * keepGameAlive(true, 0) is called.
     */
    private var mGameEventKeepAliveWebViewName = ""
    var mGameDataReportFilterSet: Set<Long> = setOf()
        set(value) {
            m__m?.let {
                if (it.isRedirect("6983c11c", 41)) {
                    it.invocationDispatch("6983c11c", 41, this, value)
                    return
                }
            }
            field = value
        }
    var isGamepadEnable = false
        set(value) {
            m__m?.let {
                if (it.isRedirect("6983c11c", 17)) {
                    it.invocationDispatch("6983c11c", 17, this, value)
                    return
                }
            }
            field = value
        }
    var configGamepadEnable = false
        set(value) {
            m__m?.let {
                if (it.isRedirect("6983c11c", 22)) {
                    it.invocationDispatch("6983c11c", 22, this, value)
                    return
                }
            }
            field = value
        }

    fun onFirstFrame() {
        m__m?.let {
            if (it.isRedirect("6983c11c", 67)) {
                it.invocationDispatch("6983c11c", 67, this)
                return
            }
        }

        // Resets the update state and reports START_GAME_SUCCESS before the session state below is
        // set.
        UpdateManager.instance.reset()
        TrackReporter.getInstance().report(providerName(), LinkedHashMap(), ZennoRioStep.START_GAME_SUCCESS)
        RichTapManager.init(getApplication())
        if (CloudConstants.isWebViewAnimationEnabled()) {
            TorviNorManager.getInstance().invoke("info_web_view_animation_enable", "true", -1)
        }

        // Only the first call records the first-frame time; a repeated call keeps the original
        // timestamp.
        if (!isStartGameScreenSuccess) {
            GameStateHolder.setFirstFrameTime(System.currentTimeMillis())
        }
        isStartGameScreenSuccess = true
        mMainViewModel?.setGameStarted(true)
        // 上报游戏启动成功事件
        ActionTracker.report(
            ActionType.ENTER_GAME, TrackEnterGame(mDispatchTransNo ?: "",
            GameSessionInfo.getGameId(),
            GameSessionInfo.getAccountId(),
            GameSessionInfo.getChannelId()))
        // Saves the last entered node under a fixed preference key, but only when it is non-empty,
        // so an earlier saved node is not overwritten with an empty one.
        GameStateHolder.run {
            if (!TextUtils.isEmpty(getLastEnterNode())) {
                SharedPrefsEditor.putString(
                    SPUtils.getInstance(), "key_node_of_last_time_enter", getLastEnterNode())
            }
        }
        // Sets the launch time and retry count back to zero now that the game has started.
        GameSessionInfo.run {
            setLaunchTime(0)
            setRetryCount(0)
        }

        // postValue can be called from any thread; observers receive the value on the main thread.
        mMainViewModel?.run {
            gameReady?.postValue(true)
        }

        // Posts the selected float entry, or the first entry if none is selected. For example, [A,
        // B(selected)] posts B and [A, B] posts A; an empty list posts nothing.
        if (GameStateHolder.getFloatMlList().isNotEmpty()) {
            var currentFloatMl: FloatMlRecyclerViewBean? =
                GameStateHolder.getFloatMlList().find { floatMl ->
                    return@find floatMl.selected
                }
            if (null == currentFloatMl) {
                currentFloatMl = GameStateHolder.getFloatMlList()[0]
            }
            mMainViewModel?.run {
                selectedFloatMl?.postValue(currentFloatMl)
            }
        }

        // The sensor stays on when the open_sensor flag is absent.
        openSensor(Box.getBoolean("open_sensor", true))

        // Looks up the default level in the levels map by its defaultLevel key; if the levels, the
        // key or the entry are missing, no custom sensor parameter is set.
        val sensorLevel: SensorLevels? = GameStateHolder.getSensorLevels()
        var level: SensorLevel? = null
        sensorLevel?.levels?.let {
            level = it[GameStateHolder.getSensorLevels()?.defaultLevel]
        }
        level?.let {
            setCustomSensorParameter(it.x, it.y)
            Logger.log("set sensor parameter onStart (use default) : (${it.x} , ${it.y})")
        }

        // The activity getter is read before the announcement callbacks are registered.
        activity
        // When noticeModule returns null, no announcement callbacks are registered.
        MHYCombo.noticeModule()?.registerOnAnnouncementEvent(object : INoticeModule.IOnAnnouncementEvent {
            // This field shadows the companion m__m, so the checks in onClose and onShow read this
            // one instead.
            var m__m: RuntimeDirector? = null

            override fun onClose() {
                m__m?.let {
                    if (it.isRedirect("-6c75ba0d", 0)) {
                        it.invocationDispatch("-6c75ba0d", 0, this)
                        return
                    }
                }
                // When the announcement closes, keep-alive is turned back on, a tap is simulated
                // and the announcement state is reset to (false, 0).
                keepAlive(true)
                simulateTap()
                mMainViewModel?.announcementState?.update(Pair(false, 0))
            }

            override fun onShow() {
                m__m?.let {
                    if (it.isRedirect("-6c75ba0d", 1)) {
                        it.invocationDispatch("-6c75ba0d", 1, this)
                        return
                    }
                }
                // Keep-alive is turned off while an announcement is showing.
                keepAlive(false)
            }
        })
    }

    override fun onForeground() {
        m__m?.let {
            if (it.isRedirect("6983c11c", 114)) {
                it.invocationDispatch("6983c11c", 114, this)
                return
            }
        }
        mBackToAppTimestamp = System.currentTimeMillis()
        voxResume()
    }

    fun onNetState(netStateBean: ReportData) {
        m__m?.let {
            if (it.isRedirect("6983c11c", 79)) {
                it.invocationDispatch("6983c11c", 79, this, netStateBean)
                return
            }
        }
        // Posts the raw report to the UI first, then runs the three checks in this order on the
        // same report.
        mMainViewModel?.netStateHolder?.liveData?.postValue(netStateBean)
        checkBadNetwork(netStateBean)
        checkBadNetworkV2(netStateBean)
        checkBadPerformance(netStateBean)
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_PAUSE)
    open fun onPause() {
        m__m?.let {
            if (it.isRedirect("6983c11c", 112)) {
                it.invocationDispatch("6983c11c", 112, this)
                return
            }
        }
        Logger.log("onPause")
        // Reports PAUSE_GAME and pauses haptics; onResume reports RESUME_GAME but does not restart
        // haptics here.
        TrackReporter.getInstance().report(providerName(), LinkedHashMap(), ZennoRioStep.PAUSE_GAME)
        RichTapManager.pause()
    }

    override fun onPopNotificationEnd() {
        m__m?.let {
            if (it.isRedirect("6983c11c", 117)) {
                it.invocationDispatch("6983c11c", 117, this)
                return
            }
        }
        super.onPopNotificationEnd()
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    open fun onResume() {
        m__m?.let {
            if (it.isRedirect("6983c11c", 113)) {
                it.invocationDispatch("6983c11c", 113, this)
                return
            }
        }
        Logger.log("onResume")
        TrackReporter.getInstance().report(providerName(), LinkedHashMap(), ZennoRioStep.RESUME_GAME)
    }

    fun parseGameControlMode(data: String?) {
        m__m?.let {
            if (it.isRedirect("6983c11c", 90)) {
                it.invocationDispatch("6983c11c", 90, this, data)
                return
            }
        }
        // Expects a payload such as {"control_mode":"default"}: "default" posts false and
        // "gamepad" posts true. Any other value leaves the mode unchanged, and null or malformed
        // data is caught and ignored.
        try {
            // {\"control_mode\":\"default\"}
            val json = JSONObject(data).getString("control_mode")
            if (json == "default") {
                mMainViewModel?.gamepadMode?.postValue(false)
            } else if (json == "gamepad") {
                mMainViewModel?.gamepadMode?.postValue(true)
            }
        } catch (e: Exception) {
        }
    }

    open fun richTap(tapEventName: String) {
        m__m?.let {
            if (it.isRedirect("6983c11c", 104)) {
                it.invocationDispatch("6983c11c", 104, this, tapEventName)
                return
            }
        }
        Logger.log("richTap")
        // Plays the named haptic effect through RichTapManager.
        RichTapManager.play(tapEventName)
    }

    override fun rollbackSdk(workPath: String, updatePluginCallback: PluginUpdateCallback) {
        m__m?.let {
            if (it.isRedirect("6983c11c", 47)) {
                it.invocationDispatch("6983c11c", 47, this, workPath, updatePluginCallback)
                return
            }
        }
    }

    override fun sendMsgToGame(msg: String?, name: String) {
        m__m?.let {
            if (it.isRedirect("6983c11c", 51)) {
                it.invocationDispatch("6983c11c", 51, this, msg, name)
                return
            }
        }
        // A null or empty message is ignored before parsing.
        if (TextUtils.isEmpty(msg)) {
            return
        }

        // The message carries a function name in f and a JSON payload string in p; the branches
        // below choose by f.
        val data = JsonUtils.fromJson(msg!!, GameDataEntity::class.java)
        try {
            // When a page finishes, its name and data are passed on to the keep-alive check.
            if (data.f == "on_get_webview_page_finish") {
                val obj = JSONObject(data.p)
                checkGameEventWebViewKeepAlive(obj.getString("name") ?: "", obj.getString("data")
                    ?: "")
            } else if(data.f == "on_get_webview_page_close"){
                val webViewName = JSONObject(data.p).getString("name") ?: ""
                // Restores game keep-alive only if the closing WebView is the one recorded in
                // mGameEventKeepAliveWebViewName.
                if (mGameEventKeepAliveWebViewName == webViewName) {
                    mGameEventKeepAliveWebViewName = ""
                    keepGameAlive(true, 0)
                }

                // Pops only when the closing WebView is on top; closing one lower in the stack
                // leaves the stack unchanged and is only logged.
                if(mWebViewStack.isNotEmpty()
                    && mWebViewStack.peek().name == webViewName) {
                    mWebViewStack.pop()
                } else {
                    Logger.log("close WebView but not the top.")
                }

                // For example, with stack [A(fullscreen), B], closing B pops B, leaves fullscreen
                // A on top and runs the pending dialog block.
                if(mWebViewStack.isEmpty()
                    || (mWebViewStack.isNotEmpty() && mWebViewStack.peek().isFullscreen)) {
                    mShowDialogBlock.invoke()
                    mShowDialogBlock = {}
                }

                // Keep-alive comes back on only after every tracked WebView is closed.
                if(mWebViewStack.isEmpty()) {
                    keepAlive(true)
                }

            } else if (data.f == "on_get_invoke_response") {
                val map = JsonUtils.parseMap(data.p)
                if(map != null){
                    val index = map["index"]?.toString()?.toDouble()?.toInt() ?: -999999
                    val data = map["data"]?.toString() ?: ""

                    // A response counts only if its index equals the pending login-pay index and
                    // its data is non-empty. The index is then cleared, so a second response with
                    // the same index is ignored.
                    if(index == lastLoginPayIndex && (!TextUtils.isEmpty(data))){
                        lastLoginPayIndex = -999999
                        val info = JsonUtils.parseMap(data)
                        if(info != null) {
                            // The login-pay report is sent only when ret is 0; a missing ret
                            // becomes -1 and sends nothing.
                            val code = info["ret"]?.toString()?.toDouble()?.toInt() ?: -1
                            if(code == 0) {
                                mMainViewModel?.reportLoginPay()
                            }
                        }
                    }

                }
            } else if(data.f == "on_notification_callback"){
                val event = JSONObject(data.p).getString("event") ?: ""
                // A logout notification logs the user out without a confirmation prompt; other
                // events are ignored.
                if(event == "logout" ) {
                    SdkLoginManager.getInstance().logoutWithoutConfirm()
                }
            }
        } catch (e: Exception) {
        }

    }

}
