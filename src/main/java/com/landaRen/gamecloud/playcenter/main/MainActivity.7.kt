/*
 * Hosts the cloud game session screen. Key and generic motion events go to the SDK holder service
 * before the normal dispatch. After a successful start, it checks whether the window size still
 * matches the resolution saved at game start. When the game asks for text, it shows a bottom input
 * dialog. The fields tie these together: sdkHolderService receives input, touch resets and the
 * exit call; gameController and gameInputView are built once and reused by later showEditText
 * calls; busSubscriber is lateinit and must be assigned before finish unregisters it.
 */
package com.landaren.gamecloud.playcenter.main

import android.app.Activity
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import base.BaseActivity
import base.NotifyCenter
import com.landaren.zennorio.commonlib.utils.MessageChannel
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.commonlib.view.dialog.VibrationGuideDialog
import com.landaren.zennorio.interfaces.NotifyMessage
import com.landaren.zennorio.interfaces.pay.PayService
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.RichTapAlertClose
import com.landaren.gamecloud.playcenter.ActivityStack
import com.landaren.gamecloud.playcenter.bean.ImeShowData
import com.landaren.gamecloud.playcenter.third.BaseSdkHolder
import com.landaren.gamecloud.playcenter.view.FloatViewManager
import com.landaren.gamecloud.playcenter.view.GameInputView
import config.PlayCenterConfig
import databinding.DialogGameInputBinding
import dialog.GameDialog
import extensions.setClickListener
import i18n.StringResources
import logging.Logger
import session.GameSessionManager
import tracker.ActionReporter
import utils.Base64Utils
import utils.ClickHelper
import utils.NavigationBarHelper
import utils.ScreenInfo
import utils.getBooleanValue
import utils.getMainHandler
import utils.getStringValue
import utils.putBooleanValue
import java.lang.ref.WeakReference

/**
 * Implements Function2 so an instance can be passed wherever a two-argument function is expected.
 */
class MainActivity : BaseActivity(), Function2<Any?, Any?, Any?> {
    private var finishing = false
    private var dialog: GameDialog? = null
    private var disposableWallet: s8.c_2? = null

    private var gameId: String = ""

    private var isFirstLaunch: Boolean = true


    private var inputMethodManager: InputMethodManager? = null


    // 游戏输入文本框
    private var gameController: GameDialog? = null
    private var gameInputView: GameInputView? = null

    /**
     * Dismissed in finish only if it is still showing.
     */
    var popupWindow: PopupWindow? = null

    private var countDownStartTime: Long = 0L

    lateinit var viewModel: MainViewModel

    private lateinit var scope: Lazy<ZennoRioViewModel>

    /**
     * currentTab and currentIndex are the values handed to exitGame when the activity finishes.
     */
    private var currentTab: Int = 1

    private var currentIndex: Int = 0

    private var sdkHolderService: SdkHolderService? = null

    private lateinit var busSubscriber: MessageChannel.Listener

    private var hasCard = false

    private lateinit var topTipsViewType: TopTipsViewType

    private var hasPendingCheck = false
    private var gameLoaded: Boolean = false

    private var gradientDrawable: GradientDrawable? = null
    private var dispatchCostMethod: Int? = null

    inner class CountDownTips : ToastConfig(null, null, null, listener = null, type = 1)

    inner class ActionTips : ToastConfig(null, null, null, listener = null, type = 15)

    /**
     * Returns early once the activity is finishing or destroyed. It acts only when
     * sdkHolderService is a BaseSdkHolder whose game screen has started successfully, and it
     * clears any loading notice and other notice first.
     */
    fun checkResolutionChange() {
        if (isFinishing || isDestroyed) {
            return
        }

        (sdkHolderService as? BaseSdkHolder)?.run {
            // 游戏启动成功后才检查分辨率变化
            if (isStartGameScreenSuccess()) {
                Logger.log("checkResolutionChange checkResolutionLoadingNoticeDialog.dismissDia")
                launchViewModel.dismissLoadingNotice()

                launchViewModel.dismissNotice()

                val screenWiget: Int = ScreenInfo.getScreenWidth(this@MainActivity)
                val screenHeight: Int = ScreenInfo.getScreenHeight(this@MainActivity)
                val startGameResolution: String = SPUtils.getSp().getStringValue("key_start_game_resolution")

                // The string must match the format of the saved key. For example, a 1920 by 1080
                // screen gives "1920x1080", and any other stored value triggers the tip.
                val resolution = "${screenWiget}x${screenHeight}"
                Logger.log("checkResolutionChange: resolution = $resolution, startGameResolution = $startGameResolution")
                // A zero dimension or an empty saved resolution skips both the tip and the resize.
                if (screenWiget > 0 && screenHeight > 0 && startGameResolution.isNotEmpty()) {
                    // 窗口大小或者分辨率变了，变变变！
                    if (resolution != startGameResolution) {
                        Logger.log("ResolutionChange, showToast")
                        // 分辨率发生变化
                        showToastWithConfig(
                            StringResources.getString("pc_game_window_resolution_changed_tips"),
                            StringResources.getString("common_i_know"),
                            null,
                            3L,
                            tipsId = -100L,
                            type = 10
                        )
                    }
                    // Runs whether or not the resolution changed, always resizing to the saved
                    // start resolution rather than the current one.
                    resizeGameView(startGameResolution)
                }
            }
        }
    }


    override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean {
        event ?: return super.dispatchTouchEvent(event)
        // The SDK holder gets the first chance at the event; a true result consumes it, and no
        // service counts as false.
        val processEvent = sdkHolderService?.processGenericMotionEvent(event) ?: false
        if (processEvent) {
            return true
        }
        return super.dispatchGenericMotionEvent(event)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Same ordering as generic motion: the SDK holder sees keys first, and the base dispatch
        // runs only if it declines.
        val processEvent = sdkHolderService?.processKeyEvent(event) ?: false
        if (processEvent) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Calls callback exactly once: at once when the guide was already shown or no vibration notify
     * exists, otherwise only when the guide dialog closes.
     */
    fun checkVibrationGuide(callback: () -> Unit) {
        val alreadyShown = SPUtils.getSp().getBooleanValue("key_vibration_guide_show")
        if (alreadyShown) {
            callback()
            return
        }

        // Check if a vibration notify message was received
        val dynamicNotify = NotifyCenter.getNotifyMessages()?.firstOrNull {
            it.type == NotifyMessage.NotifyType.NOTIFY_TYPE_KEY_VIBRATION.name
        }

        if (dynamicNotify != null) {
            // Show vibration guide dialog
            VibrationGuideDialog(this) { duration ->
                viewModel.getGuideDialogShowing().value = false
                callback()
                ActionReporter.report(ActionType.RICH_TAP_ALERT_CLOSE, RichTapAlertClose(0, duration))
            }.show()
            // Marks the guide as showing while the dialog is up; the close handler resets it to
            // false before running callback.
            viewModel.getGuideDialogShowing().value = true
            // The flag is saved as soon as the dialog appears, so the guide is shown at most once
            // even if it is never closed normally.
            SPUtils.getSp().putBooleanValue("key_vibration_guide_show", true)
        } else {
            // Fallback to normal flow
            callback()
        }
    }

    fun onImeVisibilityChanged(visible: Boolean) {
    }

    fun closeAboveActivities() {
        val stack = ActivityStack.getInstance().getActivities()
        // Uses the last weak reference that still points at this activity; if none is found,
        // nothing is closed.
        val weakActivity = stack.lastOrNull {
            it.get() == this
        }
        Logger.log("找到的weakActivity:${weakActivity?.get()}")
        weakActivity?.run {
            val indexOfCurrentActivity = ActivityStack.getInstance().getActivities().indexOf(this)
            val removeList = arrayListOf<WeakReference<Activity>>()
            // Every entry after this activity is finished. For example, with stack [A, this, B, C]
            // the index is 1, so B and C at 2 and 3 are finished. Entries are collected and
            // removed after the loop so indices stay valid while iterating.
            for (index in indexOfCurrentActivity + 1 until ActivityStack.getInstance().getActivities().size) {
                Logger.log("上面的activity:${ActivityStack.getInstance().getActivities()[index].get()}")
                ActivityStack.getInstance().getActivities()[index].get()?.finish()
                removeList.add(ActivityStack.getInstance().getActivities()[index])
            }
            ActivityStack.getInstance().getActivities().removeAll(removeList)
        }
    }

    fun showEditText(data: ImeShowData?) {
        try {
            // The dialog and its views are built only on the first call; later calls reuse them
            // and only reapply hint, length, text, keyboard type and tag.
            if (gameController == null) {
                val binding = DialogGameInputBinding.inflate(LayoutInflater.from(this))
                val rootView = binding.root
                ClickHelper.setClickAntiShake(rootView)
                gameController = GameDialog(this)
                gameController!!.setContentView(rootView)
                gameController?.window?.run {
                    setGravity(Gravity.BOTTOM)
                    setBackgroundDrawableResource(android.R.color.transparent)
                    // A full-screen transparent, undimmed window with ADJUST_RESIZE lets the input
                    // bar sit just above the soft keyboard.
                    setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                    setDimAmount(0f)
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

                    NavigationBarHelper.setNavigationBarVisible(this@run, false)
                }

                gameController?.setCancelable(false)

                // A tap on the background, the confirm button or the IME Done action all call
                // onTipReceived with the view's tag, which is the name from data set below.
                rootView.setClickListener {
                    onTipReceived(gameInputView?.tag?.toString())
                }

                gameInputView = binding.inputView
                binding.tvConfirm.setClickListener {
                    onTipReceived(gameInputView?.tag?.toString())
                }
                gameInputView?.setOnEditorActionListener { actionId ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        onTipReceived(gameInputView?.tag?.toString())
                    }
                }
            }

            data?.run {
                // The hint is the Base64-decoded placeholder. A null data, a null placeholder or
                // an empty placeholder all fall back to input_hint, the empty case because the let
                // block then yields null.
                place_holder?.let {
                    val test = if (it.isNotEmpty()) it else null
                    test?.run {
                        val decodeContent = Base64Utils.decode(test)
                        val realContent = decodeContent.decodeToString()
                        gameInputView?.hint = realContent
                    }
                } ?: gameInputView?.setHint(StringResources.getString("input_hint"))
            } ?: gameInputView?.setHint(StringResources.getString("input_hint"))

            // 设置最大长度限制
            data?.run {
                // -1 means no limit. Filters are never cleared otherwise, so a limit from an
                // earlier call stays on the reused view.
                val maxLength = max_text_length.toInt()
                if (maxLength != -1) {
                    gameInputView?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
                }
            }

            // 设置默认文本
            data?.run {
                val encodedText = text
                if (!encodedText.isNullOrEmpty()) {
                    val decodeDefaultContent = Base64Utils.decode(encodedText)
                    val defaultContentReal = decodeDefaultContent.decodeToString()
                    // Newlines are removed from the decoded default text, and the cursor is then
                    // placed at its end.
                    val defaultContentRealFinal = defaultContentReal.replace("\n", "")
                    Logger.log("showEditText: decodedText = $defaultContentRealFinal")
                    if (defaultContentRealFinal.isNotEmpty()) {
                        gameInputView?.also {
                            it.setText(defaultContentRealFinal)
                            it.setSelection(gameInputView?.text?.length ?: 0)
                        }

                    }
                }
            }

            // 设置不同的键盘类型
            data?.run {
                val type = this.type
                gameInputView?.run {
                    // Type 1 gives a numeric keyboard, 2 text with the visible-password variation,
                    // and any other value plain text.
                    when (type) {
                        1 -> {
                            this.inputType = InputType.TYPE_CLASS_NUMBER
                        }
                        2 -> {
                            this.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        }
                        else -> {
                            this.inputType = InputType.TYPE_CLASS_TEXT
                        }
                    }
                }
            }
            // 设置控件Tag
            gameInputView?.tag = data?.name

            // 延迟 200ms 聚焦输入框
            getMainHandler().postDelayed({
                // Posted 200 ms later so the dialog shown just below is on screen before focus and
                // the keyboard are requested.
                focusInputView(this)
            }, 200)

            gameController?.show()

            // Clears touch state held by the SDK holder once the dialog takes over input.
            sdkHolderService?.resetAllTouch()
        } catch (e: Exception) {
            // Any exception is logged and swallowed, so the dialog may be left partly configured.
            Logger.log("showEditText error: ${e.message}")
        }
    }

    /**
     * Tears down the session before the base finish: the bus listener, activities above this one,
     * the game exit, floating views and session data, notices, the popup and the window
     * controller.
     */
    override fun finish() {
        PlayCenterConfig.playHasRss = false
        PayService.setType(0)
        finishing = false

        // Throws if busSubscriber was never assigned, since it is lateinit.
        MessageChannel.getInstance().unregister(busSubscriber)

        closeAboveActivities()

        // 退出游戏
        sdkHolderService?.exitGame(currentTab, currentIndex)
        FloatViewManager.getInstance().release()
        GameSessionManager.clear()

        launchViewModel.dismissNotice()

        // 释放popup window
        popupWindow?.run {
            if (isShowing) dismiss()
        }

        if (getWindowController().isShowing()) {
            getWindowController().close()
        }

        super.finish()
    }

    // 释放资源
    fun releaseResources() {
        // dispose is called only when isDisposed is false.
        disposableWallet?.run {
            if (isDisposed) null else this
        }?.dispose()
        dialog?.dismiss()
    }


    override fun getActivityName(): String {
        return "MainActivity"
    }

    /**
     * Each call asks for applyResourcesOverride on the UI thread. Off that thread the override is
     * only posted, so the resources returned here may come before it is applied.
     */
    override fun getResources(): Resources {
        runOnUiThread {
            applyResourcesOverride(this)
        }

        return super.getResources()
    }

    companion object
}
