/*
 * Runs the game screen's UI around a cloud game session: it shows and reports notices, checks once
 * whether the game has started, queues top-tip popups, returns typed text to the game and turns on
 * pointer capture for gamepads. mSdkHolderService is the channel to the game, and most methods do
 * nothing when it is null or not a BaseSdkHolder. showTopNotice moves itself onto the main thread
 * before it reads topTipsPopupWindow or mPendingNotice. hideEditText reads the input view's text
 * and tag before it resets them.
 */
package com.landaren.gamecloud.playcenter.main

import base.BaseActivity
import base.NoticesConfig
import callback.ActivityCallbacks
import dialog.NotificationDialog
import json.JsonObjectUtils
import log.Logger
import network.NoticeApi
import network.RetrofitClient
import res.R
import rx.ErrorConsumer
import ui.InputDialog
import util.Base64Utils
import app.tools.JsonUtils
import util.KeyboardUtils
import util.getMainHandler
import V8.A_2
import X8.B_2
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Looper
import android.text.InputType
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import androidx.annotation.ColorRes
import com.landaren.zennorio.commonlib.utils.observeOnMain
import com.landaren.zennorio.commonlib.view.dialog.ContentCountDownMessageDialog
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.gamecloud.playcenter.third.BaseSdkHolder
import com.landaren.gamecloud.playcenter.view.GameInputView
import org.json.JSONObject

class MainActivity : BaseActivity(), ActivityCallbacks {

    companion object {
        const val DEFAULT_COUNT = 10
    }

    /**
     * The game connection used by checkGameReady, hideEditText and setupPointCapture; each does
     * nothing while this is null.
     */
    private var mSdkHolderService: SdkHolderService? = null

    // input dialog
    private var inputMethodManager: InputMethodManager? = null
    private var isFinishing = false
    private var countDownStartTime: Long = 0

    private var gradientDrawable: GradientDrawable? = null

    private var countDownDialog: ContentCountDownMessageDialog? = null

    // 游戏是否加载完成
    private var mGameLoaded = false

    private var topTipsPopupWindow: PopupWindow? = null

    private var inputDialog: InputDialog? = null

    private var gameInputView: GameInputView? = null

    private var status = 1

    private val lazyValue: A_2<*>

    /**
     * Does nothing when NoticesConfig has no notices or when B_2.K0 returns null; otherwise it
     * shows the dialog and sends the report.
     */
    fun showNotificationDialog() {
        NoticesConfig.getNotices()?.let { notices ->
            B_2.K0(notices)?.let {
                NotificationDialog(this, it).apply {
                    setOnDismissListener { di ->
                        onNoticeDialogDismiss(this@MainActivity, di)
                    }
                    // 展示游戏通知
                    show()

                    // The report goes out as soon as the dialog is shown, without waiting for the
                    // user, with the id as a string in a one-entry map; its success result is
                    // ignored and its errors go to ErrorConsumer.
                    RetrofitClient.create(NoticeApi::class.java).report(
                        mapOf("id" to it.id.toString())
                    ).observeOnMain().E5({ }, ErrorConsumer())
                }
            }
        }
    }

    /**
     * Runs only while the activity is neither finishing nor destroyed; the notice refresh is
     * posted even when the holder check below fails.
     */
    fun checkGameReady() {
        // isFinishing() here calls the Activity method, not the isFinishing field.
        if (!isFinishing() && !isDestroyed) {
            (mSdkHolderService as? BaseSdkHolder)?.let {
                // The game counts as started only when the start screen succeeded and no
                // cloud-pass retry is under way; then onResolutionTimeout is scheduled with a
                // delay of 3.
                if (it.isStartGameScreenSuccess && !it.mIsRetryDispatchGameWithCloudPass) {
                    getLaunchViewModel().onGameStarted()
                    getLaunchViewModel().schedule(3L) {
                        onResolutionTimeout(this)
                    }
                }
            }

            getMainHandler().postDelayed({
                refreshNotices(this)
            }, 1_000)
        }
    }

    fun updateState() {
    }

    // 展示top tips
    fun showTopNotice(
        leftTips: CharSequence?,
        rightTips: CharSequence?,
        action: Runnable?,
        durationMs: Long,
        dismissOnTap: Boolean,
        showIcon: Boolean,
        onDismiss: Runnable?,
        subTitle: CharSequence?,
        @ColorRes textStyle: Int,
        extraText: CharSequence?,
        id: Long,
        style: Int
    ) {
        Logger.log("showTopNotice : left = $leftTips, right = $rightTips, subTitle = $subTitle, id = $id, type = $style")

        // A notice that arrives while a popup is pending is dropped, not queued.
        if (isPopupPending()) {
            return
        }

        // Calls from other threads post the same arguments to the main handler and return, so the
        // whole method, including the pending check, runs again on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post {
                showTopNotice(
                    leftTips,
                    rightTips,
                    action,
                    durationMs,
                    dismissOnTap,
                    showIcon,
                    onDismiss,
                    subTitle,
                    textStyle,
                    extraText,
                    id,
                    style
                )
            }
            return
        }

        if (topTipsPopupWindow?.isShowing == true) {
            // 弹窗展示时，新通知在队列中排队
            Logger.log("showTopNotice : topTipsPopupWindow isShowing")

            // Ids above 0, plus -100 and -102, are deduplicated: with a popup tagged 5 showing,
            // another id 5 is dropped and id 6 is queued. Any other id, such as the default -1, is
            // always queued, so repeats pile up.
            if (id > 0 || id == -100L || id == -102L) {
                // 新通知和旧通知比较，如果和队列中存在的id相同，则不显示新通知
                mPendingNotice.find { it.id == id } ?: run {
                    // If the content view's tag is not a Long, the cast gives null, the ids don't
                    // match and the notice is queued.
                    val isCurrentShown = (topTipsPopupWindow?.contentView?.tag as? Long) == id
                    if (!isCurrentShown) {
                        Logger.log("showTopNotice : add mPendingNotice")
                        mPendingNotice.add(
                            ToastConfig(
                                leftTips,
                                rightTips,
                                action,
                                durationMs,
                                dismissOnTap,
                                showIcon,
                                onDismiss,
                                subTitle,
                                textStyle,
                                extraText,
                                id,
                                style
                            )
                        )
                    }
                }
            } else {
                // 其他通知不区分id，直接入队
                Logger.log("showTopNotice : add mPendingNotice")
                mPendingNotice.add(
                    ToastConfig(
                        leftTips,
                        rightTips,
                        action,
                        durationMs,
                        dismissOnTap,
                        showIcon,
                        onDismiss,
                        subTitle,
                        textStyle,
                        extraText,
                        id,
                        style
                    )
                )
            }
        } else {
            // 直接展示
            Logger.log("showTopNotice : showTopTipsPopupWindow")
            onDismiss?.run()
            showTopTips(
                leftTips,
                rightTips,
                action,
                durationMs,
                dismissOnTap,
                showIcon,
                onDismiss,
                subTitle,
                textStyle,
                extraText,
                id,
                style
            )
        }
    }

    /**
     * Holds one queued call's arguments. Its defaults (duration 7, id -1, empty subtitle and extra
     * text) apply to the subclasses below, which set only the style.
     */
    open class ToastConfig(
        val left: CharSequence?,
        val right: CharSequence?,
        val action: Runnable?,
        val durationMs: Long = 7L,
        val dismissOnTap: Boolean = false,
        val showIcon: Boolean = false,
        val onDismiss: Runnable?,
        val subTitle: CharSequence? = "",
        @ColorRes val textStyle: Int = R.color.text_btn_style2,
        val extraText: CharSequence? = "",
        val id: Long = -1L,
        val style: Int,
    )

    /**
     * showTopNotice appends here only after it has moved to the main thread, so all additions come
     * from one thread.
     */
    private val mPendingNotice: ArrayList<ToastConfig> = arrayListOf()

    /**
     * Has no text, action or dismiss callback; it differs from ActionTips only by style 1 against
     * 15.
     */
    inner class CountDownTips : ToastConfig(null, null, null, onDismiss = null, style = 1)

    inner class ActionTips : ToastConfig(null, null, null, onDismiss = null, style = 15)

    override fun onLogout() {
    }

    //隐藏输入框逻辑
    fun hideEditText(inputName: String?) {
        Logger.log("hideEditText inputName = $inputName")
        if (inputName != gameInputView?.tag) {
            // 如果不是当前输入框,不关闭
            return
        }
        gameInputView?.let { KeyboardUtils.hideSoftInput(this, it) }
        // The text is sent even when it is empty; only a null view or null text skips sending.
        gameInputView?.text?.toString()?.let {
            val tag = gameInputView?.tag
            // A tagged input sends a JSON IME event through sendMsgToGame on the "IME" channel; an
            // untagged one passes the raw text to sendEditMsgToGame.
            if (tag != null) {
                try {
                    val jsonMessage = JSONObject().apply {
                        put("event_type", "ime_input")
                    }
                    val jsonData = JSONObject().apply {
                        // For this one tag value, the name field is left out of the event.
                        if (tag != "input_name_default_1024_112233") {
                            put("name", tag)
                        }
                        put("mode", 0)
                        // The text is converted to UTF-8 bytes and then Base64-encoded, which
                        // keeps any characters intact inside the JSON.
                        put("text", Base64Utils.encode(it.toByteArray(Charsets.UTF_8)))
                    }
                    // Both objects become maps so JsonUtils produces
                    // {"event_type":"ime_input","message":{"mode":0,"text":...,"name":...}}.
                    jsonMessage.put("message", JsonObjectUtils.toMap(jsonData))
                    val jsonMap = JsonObjectUtils.toMap(jsonMessage)
                    mSdkHolderService?.sendMsgToGame(JsonUtils.toJson(jsonMap), "IME")
                } catch (e: Exception) {
                    Logger.log("hideEditText exception: e: ${e.message}")
                }
            } else {
                mSdkHolderService?.sendEditMsgToGame(it, true)
            }
        }
        // This reset clears the text, input type, tag and filters. A later call with the old
        // inputName then no longer matches and returns early.
        inputDialog?.dismiss()
        gameInputView?.setText("")
        gameInputView?.inputType = InputType.TYPE_CLASS_TEXT
        gameInputView?.tag = null
        gameInputView?.filters = arrayOf()
    }

    /**
     * Turns on capture only when the holder is a BaseSdkHolder with gamepad enabled and the API
     * level is 26 (O) or higher; captured pointer events then go to consumeTouch.
     */
    fun setupPointCapture(view: View?) {
        (mSdkHolderService as? BaseSdkHolder)?.let {
            if (it.isGamepadEnable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                view?.requestPointerCapture()
                view?.setOnCapturedPointerListener { view1, event ->
                    consumeTouch(view1, event)
                }
            }
        }
    }
}
