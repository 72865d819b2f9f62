/*
 * Runs the cloud game session screen: onCreate reads the dispatch extras, checks the session and
 * login, wires many MainViewModel LiveData observers and event bus subscriptions, then hands the
 * game view to the SdkHolderService to start. Nearly every method first asks the companion's m__m
 * whether its key is redirected and, if so, passes the call to invocationDispatch and skips its
 * own body. Top banners go through showTopNotice, which either shows the one PopupWindow via
 * showTopTips or queues a ToastConfig in pendingTips; the popup's dismiss listener drains that
 * queue one entry at a time. finish() exits the game with exitReason and errorCode, so those must
 * be set before it runs.
 */
package com.landaren.gamecloud.playcenter.main

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import androidx.activity.OnBackPressedCallback
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import app.event.NotificationMsgEvent
import dialog.NotificationDialog
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.ViewModelProvider
import app.build.BuildConfig
import app.config.CloudConstants
import app.dialog.SdkHolderLocator
import app.dialog2.LoadingDialog
import app.dialog2.MessageRemarkDialog
import app.event.CloseGameEvent
import app.event.KeepAliveEvent
import app.event.SessionRefreshEvent
import app.event.WalletEvent
import app.h5log.LoginManager2
import config.PlayCenterConfig
import tracking.GameSessionInfo
import zennorio.launch.ZennoRioConfig
import app.language.LocaleManager
import app.log.Logger
import app.page.lifecycle.disposeOnDestroy
import app.track2.TrackUtils
import app.util.setGone
import app.util.show
import app.util4.AppUtils
import app.util4.AppUtils.applySchedulers
import app.util4.AppUtils.colorToHex
import app.util4.AppUtils.dp2px
import app.util4.AppUtils.formatFreeTime
import app.util4.AppUtils.getGson
import app.util4.AppUtils.getMainHandler
import app.util4.EventBus
import app.util4.JsonUtils
import app.util4.dp2px
import app.util4.putBoolean
import app.util4.putInt
import app.util4.putString
import app.widget.span.SpaceSpan
import base.GameSession
import com.landaRen.cloudgames.ys.R
import com.landaRen.support.utils.Base64Utils
import com.landaRen.support.utils.ScreenUtils
import com.landaren.combo.MHYCombo
import com.landaren.gamecloud.playcenter.bean.ImeShowData
import com.landaren.gamecloud.playcenter.third.BaseSdkHolder
import com.landaren.gamecloud.playcenter.utils.NetStateManager
import com.landaren.gamecloud.playcenter.view.FloatViewAbove13
import com.landaren.gamecloud.playcenter.view.FloatViewManager
import com.landaren.gamecloud.playcenter.view.GameInputView
import com.landaren.gamecloud.playcenter.view.NetStateView
import com.landaren.hotfix.runtime.patch.EmptyArgs
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import app.config.BaseActivity
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.http.entity.WalletInfo
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.commonlib.view.ToggleViewV2
import com.landaren.zennorio.commonlib.view.dialog.ContentCountDownMessageDialog
import com.landaren.zennorio.commonlib.view.dialog.VibrationGuideDialog
import com.landaren.zennorio.interfaces.Notification
import com.landaren.zennorio.interfaces.NotificationMsg
import com.landaren.zennorio.interfaces.pay.PayService
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.RichTapAlertClose
import com.landaren.zennorio.track.TrackBlackPageEnd
import com.landaren.zennorio.track.TrackBlackPageStart
import com.landaren.zennorio.track.TrackInGameBanner
import com.landaren.zennorio.track.TrackNetworkNoticeEnd
import com.landaren.zennorio.track.TrackOp
import com.landaren.zennorio.track.TrackPlayerRecharge
import com.landaren.zennorio.track.TrackPlayerSettingClick
import databinding.DialogGameInputBinding
import databinding.MainBinding
import databinding.PlayCardPopupBinding
import databinding.TopTipsBinding
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.json.JSONObject
import service.loader.ServiceLoader
import ui.GameController
import zennorio.bridge.NotificationApi
import network.RetrofitClient
import app.widget.span.DrawableRefSpan
import app.util.showToast
import input.InputEventListener
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class MainActivity : BaseActivity() {
    /**
     * Resolved in onCreate from SdkHolderLocator and null when onCreate leaves early, which is why
     * every use in this class goes through a safe call or a cast with a null check.
     */
    private var sdkHolderService: SdkHolderService? = null
    private var inputMethodManager: InputMethodManager? = null
    /**
     * Set to true by showNetworkState right after the first disconnected notice, and nothing in
     * this class sets it back to false, so that notice shows at most once per activity instance.
     */
    private var isFinishingFlag = false

    private lateinit var binding: MainBinding

    /**
     * Set to true when the no-operation countdown banner is first shown. The confirm and close
     * handlers in showTopTips clear pendingTips only while the input dialog is showing and this is
     * still false.
     */
    private var gameLoaded = false
    private var gradientDrawable: GradientDrawable? = null
    /**
     * Handed to sdkHolderService.exitGame together with exitReason in finish(). onCreate sets it
     * to -5002 when the session wait has run out, and setExitCode sets it from outside.
     */
    private var errorCode = 0

    /**
     * countDownDuration and startTime hold the length in seconds and the wall clock start of a
     * no-operation countdown that was queued while another tip was up. showNextTopTips subtracts
     * the elapsed seconds when it resumes the countdown and then resets both to -1.
     */
    private var countDownDuration: Long = 0L
    private var startTime: Long = -1
    private var lastTipsTime: Long = -1
    /**
     * Banners waiting for the popup, oldest first. showTopNotice and showLongTimeNoOperationTip
     * append while a popup is showing, and showNextTopTips removes the head each time the popup is
     * dismissed.
     */
    private val pendingTips = ArrayList<ToastConfig>()
    /**
     * Network dialog; it is closed on reconnect in showNetworkState, by releaseResources and by
     * dismissReconnectDialog.
     */
    private var dialog: Dialog? = null
    /**
     * Exit confirmation dialog that showExitDialog builds on first use and reuses on later calls.
     */
    private var loadingDialog: Dialog? = null
    /**
     * Per-second ticker of the no-operation countdown. hideTopTips disposes it together with
     * noticeDisposable.
     */
    private var countdownSubscription: io.reactivex.disposables.Disposable? = null
    /**
     * Holds the dispatch cost method read from the intent in onCreate. updateWalletStatus shows
     * the coin privilege subtitle when this is 1 and the new wallet status is 6.
     */
    private var retryCount: Int = 0
    /**
     * Wallet subscription disposed on reconnect in showNetworkState and in releaseResources.
     */
    private var disposableWallet: io.reactivex.disposables.Disposable? = null
    //当前弹窗状态类型
    private var topTipsViewType: TopTipsViewType = TopTipsViewType.Normal
    /**
     * The single popup reused for every top banner. showTopTipsPopup creates it on first use and
     * swaps its content view between the two layouts when topTipsViewType changes.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Play card flag from the intent; onCreate also copies it into cardAvailable.
     */
    private var hasCard :Boolean=false
    private var hasPendingCheck: Boolean = false
    /**
     * Last wallet status seen by updateWalletStatus. It stays null until the first WalletInfo
     * arrives, and that first call only records the status.
     */
    private var dispatchCostMethod: Int? = null
    /**
     * Auto-close timer of the banner that showTopTips built. Each new banner disposes the old
     * timer before storing its own.
     */
    private var noticeDisposable: io.reactivex.disposables.Disposable? = null
    var isFirstLaunch = true
    var gameId: String = ""
    /**
     * Reason handed to exitGame in finish(). It defaults to 1; onCreate sets 10 for a timed-out
     * wait, CloseGameEvent sets 6 and the forced exit path sets 7.
     */
    @JvmField var exitReason = 1
    /**
     * Set by gameControllerLazy as a side effect when the controller is built; null until then.
     */
    private var gameController: GameController? = null

    /**
     * Same lazily built GameController as launchDialog and getGameController(); reading it builds
     * the controller if that has not happened yet.
     */
    private val windowController: GameController
        get() = gameControllerLazy.value

    /**
     * Set by onSaveInstanceState when state is saved for any reason other than a configuration
     * change. onResume, finish() and onPause during a configuration change clear it. onDestroy
     * calls finish() when it is still set, so the teardown in finish() also runs on that path.
     */
    private var finishing = false
    lateinit var viewModel: MainViewModel

    //处理前后台切换
    val busSubscriber = object : app.util4.ForegroundTracker.Listener {
        override fun onBackground() {
            Logger.d("MainActivity onBackground")
            sdkHolderService?.onBackground()

        }

        override fun onForeground() {
            Logger.d("MainActivity onForeground")
            sdkHolderService?.onForeground()
        }
    }

    /**
     * Loading dialog for the resolution check, built on first access. Only
     * dismissResolutionLoadingNotice closes it, and only when it is showing.
     */
    private val scope by lazy {
        LoadingDialog(
            this,
            loadingText = LocaleManager.getText("check_resolution_loading_msg"),
            backPressed = { true }
        )
    }

    /**
     * Bound when showEditText first builds the input dialog. Its tag holds the current input name,
     * which hideEditText must match before it sends or closes anything.
     */
    private var gameInputView: GameInputView? = null

    /**
     * Idle countdown dialog, shown only when the holder has a keep-alive webview name. It is
     * dismissed when noOperationTipData turns false.
     */
    private var countDownDialog: ContentCountDownMessageDialog? = null

    /**
     * Enabled from creation. FloatViewManager gets the first chance to handle back, and exitEvent
     * is posted only when it declines. onCreate observes exitEvent with ExitDialogObserver.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (!FloatViewManager.getInstance().handleBackPressed()) {
                viewModel.exitEvent.postValue(true)
            }
        }
    }

    /**
     * Marker entries for pendingTips. showNextTopTips recognizes them by type and rebuilds the tip
     * at that moment instead of reading their all-null fields. CountDownTips resumes the
     * no-operation countdown and ActionTips shows the wallet notice.
     */
    class CountDownTips : ToastConfig(null, null, null, onDismiss = null, style = 1)

    class ActionTips : ToastConfig(null, null, null, onDismiss = null, style = 15)

    /**
     * Input listener that sends generic motion and key events back through this activity's own
     * dispatch methods, so the holder's processing applies to them as well.
     */
    val eventBus = object : InputEventListener() {
        override fun onViewStateChanged(state: Boolean, view: View?) {
        }

        override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean {
            return this@MainActivity.dispatchGenericMotionEvent(event)
        }

        override fun dispatchKeyEvent(event: KeyEvent): Boolean {
            return this@MainActivity.dispatchKeyEvent(event)
        }
    }
  /**
   * Wall clock time taken in onCreate just before the launch controller shows. Black page tracking
   * reports the milliseconds elapsed since this time.
   */
  private var countDownStartTime: Long = 0L
  public var pendingValue: Int? = null
  private var isNetStateReady: Boolean = false
  private var isNetStateShown: Boolean = false
  public var hasStarted: Boolean = false
  public var firstStart: Boolean = true
  public var currentMode: Int = 1
  public val lazyValue: Lazy<*>
    get() = gameControllerLazy
  public var lastTime: Long = 0L

    // Pads the root layout away from a display cutout on the left side
    private fun onLiuhaiRectChanged(rect: Rect?, rotation: Int, rootView: ConstraintLayout) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 101)) {
            director.invocationDispatch("-7f1f0795", 101, null, rect, rotation, this, rootView)
            return
        }
        // Only a cutout rect touching the left or the top edge moves the padding; any other rect,
        // and null, falls to the reset branch. Example, landscape rect (0, 400, 90, 700): left is
        // 0 and min(700, 90) = 90, so the start padding becomes 16dp plus 90px and the baseline
        // margin becomes 280dp plus 90px.
        if (rect != null && (rect.left == 0 || rect.top == 0)) {
            // Use the non-zero edge of the cutout rect
            var min = Math.min(rect.bottom, rect.right)
            // When the smaller edge is 0 the other edge is used, bottom first. For example, right
            // 0 and bottom 120 give a minimum of 0, so 120 is used.
            if (min == 0) {
                min = rect.bottom
                if (min == 0) {
                    min = rect.right
                }
            }
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                Logger.log("onLiuhaiRectChange isLiuHaiLeft: ORIENTATION_PORTRAIT, padding = $min, rect = $rect")
                if (rootView.paddingTop != min) {
                    rootView.setPadding(dp2px(16), dp2px(12) + min, dp2px(16), dp2px(12))
                    binding.vQualityModeBaseLineV2.updateLayoutParams<ConstraintLayout.LayoutParams> {
                        marginStart = dp2px(280)
                    }
                }
            } else {
                Logger.log("onLiuhaiRectChange isLiuHaiLeft: ORIENTATION_LANDSCAPE, padding = $min, rect = $rect")
                if (rootView.paddingStart != min) {
                    rootView.setPadding(dp2px(16) + min, dp2px(12), dp2px(16), dp2px(12))
                    binding.vQualityModeBaseLineV2.updateLayoutParams<ConstraintLayout.LayoutParams> {
                        marginStart = dp2px(280) + min
                    }
                }
            }
        } else {
            Logger.log("onLiuhaiRectChange rect == null or isLiuHaiRight, rect = $rect")
            // In the reset branch, padding is written only when it differs from the default of
            // 16dp at the sides and 12dp at the top and bottom, so a repeated null rect causes no
            // extra layout.
            if (rootView.paddingTop != dp2px(12) || rootView.paddingStart != dp2px(16)) {
                rootView.setPadding(dp2px(16), dp2px(12), dp2px(16), dp2px(12))
                binding.vQualityModeBaseLineV2.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    marginStart = dp2px(280)
                }
            }
        }
    }

    private fun onNotificationListChanged(list: List<Notification>) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 118)) {
            director.invocationDispatch("-7f1f0795", 118, null, this, list)
            return
        }
        showNotifications(list)
    }

    /**
     * Asks for the next dialog three seconds later. triggerNextDialog drops the request if the
     * activity is finishing or destroyed by then.
     */
    private fun postNextDialogTrigger() {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 85)) {
            director.invocationDispatch("-7f1f0795", 85, null, this)
            return
        }
        getMainHandler().postDelayed({ triggerNextDialog() }, 3000L)
    }

    private fun triggerNextDialog() {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 84)) {
            director.invocationDispatch("-7f1f0795", 84, null, this)
            return
        }
        if (!isFinishing && !isDestroyed) {
            viewModel.nextDialogTrigger.postValue(true)
        }
    }

    /**
     * Posted 200ms after showEditText shows the dialog. That post is reached only after
     * showEditText has built the dialog and assigned gameInputView, so the non-null assertion
     * holds on that path.
     */
    private fun focusGameInputView() {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 87)) {
            director.invocationDispatch("-7f1f0795", 87, null, this)
            return
        }
        val inputView: View = gameInputView!!
        inputView.requestFocus()
        AppUtils.showKeyboard(inputView)
    }

    /**
     * Hides the tip and tracks the banner with object 2.
     */
    private fun onTopTipsClosed() {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 95)) {
            director.invocationDispatch("-7f1f0795", 95, null, this)
            return
        }
        hideTopTips()
        TrackUtils.track(ActionType.IN_GAME_BANNER, TrackInGameBanner(1, 2))
    }

    /**
     * Calls super.getResources() rather than getResources(). The override below runs
     * adaptResources on the UI thread, so calling the override here would enter this method again.
     */
    private fun adaptResources() {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 102)) {
            director.invocationDispatch("-7f1f0795", 102, null, this)
            return
        }
        app.lifecycle.LifecycleHooks.onResourcesLoaded(super.getResources())
    }

    /**
     * Opened by the charge button of a wallet status banner. The pay call is skipped when
     * ServiceLoader has no PayService, and both result callbacks do nothing here.
     */
    private fun rechargeForLowCoin() {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 86)) {
            director.invocationDispatch("-7f1f0795", 86, null, this)
            return
        }
        val service = ServiceLoader.getPayService()
        service?.pay(this, {}, {}, source = TrackPlayerRecharge.Source.TopNoticeLowCoin)
    }

    /**
     * Called from the popup's dismiss listener, so each dismissal shows at most one queued tip;
     * the tip after it waits until this one is dismissed in turn.
     */
    private fun showNextTopTips() {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 94)) {
            director.invocationDispatch("-7f1f0795", 94, null, this)
            return
        }
        if (pendingTips.isNotEmpty()) {
            val tips = pendingTips.removeFirstOrNull()
            if (tips != null) {
                if (tips is CountDownTips) {
                    // Resumes the queued countdown with the time that remains. For example, a
                    // countdown queued with 30 seconds and shown 12 seconds later resumes at 30 -
                    // 12 = 18. Both fields then read -1 until another countdown is queued.
                    showLongTimeNoOperationTip(
                        countDownDuration - TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTime)
                    )
                    countDownDuration = -1L
                    startTime = -1L
                } else if (tips is ActionTips) {
                    showWalletNotice()
                } else {
                    // As a notice shown at once, a waiting one is acknowledged when it shows, however it closes.
                    tips.onDismiss?.run()
                    // Uses the same positional mapping onto showTopTips as showTopNotice's direct
                    // path, with null for onCountDownFinish.
                    showTopTips(
                        tips.left, tips.right, tips.action, tips.durationMs,
                        tips.dismissOnTap, tips.showIcon, null,
                        tips.subTitle, tips.textStyle, tips.extraText,
                        tips.id, tips.style
                    )
                }
            }
        }
    }

    /**
     * Posts the message on the event bus and acknowledges the notification id with the server. A
     * failed acknowledgement only prints a stack trace; nothing retries it.
     */
    private fun onNotificationClicked(notificationMsg: NotificationMsg, notification: Notification) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 89)) {
            director.invocationDispatch("-7f1f0795", 89, null, notificationMsg, notification)
            return
        }
        EventBus.post(NotificationMsgEvent(notificationMsg))
        applySchedulers(
            RetrofitClient.getService(NotificationApi::class.java)
                .ackNotification(mapOf("id" to notification.id.toString()))
        ).subscribe({ }, AppUtils.PrintStackErrorConsumer)
    }

    /**
     * Runs three seconds after checkGameReady dismisses the launch controller. The guard keeps the
     * dialog from being touched after the activity has gone.
     */
    private fun onResolutionLoadingTimeout() {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 65)) {
            director.invocationDispatch("-7f1f0795", 65, null, this)
            return
        }
        Logger.log("checkResolutionLoadingNoticeDialog timeoutCompleteAction")
        if (!isFinishing && !isDestroyed) {
            dismissResolutionLoadingNotice()
        }
    }

    private fun onResolutionLoadingNoticeClosed() {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 66)) {
            director.invocationDispatch("-7f1f0795", 66, null, this)
            return
        }
        dismissResolutionLoadingNotice()
    }

    /**
     * Each dismissed notification dialog leads to the next one. When the queue is already empty it
     * also posts nextDialogTrigger, and the following showNotificationDialog call then finds
     * nothing to show.
     */
    private fun onNoticeDialogDismissed(dialog: DialogInterface) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 82)) {
            director.invocationDispatch("-7f1f0795", 82, null, this, dialog)
            return
        }
        val notifications = viewModel.pendingNotices
        if (notifications == null || notifications.isEmpty()) {
            viewModel.nextDialogTrigger.postValue(true)
        }
        showNotificationDialog()
    }

    /**
     * Returns true, so every captured pointer event counts as handled and goes no further.
     */
    private fun consumeTouch(view: View, event: MotionEvent): Boolean {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 100)) {
            return director.invocationDispatch("-7f1f0795", 100, null, view, event) as Boolean
        }
        return true
    }

    /**
     * Disposes both banner timers on whatever thread calls it, then dismisses the popup on the
     * main thread. Dismissal fires the popup's dismiss listener, so the next tip in pendingTips
     * shows right away unless the queue is empty.
     */
    fun hideTopTips() {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 44)) {
            director.invocationDispatch("-7f1f0795", 44, this)
            return
        }
        countdownSubscription?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        noticeDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        // The popup may only be touched from the main thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post { hideTopTips() }
            return
        }
        val popup = popupWindow
        if (popup != null && popup.isShowing && !isFinishing && !isDestroyed) {
            popupWindow?.dismiss()
        }
    }

    /**
     * Shows a fixed set of sample notifications.
     */
    fun showRegisterNotifications() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-7f1f0795", 30)) {
            runtimeDirector.invocationDispatch("-7f1f0795", 30, this)
            return
        }
        // All six entries share id 0. That fails the id > 0 test in showTopNotice, so while a
        // popup is up each one is queued without the duplicate check.
        showNotifications(
            listOf(
                Notification(
                    0L,
                    "{\n\t\"msg\": \"感谢旅行者注册《 云· 原神》\",\n\t\"type\": 1,\n\t\"num\": 1,\n\t\"over_num\": 0,\n\t\"func_type\": 1\n}"
                ),
                Notification(
                    0L,
                    "{\n\t\"msg\": \"感谢旅行者注册《 云· 原神》， 首次登录赠送5小\",\n\t\"type\": 2,\n\t\"num\": 3,\n\t\"over_num\": 4,\n\t\"func_type\": 2\n}"
                ),
                Notification(
                    0L,
                    "{\n\t\"msg\": \"感谢旅行者注册《 云· 原神》\",\n\t\"type\": 1,\n\t\"num\": 1,\n\t\"over_num\": 0,\n\t\"func_type\": 3\n}"
                ),
                Notification(
                    0L,
                    "{\n\t\"msg\": \"感谢旅行者注册《 云· 原神》， 首次登录赠送5小时免费时长\",\n\t\"type\": 2,\n\t\"num\": 0,\n\t\"over_num\": 1,\n\t\"func_type\": 4\n}"
                ),
                Notification(
                    0L,
                    "{\n\t\"msg\": \"感谢旅行者注册《 云· 原神》， 首次登录赠送5小时免费时长首次登录赠送5小时免费时长首次登录赠送5小时免费时长首次登录赠送5小时免费时长首次登录赠送5小时免费时长\",\n\t\"type\": 2,\n\t\"num\": 0,\n\t\"over_num\": 1\n}"
                ),
                Notification(
                    0L,
                    "{\n\t\"msg\": \"感谢旅行者注册《 云· 原神》\",\n\t\"type\": 1,\n\t\"num\": 0,\n\t\"over_num\": 1\n}"
                )
            )
        )
    }

    /**
     * 清晰度选择的提示
     */
    fun initSelectQualityModeView() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-7f1f0795", 16)) {
            runtimeDirector.invocationDispatch("-7f1f0795", 16, this)
            return
        }
        // Each option posts its mode with compatibility set to false. It then re-posts the current
        // net state value so that value's observers run again and redraw the bar.
        AppUtils.setSafeClickListener(binding.clQualityModeHighDefinition) {
            TrackUtils.track(ActionType.IMAGE_QUALITY_SWITCH, TrackOp(0))
            viewModel.qualityModeDataV2.postValue(Pair(3, false))
            viewModel.netStateHolder?.netStateData?.value?.also { result ->
                viewModel.netStateHolder?.netStateData?.postValue(result)
            }
        }

        AppUtils.setSafeClickListener(binding.clQualityModeLowData) {
            TrackUtils.track(ActionType.IMAGE_QUALITY_SWITCH, TrackOp(1))
            viewModel.qualityModeDataV2.postValue(Pair(4, false))
            viewModel.netStateHolder?.netStateData?.value?.also { result ->
                viewModel.netStateHolder?.netStateData?.postValue(result)
            }
        }

        AppUtils.setSafeClickListener(binding.ivQualityModeLowDataTips) {
            MessageRemarkDialog(this@MainActivity).run {
                title = LocaleManager.getText("game_graphics_mode_alert_title")
                message = LocaleManager.getText("game_graphics_mode_alert_content")
                setCancelable(false)
                show()
            }
        }

        // Posted so ivClose's hit rect is read after layout; before layout the view has no size to
        // grow.
        binding.clQualityModeLowData.post {
            expandCloseButtonTouchArea(this@MainActivity)
        }

        // Back keeps the second element and sets the first to false, which the observer below
        // treats as closing the panel.
        AppUtils.setSafeClickListener(binding.ivSelectQualityModeBack) {
            viewModel.selectQualityModeData.postValue(
                Pair(false, viewModel.selectQualityModeData.value?.second ?: 0)
            )
        }
        // A first value of true opens the panel: tips are hidden, the queue is cleared and the
        // panel shows once the float view is gone. A first value of false hides the panel, resets
        // its bottom margin to 84dp, hides the net state bar when netState is 0 and brings the
        // float view back, on panel 4 when the second value is 0.
        viewModel.selectQualityModeData.observe(this@MainActivity) {
            Logger.d("selectQualityModeData： from $it")
            val doOnExit = {
                binding.clSelectQualityMode.show()
            }
            if (it.first) {
                onRetry(this@MainActivity)
                pendingTips.clear()
                if (it.second == 0) {
                    FloatViewManager.getInstance().dismissWithCallback { doOnExit() }
                } else {
                    if (FloatViewManager.getInstance().isShowing()) {
                        FloatViewManager.getInstance().dismissWithCallback { doOnExit() }
                    } else {
                        doOnExit.invoke()
                        FloatViewManager.getInstance().hide()
                    }
                }
            } else {
                binding.clSelectQualityMode.setGone()
                binding.clSelectQualityMode.updateLayoutParams<ConstraintLayout.LayoutParams> {
                    bottomMargin = dp2px(84)
                }
                if (viewModel.netState.value == 0) {
                    binding.llNetStateV2.setGone()
                }
                if (it.second == 0) {
                    FloatViewManager.getInstance().showPanel(4)
                } else {
                    FloatViewManager.getInstance().show()
                }
            }
        }
        // Any mode other than 4 marks the high definition option as selected.
        viewModel.qualityModeDataV2.observe(this@MainActivity) {
            Logger.d("qualityModeDataV2： mode $it")
            when (it.first) {
                4 -> {
                    binding.clQualityModeHighDefinition.isSelected = false
                    binding.ivQualityModeHighDefinitionCheck.setGone()
                    binding.clQualityModeLowData.isSelected = true
                    binding.ivQualityModeLowDataCheck.show()
                }
                else -> {
                    binding.clQualityModeHighDefinition.isSelected = true
                    binding.ivQualityModeHighDefinitionCheck.show()
                    binding.clQualityModeLowData.isSelected = false
                    binding.ivQualityModeLowDataCheck.setGone()
                }
            }
        }
    }

    fun showLowDataModeToast() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-7f1f0795", 31)) {
            runtimeDirector.invocationDispatch("-7f1f0795", 31, this)
            return
        }
        // The two leading spaces give the icon span one character to cover (index 0 to 1) and
        // leave a gap before the text. The button posts tipsVisibilityEvent (true, 1).
        // dismissOnTap true makes showTopTips take its per-second countdown path, which closes the
        // banner after 7 seconds.
        val size = dp2px(20)
        val spannableString = SpannableStringBuilder("  " + LocaleManager.getText("ingame_cellular_toast_low_data_mode_on_content"))
        val drawable = ContextCompat.getDrawable(this, R.drawable.icon_toast_warn_mobile)
        drawable?.setBounds(0, 0, size, size)
        drawable?.also { d ->
            spannableString.setSpan(DrawableRefSpan(d), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        showTopNotice(
            spannableString,
            LocaleManager.getText("notice_low_data_mode_button_title"),
            {
                postTipsVisibility(this@MainActivity)
            },
            7L,
            dismissOnTap = true,
            onDismiss = null,
            style = 19
        )
        sdkHolderService?.rfInterfereNotice()
    }
    /**
     * Builds the one GameController on first access and records it in gameController.
     */
    private val gameControllerLazy = lazy {
        GameController(this).apply {
            gameController = this
        }
    }

    private var state = 1


    /**
     * Wires the mobile mode panel that onCreate uses. Three quality options and a compatibility
     * switch are all written into qualityModeDataV2 as a (mode, compatible) pair. Its observer
     * stores both values in shared preferences and repaints the checks and labels, while
     * selectQualityModeData opens and closes the panel. The panel's end margin copies
     * viewMobileMode's start margin, or 280dp when that view has no margin params.
     */
    fun initSelectQualityModeViewV2() {
        // The subtitle is built from HTML with the highlight color passed in as a hex string.
        binding.mobileModeSelect.mobileModeTitleTv2c.text = app.text.HtmlStyleConverter.fromHtmlWithBody(LocaleManager.format(
            "floatball_low_device_compatible_mode_subtitle",
            *arrayOf(colorToHex(ContextCompat.getColor(this, R.color.text_floatball_quality_highlight)))
        ))

        AppUtils.setSafeClickListener(binding.mobileModeSelect.clQualityModeHighDefinitionV2) {
            TrackUtils.track(ActionType.IMAGE_QUALITY_SWITCH, TrackOp(0))
            viewModel.qualityModeDataV2.postValue(
                Pair(
                    3,
                    binding.mobileModeSelect.swQualityModeCompatibility.isChecked
                )
            )
            viewModel.netStateHolder?.netStateData?.value?.let {
                viewModel.netStateHolder?.netStateData?.postValue(it)
            }
        }

        AppUtils.setSafeClickListener(binding.mobileModeSelect.clQualityModeLowDataV2) {
            TrackUtils.track(ActionType.IMAGE_QUALITY_SWITCH, TrackOp(1))
            viewModel.qualityModeDataV2.postValue(
                Pair(
                    4,
                    binding.mobileModeSelect.swQualityModeCompatibility.isChecked
                )
            )
            viewModel.netStateHolder?.netStateData?.value?.let {
                viewModel.netStateHolder?.netStateData?.postValue(it)
            }
        }

        AppUtils.setSafeClickListener(binding.mobileModeSelect.clQualityModeSuperLowDataV2) {
            TrackUtils.track(ActionType.IMAGE_QUALITY_SWITCH, TrackOp(2))
            viewModel.qualityModeDataV2.postValue(
                Pair(
                    5,
                    binding.mobileModeSelect.swQualityModeCompatibility.isChecked
                )
            )
            viewModel.netStateHolder?.netStateData?.value?.let {
                viewModel.netStateHolder?.netStateData?.postValue(it)
            }
        }

        // Keeps the current mode, or 3 when no mode is set yet, and changes only the compatibility
        // half of the pair.
        binding.mobileModeSelect.swQualityModeCompatibility.onCheckedChangeListener =
            object : ToggleViewV2.OnCheckedChangeListener {
                override fun onCheckedChanged(
                    view: ToggleViewV2,
                    previousChecked: Boolean,
                    checked: Boolean
                ) {
                    viewModel.qualityModeDataV2.postValue(
                        Pair(
                            viewModel.qualityModeDataV2.value?.first ?: 3,
                            checked
                        )
                    )
                }
            }

        AppUtils.setSafeClickListener(binding.mobileModeSelect.ivSelectQualityModeBackV2) {
            viewModel.selectQualityModeData.postValue(
                Pair(false, viewModel.selectQualityModeData.value?.second ?: 0)
            )
        }

        viewModel.selectQualityModeData.observe(
            this,
            {
                Logger.log("selectQualityModeData： from $it")
                // Read on each emission, so the panel follows viewMobileMode's current start
                // margin.
                val mMobileModeRightSelectMargin =
                    (binding.viewMobileMode.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart
                        ?: 280.dp2px()
                val localSetMarginRight = {
                    binding.mobileModeSelect.root.updateLayoutParams<ConstraintLayout.LayoutParams> {
                        marginEnd = mMobileModeRightSelectMargin
                    }
                    binding.mobileModeSelect.root.show()
                }

                // Opening hides tips, clears the queue and shows the panel after the float view
                // hides. When the float view was not showing, the panel shows at once and the
                // float view is then shown.
                if (it.first) {
                    onRetry(this@MainActivity)
                    pendingTips.clear()

                    if (it.second == 0) {
                        FloatViewManager.getInstance().hide {
                            localSetMarginRight()
                        }
                    } else {
                        if (FloatViewManager.getInstance().isShowing()) {
                            FloatViewManager.getInstance().hide {
                                localSetMarginRight()
                            }
                        } else {
                            localSetMarginRight()
                            FloatViewManager.getInstance().show()
                        }
                    }
                } else {
                    // Closing hides the panel. With a second value of 0 the float view is
                    // dismissed with reason 4; any other value resumes it.
                    binding.mobileModeSelect.root.setGone()
                    binding.mobileModeSelect.root.updateLayoutParams<ConstraintLayout.LayoutParams> {
                        marginEnd = mMobileModeRightSelectMargin
                    }

                    if (viewModel.netState.value == 0) {
                        binding.llNetStateV2.setGone()
                    }

                    if (it.second == 0) {
                        FloatViewManager.getInstance().dismissWithReason(4)
                    } else {
                        FloatViewManager.getInstance().resume()
                    }
                }
            }
        )

        viewModel.qualityModeDataV2.observe(
            this,
            {
                Logger.log("qualityModeDataV2： mode $it")
                // Stored on every emission, including the value replayed when observation starts,
                // so the saved mode and compatibility always match the last rendered selection.
                SPUtils.getSharedPreferences().putInt("key_quality_mode", it.first)
                SPUtils.getSharedPreferences().putBoolean("key_quality_compatible", it.second)

                // Updated with notify = false, so the change listener above does not post the pair
                // back into qualityModeDataV2.
                binding.mobileModeSelect.swQualityModeCompatibility.setChecked(it.second, notify = false)
                // With compatibility on, all three options show the compatibility label. With it
                // off, low and middle show the high fps label and high shows the low fps label.
                if (it.second) {
                    val msString = LocaleManager.getText("graphics_view_label_compatibility")
                    binding.mobileModeSelect.lowSelectTvb.text = msString
                    binding.mobileModeSelect.middleSelectTvb.text = msString
                    binding.mobileModeSelect.highSelectTvb.text = msString
                } else {
                    binding.mobileModeSelect.lowSelectTvb.text = LocaleManager.getText("graphics_view_label_high_fps")
                    binding.mobileModeSelect.middleSelectTvb.text = LocaleManager.getText("graphics_view_label_high_fps")
                    binding.mobileModeSelect.highSelectTvb.text = LocaleManager.getText("graphics_view_label_low_fps")
                }

                // Mode 4 marks the low data option, 5 the super low data option, anything else high definition
                when (it.first) {
                    4 -> {
                        binding.mobileModeSelect.clQualityModeHighDefinitionV2.isSelected = false
                        binding.mobileModeSelect.ivQualityModeHighDefinitionCheckV2.setGone()
                        binding.mobileModeSelect.clQualityModeLowDataV2.isSelected = true
                        binding.mobileModeSelect.ivQualityModeLowDataCheckV2.show()
                        binding.mobileModeSelect.clQualityModeSuperLowDataV2.isSelected = false
                        binding.mobileModeSelect.ivQualityModeSuperLowDataCheckV2.setGone()
                    }
                    5 -> {
                        binding.mobileModeSelect.clQualityModeHighDefinitionV2.isSelected = false
                        binding.mobileModeSelect.ivQualityModeHighDefinitionCheckV2.setGone()
                        binding.mobileModeSelect.clQualityModeLowDataV2.isSelected = false
                        binding.mobileModeSelect.ivQualityModeLowDataCheckV2.setGone()
                        binding.mobileModeSelect.clQualityModeSuperLowDataV2.isSelected = true
                        binding.mobileModeSelect.ivQualityModeSuperLowDataCheckV2.show()
                    }
                    else -> {
                        binding.mobileModeSelect.clQualityModeHighDefinitionV2.isSelected = true
                        binding.mobileModeSelect.ivQualityModeHighDefinitionCheckV2.show()
                        binding.mobileModeSelect.clQualityModeLowDataV2.isSelected = false
                        binding.mobileModeSelect.ivQualityModeLowDataCheckV2.setGone()
                        binding.mobileModeSelect.clQualityModeSuperLowDataV2.isSelected = false
                        binding.mobileModeSelect.ivQualityModeSuperLowDataCheckV2.setGone()
                    }
                }
            }
        )
    }

    /**
     * Last dialog delivered by viewModel.noticeData through setNoticeData.
     */
    private var noticeData: ContentCountDownMessageDialog? = null
    private var hasFocus = false
    private var lastClickTime = 0L
    private var tipsHeight = 0
    private var messageDialog: ContentCountDownMessageDialog? = null
    private var pendingOrientation: Int? = null
    private var gameStarted = false
    private var queueFinished = false
    /**
     * Counts the fast launch notices shown. showWalletNotice only shows one while this is 0, and
     * nothing here decrements it.
     */
    private var fastLaunchNoticeCount = 0
    /**
     * Fallback for showWalletNotice when the view model has no WalletInfo; copied from the
     * intent's play card flag in onCreate.
     */
    private var cardAvailable = false
    private var firstLaunch = true
    private var tipsShownTime = 0L

    /**
     * Fills and shows the shared popup. Notice code 15 uses the play card layout with only its
     * title set; every other code uses the normal layout with the confirm button, subtitle, icon
     * title and close button bound. The method then replaces the auto-close timer, counting
     * autoClose in seconds, and shows the popup at the top of topTipsAnchor once that view is
     * attached. It touches views, so callers run it on the main thread, as showTopNotice arranges.
     */
    fun showTopTips(
        title: CharSequence?,
        cta: CharSequence? = "",
        onConfirm: Runnable?,
        autoClose: Long,
        countDown: Boolean = false,
        showCloseIcon: Boolean = false,
        onCountDownFinish: Runnable?,
        ctaTwo: CharSequence? = "",
        @ColorRes styleId: Int = R.color.app_color_center_notice_blue,
        iconTitle: CharSequence? = null,
        tag: Long,
        topTipsNoticeCode: Int
    ) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 36)) {
            director.invocationDispatch(
                "-7f1f0795", 36, this, title, cta, onConfirm, autoClose, countDown, showCloseIcon,
                onCountDownFinish, ctaTwo, styleId, iconTitle, tag, topTipsNoticeCode
            )
            return
        }

        // Returns before anything is built once the activity is finishing or destroyed, so no
        // timer starts for a popup that will never show.
        if (isFinishing || isDestroyed) {
            return
        }
        if (topTipsNoticeCode == 15) {
            showTopTipsPopup(TopTipsViewType.PlayCardFastLaunch)
            popupWindow?.contentView?.let {
                PlayCardPopupBinding.bind(it).tvTitle.text = title
            }
        } else {
            showTopTipsPopup()
            popupWindow?.contentView?.let {
                TopTipsBinding.bind(it).run {
                    tvTitle.text = title
                    // An empty or null cta hides the confirm button, because TextUtils.isEmpty
                    // treats both the same way.
                    if (TextUtils.isEmpty(cta)) {
                        mWifiStatusConfirm.setGone()
                    } else {
                        mWifiStatusConfirm.show()
                        mWifiStatusConfirm.text = cta
                    }
                    if (!TextUtils.isEmpty(ctaTwo)) {
                        mTvSubtitle.show()
                        mTvSubtitle.setTextColor(
                            ContextCompat.getColor(
                                this@MainActivity,
                                styleId
                            )
                        )
                        // LinkMovementMethod lets clickable spans in the subtitle respond to taps.
                        mTvSubtitle.movementMethod = LinkMovementMethod.getInstance()
                        mTvSubtitle.text = ctaTwo
                    } else {
                        mTvSubtitle.setGone()
                    }
                    if (!TextUtils.isEmpty(iconTitle)) {
                        tvIcTitle.show()
                        tvIcTitle.text = iconTitle
                    } else {
                        tvIcTitle.setGone()
                    }
                    // Confirm passes a tap to the stream and drops queued tips if the input dialog
                    // is open before the game has loaded. It then hides the popup, whose dismissal
                    // shows the next queued tip, tracks the banner and finally runs onConfirm.
                    AppUtils.setSafeClickListener(mWifiStatusConfirm) {
                        sdkHolderService?.simulateTap()
                        if (inputDialog?.isShowing == true && !gameLoaded) {
                            pendingTips.removeAll { true }
                        }
                        onRetry(this@MainActivity)
                        // These notice codes report the confirm button as a different banner object
                        val objectId = if (topTipsNoticeCode != 5 && topTipsNoticeCode != 14 &&
                            topTipsNoticeCode != 19 && topTipsNoticeCode != 21
                        ) 1 else 3
                        TrackUtils.track(ActionType.IN_GAME_BANNER,
                            TrackInGameBanner(topTipsNoticeCode, objectId)
                        )
                        onConfirm?.run()
                    }
                    if (showCloseIcon) {
                        btnClose.show()
                        // The close button does the same as confirm but always tracks object 1 and
                        // runs no callback.
                        AppUtils.setSafeClickListener(btnClose) {
                            sdkHolderService?.simulateTap()
                            if (inputDialog?.isShowing == true && !gameLoaded) {
                                pendingTips.removeAll { true }
                            }
                            onRetry(this@MainActivity)
                            TrackUtils.track(ActionType.IN_GAME_BANNER,
                                TrackInGameBanner(topTipsNoticeCode, 1)
                            )
                        }
                    } else {
                        btnClose.setGone()
                    }
                }
            }
        }
        // The previous banner's timer is disposed before the new one starts, so only one timer can
        // close the popup.
        noticeDisposable?.dispose()
        // With countDown true, the interval ticks once a second and take(autoClose) completes
        // after autoClose ticks; for example 7 completes at about 7 seconds and a value of 0
        // completes at once. Completion hides the banner, tracks object 2 and runs
        // onCountDownFinish. With countDown false, one value delayed by autoClose seconds does the
        // same through onRetry.
        if (countDown) {
            noticeDisposable = Observable.interval(1L, 1L, TimeUnit.SECONDS)
                .take(autoClose)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete {
                    showInGameBanner(this@MainActivity, topTipsNoticeCode)
                    onCountDownFinish?.run()
                }.subscribe().disposeOnDestroy(this)
        } else {
            noticeDisposable = Observable.just(0).delay(autoClose, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnNext {
                    onRetry(this@MainActivity)
                    TrackUtils.track(ActionType.IN_GAME_BANNER,
                        TrackInGameBanner(topTipsNoticeCode, 2)
                    )
                    onCountDownFinish?.run()
                }.subscribe().disposeOnDestroy(this)
        }

        if (isFinishing || isDestroyed) return
        // Waits until topTipsAnchor is attached, because showAtLocation needs the anchor's window.
        // The tag is set just before showing so showTopNotice can compare a new id with the
        // visible tip.
        binding.topTipsAnchor.let { anchor ->
            anchor.doOnAttach {
                Logger.log("popupWindow showAtLocation")
                popupWindow?.contentView?.tag = tag
                popupWindow?.showAtLocation(anchor, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 0)
            }
        }
    }

    /**
     * Only a successful result where the player continues is tracked; it then releases the wallet
     * subscription and the network dialog. Every other result is ignored here.
     */
    fun onNetworkNoticeResult(success: Boolean, continuePlay: Boolean) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 56)) {
            director.invocationDispatch("-7f1f0795", 56, this, success, continuePlay)
            return
        }

        if (success && continuePlay) {
            TrackUtils.track(ActionType.NETWORK_NOTICE_END,
                TrackNetworkNoticeEnd(gameId, "hk4e_cn", 1, 4)
            )
            releaseResources()
        }
    }

    var noticeShown: Boolean = false
        get() {
            val director = m__m
            if (director != null && director.isRedirect("-7f1f0795", 51)) {
                return director.invocationDispatch("-7f1f0795", 51, this, *EmptyArgs.EMPTY) as Boolean
            }

            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("-7f1f0795", 52)) {
                director.invocationDispatch("-7f1f0795", 52, this, value)
                return
            }

            field = value
        }

    /**
     * True while popupStateLiveData's first value is true or pendingLiveData is true.
     * showTopNotice drops any banner requested in that state instead of queuing it.
     */
    val isPopupPending: Boolean
        get() {
            val director = m__m
            if (director != null && director.isRedirect("-7f1f0795", 33)) {
                return director.invocationDispatch("-7f1f0795", 33, this, *EmptyArgs.EMPTY) as Boolean
            }

            val value: Pair<Boolean, Int>? = viewModel.popupStateLiveData.value
            return value != null && value.first || viewModel.pendingLiveData.value == true
        }

    /**
     * Fits the game view to the aspect ratio of a "WxH" string inside the activity in multi-window
     * mode, or the whole screen otherwise. Example: "1920x1080" on a 2400x1080 screen gives scale
     * 1.78, below 2400/1080 = 2.22, so the width becomes 1080 x 1.78 = 1920 and the height 1080. A
     * string that does not parse is caught, and the layout params are written back unchanged.
     */
    fun resizeGameView(resolution: String) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 14)) {
            director.invocationDispatch("-7f1f0795", 14, this, resolution)
            return
        }

        binding.gameView?.let { gameView ->
            val layoutParams = gameView.layoutParams
            try {
                val resolutionArr = resolution.split("x")
                val scale = resolutionArr[0].toInt() / resolutionArr[1].toFloat()
                val (activityWidth, activityHeight) = if (
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode
                ) {
                    ScreenUtils.getActivityWidth(this) to
                            ScreenUtils.getActivityHeight(this)
                } else {
                    ScreenUtils.getScreenWidth(this) to
                            ScreenUtils.getScreenHeight(this)
                }
                // A scale at or above the container ratio fills the width and derives the height;
                // a lower scale fills the height and derives the width.
                if (scale >= activityWidth.toFloat() / activityHeight.toFloat()) {
                    layoutParams.width = activityWidth
                    layoutParams.height = (activityWidth.toFloat() / scale).toInt()
                } else if (scale < activityWidth.toFloat() / activityHeight.toFloat()) {
                    layoutParams.width = (activityHeight.toFloat() * scale).toInt()
                    layoutParams.height = activityHeight
                }
                val width = layoutParams.width
                Logger
                    .log("resizeGameView : startGameResolutionArr = $resolutionArr, scale = $scale, width = $width, activityWidth = $activityWidth")
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            gameView.layoutParams = layoutParams
        }
        val subtitleHeight = viewModel.subtitleHeightLiveData.value
    }

    fun setDisplayEnabled(enabled: Boolean) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 9)) {
            director.invocationDispatch("-7f1f0795", 9, this, enabled)
        }
    }

    fun setTipsHeight(height: Int) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 5)) {
            director.invocationDispatch("-7f1f0795", 5, this, height)
            return
        }

        tipsHeight = height
    }

    /**
     * Shows the fast launch privilege notice to play card holders, otherwise reports the notice step as done.
     */
    fun showWalletNotice() {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 22)) {
            director.invocationDispatch("-7f1f0795", 22, this, *EmptyArgs.EMPTY)
            return
        }

        // A shielded wallet function, no card, or a notice already shown all send the flow
        // straight to noticeTriggerLiveData at the end.
        if (!CloudConfig.isFunctionShielded(this, "cg.key_function_wallet")) {
            val walletInfo: WalletInfo? = viewModel.walletInfo
            // The WalletInfo answer is used when the view model has one; otherwise the intent's
            // cardAvailable flag decides.
            if ((walletInfo?.cardAvailable() ?: cardAvailable) && fastLaunchNoticeCount == 0) {
                val fastLaunchColor = colorToHex(
                    ContextCompat.getColor(this, R.color.text_notice_tag_cloudpass)
                )
                val dp18 = dp2px(18)

                // The second format argument is the {%1%} placeholder that appendIcon later covers
                // with the card icon; the other three arguments are the highlight color.
                val text = LocaleManager.format(
                    if (viewModel.walletInfo?.playCard?.isTrialPlayCard == true)
                        "title_playcard_trial_fast_launch_privilege_notice"
                    else "title_playcard_fast_launch_privilege_notice",
                    *arrayOf<Any>(fastLaunchColor, "{%1%}", fastLaunchColor, fastLaunchColor)
                )
                val spannable = SpannableStringBuilder(app.text.HtmlStyleConverter.fromHtmlWithBody(text))

                val iconId = if (viewModel.walletInfo?.playCard?.isTrialPlayCard == true)
                    R.drawable.icon_general_trialpass
                else
                    R.drawable.icon_general_cloudpass

                // Calls showTopTips directly, bypassing showTopNotice's queue. Notice code 15
                // selects the play card layout and the tag is -101. countDown stays false, so
                // after 3 seconds the delay path closes the banner and runs checkGameReady.
                showTopTips(
                    appendIcon(spannable, dp18, iconId),
                    null,
                    null,
                    3L,
                    onCountDownFinish = Runnable {
                        checkGameReady()
                    },
                    tag = -101L,
                    topTipsNoticeCode = 15
                )
                fastLaunchNoticeCount++
                return
            }
        }
        viewModel.noticeTriggerLiveData.postValue(true)
    }

    // Puts the icon, size px square, where the text holds the {%1%} placeholder.
    private fun appendIcon(text: SpannableStringBuilder, size: Int, iconId: Int): CharSequence {
        val start = text.indexOf("{%1%}")
        val drawable = ContextCompat.getDrawable(this, iconId)
        if (start < 0 || drawable == null) return text
        drawable.setBounds(0, 0, size, size)
        // The span covers the five placeholder characters, so the drawable appears in their place.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either end out of the span.
        text.setSpan(DrawableRefSpan(drawable), start, start + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }

    fun setTipsViewType(type: TopTipsViewType) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 39)) {
            director.invocationDispatch("-7f1f0795", 39, this, type)
            return
        }

        topTipsViewType = type
    }

    fun setNoticeData(data: ContentCountDownMessageDialog?) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 50)) {
            director.invocationDispatch("-7f1f0795", 50, this, data)
            return
        }

        noticeData = data
    }

    fun setExitReason(reason: Int) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 3)) {
            director.invocationDispatch("-7f1f0795", 3, this, reason)
            return
        }

        exitReason = reason
    }

    /**
     * Starts the notice chain after launch; onCreate runs it from the launch controller's dismiss
     * listener. With the pop notification build flag, queued notices come first, one dialog at a
     * time, and otherwise the wallet notice shows. Without the flag the chain jumps straight to
     * noticeTriggerLiveData.
     */
    fun checkNotifications() {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 20)) {
            director.invocationDispatch("-7f1f0795", 20, this, *EmptyArgs.EMPTY)
            return
        }
        val popNotifications = BuildConfig.module_popNotifications
        if (popNotifications) {
            val notifications: Collection<Notification>? = viewModel.pendingNotices
            if (!notifications.isNullOrEmpty()) {
                showNotificationDialog()
            } else {
                showWalletNotice()
            }
        } else {
            viewModel.noticeTriggerLiveData.postValue(true)
        }
    }

    /**
     * Runs after the first frame and on each resolutionData emission, and does nothing until the
     * holder reports the start screen succeeded. It closes the resolution loading dialog and
     * compares the current screen "WxH" with the resolution saved at game start. A mismatch such
     * as "2400x1080" now against "2340x1080" saved shows a notice deduplicated by id -100. In both
     * cases the game view is then resized to the saved resolution.
     */
    fun checkResolutionChange() {
        if (isFinishing || isDestroyed) {
            return
        }

        (sdkHolderService as? BaseSdkHolder)?.run {
            // 游戏启动成功后才检查分辨率变化
            if (isStartGameScreenSuccess) {
                Logger.log("checkResolutionChange checkResolutionLoadingNoticeDialog.dismissDia")
                dismissResolutionLoadingNotice()

                val screenWiget: Int = ScreenUtils.getScreenWidth(this@MainActivity)
                val screenHeight: Int = ScreenUtils.getScreenHeight(this@MainActivity)
                val startGameResolution: String = SPUtils.getSharedPreferences().getString("key_start_game_resolution", "") ?: ""

                val resolution = "${screenWiget}x${screenHeight}"
                Logger.log("checkResolutionChange: resolution = $resolution, startGameResolution = $startGameResolution")
                // Skipped when either screen size reads as 0 or no start resolution was saved, so
                // resizeGameView never gets an empty string from here.
                if (screenWiget > 0 && screenHeight > 0 && startGameResolution.isNotEmpty()) {
                    // 窗口大小或者分辨率变了，变变变！
                    if (resolution != startGameResolution) {
                        Logger.log("ResolutionChange, showToast")
                        // 分辨率发生变化
                        showTopNotice(
                            LocaleManager.getText("pc_game_window_resolution_changed_tips"),
                            LocaleManager.getText("common_i_know"),
                            null,
                            3L,
                            id = -100L,
                            style = 10
                        )
                    }
                    resizeGameView(startGameResolution)
                }
            }
        }
    }

    override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean {
        event ?: return super.dispatchTouchEvent(event)
        // The holder sees each generic motion event first, and a true result keeps the event from
        // reaching the activity's views.
        val processEvent = sdkHolderService?.processGenericMotionEvent(event) ?: false
        if (processEvent) {
            return true
        }
        return super.dispatchGenericMotionEvent(event)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Key events also go to the holder first; only events it does not consume reach the normal
        // dispatch.
        val processEvent = sdkHolderService?.processKeyEvent(event) ?: false
        if (processEvent) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Shows the vibration guide at most once while the preference is kept. The flag is written as
     * soon as the dialog shows, so closing it in any way counts as shown. callback runs at once
     * when the guide was shown before or no vibration notify message exists, and otherwise when
     * the dialog closes, together with the close tracking.
     */
    fun checkVibrationGuide(callback: () -> Unit) {
        val alreadyShown = SPUtils.getSharedPreferences().getBoolean("key_vibration_guide_show", false)
        if (alreadyShown) {
            callback()
            return
        }

        // Check if a vibration notify message was received
        val dynamicNotify = store.NotifyMessageStore.getMessages().firstOrNull {
            it.type == com.landaren.zennorio.interfaces.NotifyMessage.NotifyType.NOTIFY_TYPE_KEY_VIBRATION.name
        }

        if (dynamicNotify != null) {
            // Show vibration guide dialog
            VibrationGuideDialog(this) { duration ->
                viewModel.guideDialogShowing.value = false
                callback()
                TrackUtils.track(ActionType.RICH_TAP_ALERT_CLOSE, RichTapAlertClose(0, duration))
            }.show()
            // guideDialogShowing stays true while the dialog is open; the dialog's close callback
            // sets it back to false.
            viewModel.guideDialogShowing.value = true
            SPUtils.getSharedPreferences().putBoolean("key_vibration_guide_show", true)
        } else {
            // Fallback to normal flow
            callback()
        }
    }

    fun onImeVisibilityChanged(visible: Boolean) {
    }

    /**
     * Called from finish() so that screens opened over the game close with it. It finds this
     * activity's entry in the tracker's stack, finishes each activity above it and removes their
     * references. When this activity is not in the stack, nothing changes.
     */
    fun closeAboveActivities() {
        val stack = app.sdk.AppLifecycleTracker.getInstance().getActivities()
        val weakActivity = stack.lastOrNull {
            it.get() == this
        }
        Logger.log("找到的weakActivity:${weakActivity?.get()}")
        weakActivity?.run {
            // indexOf looks up the same WeakReference object found above, and WeakReference
            // compares by identity, so it finds exactly that entry.
            val indexOfCurrentActivity = app.sdk.AppLifecycleTracker.getInstance().getActivities().indexOf(this)
            val removeList = arrayListOf<WeakReference<Activity>>()
            for (index in indexOfCurrentActivity + 1 until app.sdk.AppLifecycleTracker.getInstance().getActivities().size) {
                Logger.log("上面的activity:${app.sdk.AppLifecycleTracker.getInstance().getActivities()[index].get()}")
                app.sdk.AppLifecycleTracker.getInstance().getActivities()[index].get()?.finish()
                removeList.add(app.sdk.AppLifecycleTracker.getInstance().getActivities()[index])
            }
            app.sdk.AppLifecycleTracker.getInstance().getActivities().removeAll(removeList)
        }
    }

    /**
     * Opens the game's text input. The dialog is built once and reused; each call then applies the
     * hint, length limit, default text and keyboard type from data and tags the input with
     * data.name, which hideEditText later checks. The confirm button, the IME done action and a
     * tap on the root all call onTipReceived with that tag. Any exception is only logged.
     */
    fun showEditText(data: ImeShowData?) {
        try {
            if (inputDialog == null) {
                val binding = DialogGameInputBinding.inflate(LayoutInflater.from(this))
                val rootView = binding.root
                inputDialog = Dialog(this)
                inputDialog!!.setContentView(rootView)
                inputDialog?.window?.run {
                    setGravity(Gravity.BOTTOM)
                    setBackgroundDrawableResource(android.R.color.transparent)
                    setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                    setDimAmount(0f)
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

                    // Hides the navigation bar with immersive sticky so the dialog window stays
                    // full screen over the game.
                    this@run.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                }

                // Not cancelable, so back does not close the dialog; it closes through
                // hideEditText, which also sends the text.
                inputDialog?.setCancelable(false)

                AppUtils.setSafeClickListener(rootView) {
                    onTipReceived(this@MainActivity, gameInputView?.tag?.toString())
                }

                gameInputView = binding.inputView
                AppUtils.setSafeClickListener(binding.tvConfirm) {
                    onTipReceived(this@MainActivity, gameInputView?.tag?.toString())
                }
                gameInputView?.setOnEditorActionListener { actionId ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        onTipReceived(this@MainActivity, gameInputView?.tag?.toString())
                    }
                }
            }

            // A non-empty place_holder is Base64 decoded and becomes the hint. An empty
            // place_holder makes test?.run return null, so the elvis applies the localized
            // input_hint, as it also does for a null place_holder or null data.
            data?.run {
                place_holder?.let {
                    val test = if (it.isNotEmpty()) it else null
                    test?.run {
                        val decodeContent = Base64Utils.decode(test)
                        val realContent = decodeContent.decodeToString()
                        gameInputView?.hint = realContent
                    }
                } ?: gameInputView?.setHint(LocaleManager.getText("input_hint"))
            } ?: gameInputView?.setHint(LocaleManager.getText("input_hint"))

            // 设置最大长度限制
            data?.run {
                // -1 means no limit; the filters then stay empty, as hideEditText left them.
                val maxLength = max_text_length.toInt()
                if (maxLength != -1) {
                    gameInputView?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
                }
            }

            // 设置默认文本
            data?.run {
                // Default text is Base64 decoded, stripped of newlines and placed with the cursor
                // at its end. Text that is empty after decoding leaves the box unchanged.
                val encodedText = text
                if (!encodedText.isNullOrEmpty()) {
                    val decodeDefaultContent = Base64Utils.decode(encodedText)
                    val defaultContentReal = decodeDefaultContent.decodeToString()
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
                    // Type 1 opens a number keypad, type 2 a text keyboard with the visible
                    // password variation, and any other value plain text.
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
                focusGameInputView()
            }, 200)

            inputDialog?.show()

            sdkHolderService?.resetAllTouch()
        } catch (e: Exception) {
            Logger.log("showEditText error: ${e.message}")
        }
    }

    /**
     * Tears down in this order: resets the shared flags and the pay tab, unregisters the
     * foreground listener, closes activities above this one and tells the holder to exit with
     * exitReason and errorCode. It then releases the float view and the session, closes the
     * resolution dialog, the popup and the launch controller, and calls super.finish(). finishing
     * is cleared first, so onDestroy does not run this again.
     */
    override fun finish() {
        PlayCenterConfig.playHasRss = false
        PayService.tabIndex = PayService.TAB_CONVENTIONAL_GOODS
        finishing = false

        app.util4.ForegroundTracker.getInstance().removeListener(busSubscriber)

        closeAboveActivities()

        // 退出游戏
        sdkHolderService?.exitGame(exitReason, errorCode)
        FloatViewManager.getInstance().release()
        GameSession.clear()

        dismissResolutionLoadingNotice()

        // 释放popup window
        popupWindow?.run {
            if (isShowing) dismiss()
        }

        if (windowController.isShowing) {
            windowController.dismiss()
        }

        super.finish()
    }

    // 释放资源
    fun releaseResources() {
        disposableWallet?.run {
            if (isDisposed) null else this
        }?.dispose()
        dialog?.dismiss()
    }

    override fun getActivityName(): String {
        return "MainActivity"
    }

    /**
     * runOnUiThread runs adaptResources immediately on the UI thread and posts it from any other
     * thread, so a background caller gets its resources before the hook has run.
     */
    override fun getResources(): Resources {
        runOnUiThread {
            adaptResources()
        }

        return super.getResources()
    }

    private val launchDialogLazy: Lazy<GameController>
        get() = gameControllerLazy

    private val launchDialog: GameController
        get() = launchDialogLazy.value
    private var isInBackground = false
    private var backgroundTime = 0L
    private var countDownMessageDialog: ContentCountDownMessageDialog? = null
    private var isTopTipsShowing = false
    val gameSessionManager: GameSession
        get() = GameSession

    /**
     * Starts the launch timeout on the GameController, with a threshold from Box of 60 seconds by
     * default in instant launch builds and 15 otherwise. When it fires, the black page end is
     * tracked with the elapsed time and 2 as its last value, where onLoadingEnd uses 1. Instant
     * launch or a true callback argument exits the cloud game and shows error -5001; otherwise it
     * exits quietly through the account module with reason 1, posts exitGameEvent and finishes.
     */
    private fun showLaunchLoadingTimeout() {
        val threshold = if (BuildConfig.module_instantLaunch) {
            Box.getInt("duration_launch_game_loading_threshold_v2", 60)
        } else {
            Box.getInt("duration_launch_game_loading_threshold", 15)
        }
        getGameController().showWithTimeout(
            threshold.toLong(),
            LocaleManager.getText("tip_launch_game_loading_over_time",
                LocaleManager.getText("default_tip_launch_game_loading_over_time")
            )
        ) {
            TrackUtils.track(
                ActionType.BLACK_PAGE_END,
                TrackBlackPageEnd(
                    gameId,
                    "hk4e_cn",
                    System.currentTimeMillis() - countDownStartTime,
                    2
                )
            )
            if (BuildConfig.module_instantLaunch || it) {
                sdkHolderService?.cloudSdkExitGame()
                showErrorCode(
                    -5001,
                    "黑屏连接超时",
                    SdkHolderService.ErrorFunc.onConnectFailed.name,
                )
            } else {
                exitReason = 1
                MHYCombo.accountModule()?.exitGame(SilentExitCallback())
                viewModel.exitGameEvent.postValue(true)
                getGameController().dismiss()
                this.finish()
            }
        }
    }

    /**
     * Only logs and forwards to the holder, with an empty string as the second argument; innerCode
     * defaults to 0.
     */
    fun showErrorCode(
        code: Int,
        text: String?,
        errorFunc: String,
        innerCode: Int = 0,
    ) {
        Logger.d("showErrorCode, code = $code, msg = $text, errorFunc = $errorFunc")
        sdkHolderService?.showErrorCode(
            code,
            "",
            text,
            errorFunc,
            innerCode
        )
    }

    private fun showNetworkState(isConnected: Boolean) {
        if (isConnected) {
            disposableWallet?.takeIf { !it.isDisposed }?.dispose()
            dialog?.dismiss()
            showTopNotice(LocaleManager.getText("zennorio_reconnect_success"),
                LocaleManager.getText("common_i_know"), null, 7L, true, style = 4)
        } else if (!isFinishingFlag) {
            val lowDataMode = (viewModel.lowDataModeState.value?.first ?: 0) == 3
            val iconSize = 20.dp2px()
            val sb = SpannableStringBuilder(
                "  " + LocaleManager.getText(if (lowDataMode) "ingame_cellular_toast_low_data_mode_off_content" else "ingame_cellular_toast_low_data_mode_on_content"))
            ContextCompat.getDrawable(this, R.drawable.icon_toast_warn_mobile)?.let {
                it.setBounds(0, 0, iconSize, iconSize)
                sb.setSpan(DrawableRefSpan(it),
                    0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
            val title =
                if (lowDataMode) LocaleManager.getText("notice_low_data_mode_button_title")
                else LocaleManager.getText("common_i_know")
            // Wrapped as a Runnable only in low data mode, so otherwise the banner's button has no
            // action.
            val action = if (lowDataMode) { { viewModel.lowDataModeDialogState.postValue(true to 1) } } else null
            showTopNotice(sb, title, action?.let { Runnable { it() } }, 7L,
                lowDataMode, onDismiss = null, style = if (lowDataMode) 19 else 13)
            isFinishingFlag = true
        }
    }
    private fun showLongTimeNoOperationTip(duration: Long) {
        if (isFinishing || isDestroyed || duration < 0) {
            return
        }
        val isShowing = viewModel.lowDataModeDialogState.value?.first == true
        if (isShowing) {
            return
        }
        // 已经在显示，放入等待队列
        if (popupWindow?.isShowing == true) {
            countDownDuration = duration
            startTime = System.currentTimeMillis()
            pendingTips.add(CountDownTips())
            return
        }

        gameLoaded = true
        noOperationTipShowing = true
        // 构建顶部提示弹窗并赋值给 popupWindow
        showTopTipsPopup()
        popupWindow?.contentView?.let {
            val v = TopTipsBinding.bind(it)
            v.mTvSubtitle.setGone()
            v.tvIcTitle.setGone()
            v.btnClose.setGone()
            v.mWifiStatusConfirm.show()
            v.mWifiStatusConfirm.text = LocaleManager.getText("common_i_know")
            AppUtils.setSafeClickListener(v.mWifiStatusConfirm) {
                TrackUtils.track(ActionType.IN_GAME_BANNER,
                    TrackInGameBanner(1, 1))
                sdkHolderService?.simulateTap()
                viewModel.noOperationTipData.postValue(false to 0)
            }
        }

        // With duration 30 the title reads 30 on subscribe, 29 after the first tick (count 0) and
        // 0 on the last tick (count 29). Completion then dismisses the popup, which shows the next
        // queued tip.
        val sub = Observable.interval(1L, 1L, TimeUnit.SECONDS)
            .take(duration)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete {
                popupWindow?.dismiss()
            }.doOnSubscribe {
                popupWindow?.contentView?.let { view ->
                    val v = TopTipsBinding.bind(view)
                    v.tvTitle.text = LocaleManager.format("long_time_no_operation", *arrayOf<Any>(duration))
                }
            }
            .doOnNext { count: Long ->
                popupWindow?.contentView?.let { view ->
                    val v = TopTipsBinding.bind(view)
                    v.tvTitle.text = LocaleManager.format("long_time_no_operation", *arrayOf<Any>(duration - count - 1))
                }
            }
            .subscribe()
        // Stored so hideTopTips can stop the countdown early; disposeOnDestroy also ties it to the
        // activity.
        countdownSubscription = sub.disposeOnDestroy(this@MainActivity)

        if (isFinishing || isDestroyed) {
            return
        }
        binding.topTipsAnchor?.doOnAttach {
            popupWindow?.showAtLocation(it, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 0)
        }
    }

    /**
     * Recomputes the net state bar's biases for the new orientation or size.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Logger.d("onConfigurationChanged")
        updateNetStateLayout(this)
    }

    /**
     * True from the first request to show the idle countdown until noOperationTipData turns false;
     * later true values cannot start a second countdown while it is set.
     */
    private var noOperationTipQueued: Boolean = false

    /**
     * True once the countdown banner has actually been shown, until noOperationTipData turns
     * false. While the countdown only waits in pendingTips it stays false.
     */
    private var noOperationTipShowing = false

    /**
     * Sets up the session. Everything after the intent reads needs the dispatch name extra, a
     * holder service and a valid GameSession; without them a launch error toast shows and the
     * activity finishes. A wait that ran too long shows a blocking dialog, records exit reason 10
     * and error -5002, and returns before any observer is wired; confirming the dialog finishes.
     * All observers are tied to this activity's lifecycle and the event bus subscriptions are
     * disposed on destroy.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {

        m__m?.let { runtime ->
            if(runtime.isRedirect(
                    "-7f1f0795",
                    15
                )) {
                runtime.invocationDispatch(
                    "-7f1f0795",
                    15,
                    this,
                    savedInstanceState
                )
                return
            }
        }
        super.onCreate(savedInstanceState)

        // Registered with this activity as the lifecycle owner, so the callback is removed when
        // the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        app.h5log.H5LogReporter.getInstance().reportStep(
            "mihoyo",
            mutableMapOf(),
            com.landaren.zennorio.commonlib.manager.ObrevoStep.GAME_VIEW_CREATE
        )

        CloudConstants.setGameRunning(true)

        binding = MainBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }
        MHYCombo.watermarkModule()?.setGameActivity(this)
        GameSession.stopWaitRaceTicketTask()
        GameSession.stopConnectTask()
        app.util4.ActivityHolder.getInstance().activity = this
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        viewModel.bindActivity(this)
        // 接收计费类型
        retryCount = intent.getIntExtra("mihoyo_app_dispatch_cost_method", 0)
        viewModel.setDispatchCostMethod(retryCount)
        // The dispatch transaction number serves as gameId: it goes to the view model, to tracking
        // and to the holder's init.
        gameId = intent.getStringExtra("mihoyo_app_wl_dispatch_trans_no") ?: ""
        viewModel.setTransNo(gameId)
        hasCard = intent.getBooleanExtra("mihoyo_app_dispatch_play_card_available", false)
        cardAvailable = hasCard
        Logger.info("onCreate: mDispatchCostMethod = $retryCount, mTransNo = $gameId")

        sdkHolderService = SdkHolderLocator.getService()
        val sdkHolderName = intent.getStringExtra("mihoyo_app_wl_dispatch")
        if (!TextUtils.isEmpty(sdkHolderName) && sdkHolderService != null && !GameSession.isInvalid(
                GameSession.sessionInfo
            )
        ) {
            // The wait time is reset on both branches, so the next launch starts a fresh wait.
            if (!GameSession.isWithinWaitTime()) {
                MessageRemarkDialog(this).apply {
                    title = LocaleManager.getText("comm_dialog_title_tip")
                    message = LocaleManager.getText("zennorio_too_long_time")
                    confirmText = LocaleManager.getText("ok")
                    cancelVisible = false
                    setCancelable(false)
                    onConfirm = {
                        finish()
                    }
                    show()
                }
                GameSession.resetWaitTime()
                exitReason = 10
                errorCode = -5002
                return
            } else {
                GameSession.resetWaitTime()
            }

            // From here on the holder observes this activity's lifecycle events.
            sdkHolderService?.let { lifecycle.addObserver(it) }

            app.util4.ForegroundTracker.getInstance().addListener(busSubscriber)
            if (!LoginManager2.isLoggedIn()) {
                // 还未登录成功，就已经到达此处，直接结束该Activity
                LocaleManager.getText("launcher_login_verify_error").showToast()
                finish()
                return
            }

            // A gameStateData value of 1 shows the launch controller, and any other value only
            // requests a new layout of the game view. The 2 posted right after launchDialog.show()
            // therefore only lays out the view again.
            viewModel.gameStateData.observe(this) {
                if (it == 1) {
                    getGameController().show()
                } else {
                    binding.gameView.requestLayout()
                }
            }
            countDownStartTime = System.currentTimeMillis()
            launchDialog.show()
            viewModel.gameStateData.postValue(2)
            viewModel.loadingEndData.observe(this) {
                onLoadingEnd(this, it)
            }

            val selectFlowResolution =
                intent.getBooleanExtra("mihoyo_app_dispatch_super_resolution", false)
            // Initialized before startGame, which is posted below and runs after the game view's
            // first layout.
            sdkHolderService?.init(viewModel, gameId, selectFlowResolution)

            // Instant launch builds let the game view fill its parent from the start.
            if (BuildConfig.module_instantLaunch) {
                binding.gameView.layoutParams = binding.gameView.layoutParams.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                }
            }

            // Posted to the game view so the holder receives a laid out view. startGameOnMain
            // asserts the dispatch name is non-null, which the TextUtils check above guarantees on
            // this path.
            binding.gameView.post { startGameOnMain(this, sdkHolderName) }

            // Any touch on the game view hides the no-operation tip
            binding.gameView.mInterceptListener = {
                viewModel.noOperationTipData.postValue(false to 0)
                false
            }

            initSelectQualityModeViewV2()

            // Hides any top tip once the net state bar has been laid out.
            binding.llNetStateV2.post {
                onRetry(this@MainActivity)
            }
            viewModel.displayEnabledData.observe(this) {
                setDisplayEnabled(it)
            }

            viewModel.noticeData.observe(this) {
                setNoticeData(it)
            }

            // The game's text input: ime_show opens the input box, ime_close (or a pause or error)
            // closes it and sends the text back.
            viewModel.imeShowData.observe(this) {
                applyImeShowData(this, it)
            }
            viewModel.inputNameLiveData.observe(this) {
                applyGameIdOrTag(this, it)
            }
            TrackBlackPageStart(gameId, "hk4e_cn").let {
                TrackUtils.track(ActionType.BLACK_PAGE_START, it)
            }

            viewModel.exitDialogData.observe(this) {
                showExitDialog(this, it)
            }

            viewModel.exitEvent.observe(this, ExitDialogObserver(this))

            // Forced exit records reason 7, tells the holder to exit with 7 and finishes all
            // activities of the task 500ms later.
            viewModel.forceExitData.observe(this) {
                if (it) {
                    setExitReason(7)
                    sdkHolderService?.let { service ->
                        service.exit(7)
                    }
                    getMainHandler().postDelayed({
                        ActivityCompat.finishAffinity(this)
                    }, 500)
                }
            }

            viewModel.networkSettingData.observe(this) { isOpen ->
                onNetworkSettingChanged(this, isOpen)
            }

            viewModel.netStateTypeData.observe(this) {
                updateNetStateView(this, it)
            }

            // This observer is bound to the activity lifecycle and is removed when the activity is
            // destroyed. The quality level falls back to 3 whenever netQualityData has no
            // value.
            viewModel.netStateHolder?.netStateData?.apply {
                observe(this@MainActivity) {
                    val grade = NetStateManager.getTipsGrade(it)
                    val level =
                        viewModel.netQualityData.value?.first ?: 3
                    val drawableRes = NetStateManager.getIconRes(grade, level)
                    binding.ivNetState.setImageResource(drawableRes)
                    binding.tvNetState.setTextColor(
                        ContextCompat.getColor(
                            this@MainActivity,
                            NetStateManager.getTextColorRes(
                                grade,
                                viewModel.netQualityData.value?.first ?: 3
                            )
                        )
                    )
                    val latencyInfo = it.delay to it.lossRate
                    val content = NetStateManager.getTipsText(
                        grade,
                        latencyInfo.first, latencyInfo.second,
                        viewModel.netQualityData.value?.first ?: 3
                    )
                    // An empty tips text keeps the previous text rather than blanking the bar.
                    if (content.isNotEmpty()) {
                        binding.tvNetState.text = content
                    }
                    // The drawable is built once with 4dp corners. Later updates only change its
                    // color, and it is set as the bar background on every update.
                    if (gradientDrawable == null) {
                        gradientDrawable = GradientDrawable()
                        gradientDrawable?.let { gradientDrawable ->
                            //设置形状
                            gradientDrawable.shape = GradientDrawable.RECTANGLE
                            //设置圆角，参数为半径
                            gradientDrawable.cornerRadius = 4.dp2px().toFloat()
                        }
                    }

                    gradientDrawable?.let { gradientDrawable ->
                        //设置背景颜色
                        val colorRes = NetStateManager.getBgColorRes(
                            grade, viewModel.netQualityData.value?.first ?: 3
                        )
                        gradientDrawable.setColor(
                            ContextCompat.getColor(
                                this@MainActivity, colorRes
                            )
                        )
                    }
                    gradientDrawable?.let { gradientDrawable ->
                        binding.llNetStateV2.background = gradientDrawable
                    }
                }
            }

            viewModel.noOperationTipData.observe(this) {
                Logger.info(
                    "noOperationTipData observe: show = ${it.first}, remainingTime = ${it.second}"
                )
                if (it.first) {
                    // When the holder has a keep-alive webview name, a countdown dialog shows in
                    // addition to the banner; the dialog's first callback posts (false, 0).
                    val mGameEventKeepAliveWebViewName =
                        (sdkHolderService as? BaseSdkHolder)?.mGameEventKeepAliveWebViewName
                    if (mGameEventKeepAliveWebViewName?.isNotEmpty() == true) {
                        countDownDialog = ContentCountDownMessageDialog(
                            this, it.second,
                            "webview_long_time_no_operation_title",
                            "webview_long_time_no_operation_content",
                            "webview_long_time_no_operation_button",
                            { viewModel.noOperationTipData.postValue(false to 0) },
                            { }
                        )
                        countDownDialog?.show()
                    }
                    // Only the first true value starts the banner; repeats are ignored until a
                    // false value resets the flags.
                    if (!noOperationTipQueued) {
                        showLongTimeNoOperationTip(it.second.toLong())
                        noOperationTipQueued = true
                    }
                } else {
                    if (countDownDialog?.isShowing == true) {
                        countDownDialog?.dismiss()
                    }
                    // A visible countdown tip is hidden, and one still waiting is removed from
                    // pendingTips so it never shows. Both flags are then reset and the holder is
                    // told the idle state has ended.
                    if (noOperationTipShowing) {
                        hideTopTips()
                    } else if (noOperationTipQueued) {
                        pendingTips.removeAll { tip -> tip is CountDownTips }
                    }
                    noOperationTipShowing = false
                    noOperationTipQueued = false
                    sdkHolderService?.noOperationEnd()
                }
            }

            // Banners requested through the view model take the same path as direct calls,
            // including queuing and duplicate checks.
            viewModel.tipData.observe(this) {
                showTopNotice(
                    it.left,
                    it.right,
                    it.action,
                    it.durationMs,
                    it.dismissOnTap,
                    it.showIcon,
                    it.onDismiss,
                    it.subTitle,
                    it.textStyle,
                    it.extraText,
                    it.id,
                    it.style
                )
            }

            inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            viewModel.walletInfoData.observe(this) {
                onWalletInfoChanged(this, it)
            }
            viewModel.notificationData.observe(this) {
                showNotifications(it)
            }

            viewModel.resolutionData.observe(this) {
                checkResolutionChange()
            }

            // The holder is told at once, and the view model clears its pop notifications 3
            // seconds later.
            viewModel.popNotificationEndData.observe(this) {
                Logger.info("popNotificationEndData observe $it")
                if (it) {
                    getMainHandler().postDelayed({
                        viewModel.clearPopNotification()
                    }, 3000)
                    sdkHolderService?.onPopNotificationEnd()
                }
            }

            viewModel.sessionEndData.observe(this) { }
            viewModel.showEndData.observe(this) { }
            viewModel.clearTipsData.observe(this) {
                if (it) {
                    hideTopTips()
                    pendingTips.clear()
                }
            }

            // Reposition the network state bar
            viewModel.netStatePositionData.observe(this) { show ->
                binding.llNetStateV2.post {
                    // With show true, the bar sits 0.1 below the base bias and has no top margin.
                    // Otherwise it keeps the base bias and gets a 10dp top margin only when that
                    // bias is 0 or less. For example, bias 0.0 gives 0.1 with no margin when
                    // shown, and 0.0 with 10dp when hidden.
                    val bias = NetStateManager.getVerticalBias(this)
                    if (show) {
                        binding.llNetStateV2.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            topMargin = 0
                            verticalBias = bias.first + 0.1f
                        }
                    } else {
                        binding.llNetStateV2.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            topMargin = if (!(bias.first > 0.0f)) 10.dp2px() else 0
                            verticalBias = bias.first + 0.0f
                        }
                    }
                }
            }

            // SLIGHT shows a top notice with id -103 and style 22, MODERATE and SEVERE each show a
            // non-cancelable OK dialog, and any other value is ignored.
            viewModel.badPerfAlertData.observe(this) {
                when (it) {
                    "SLIGHT" -> {
                        showTopNotice(
                            LocaleManager.getText("ugc_stage_bad_perf_alert_slight"),
                            LocaleManager.getText("common_i_know"),
                            null,
                            id = -103L,
                            style = 22
                        )
                    }

                    "MODERATE" -> {
                        MessageRemarkDialog(this).apply {
                            titleVisible = false
                            message =
                                LocaleManager.getText(
                                    "ugc_stage_bad_perf_alert_moderate"
                                )
                            confirmText = LocaleManager.getText("ok")
                            cancelVisible = false
                            setCancelable(false)
                            show()
                        }
                    }

                    "SEVERE" -> {
                        MessageRemarkDialog(this).apply {
                            titleVisible = false
                            message =
                                LocaleManager.getText(
                                    "ugc_stage_bad_perf_alert_severe"
                                )
                            confirmText = LocaleManager.getText("ok")
                            cancelVisible = false
                            setCancelable(false)
                            show()
                        }
                    }
                }
            }

            viewModel.startObserving()
            // Only a wallet that differs from the cached one updates the view model and re-posts
            // walletInfoData, whose observer runs updateWalletStatus.
            EventBus.observeType(WalletEvent::class.java).subscribe {
                Logger.info("MainActivity WalletEvent")
                if (!isFinishing && !isDestroyed && it.wallet != viewModel.walletInfo) {
                    Logger.info("MainActivity WalletEvent: new walletInfo, need refresh")
                    viewModel.walletInfo = it.wallet
                    viewModel.walletInfoData.postValue(it.wallet)
                }
            }.disposeOnDestroy(this)

            EventBus.observeType(CloseGameEvent::class.java).subscribe {
                setExitReason(6)
                finish()
            }.disposeOnDestroy(this)

            EventBus.observeType(KeepAliveEvent::class.java).subscribe {
                (sdkHolderService as? BaseSdkHolder)?.keepAlive(true)
            }.disposeOnDestroy(this)

            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            // The notice chain starts when the launch controller is dismissed.
            launchDialog.setOnDismissListener { checkNotifications() }
            // Returning here leaves the launch error fallback below for the case where the session
            // checks above failed.
            return
        }

        LocaleManager.getText("launch_game_error").showToast()
        finish()
    }

    /**
     * Removes the foreground listener a second time, and finishes when onSaveInstanceState marked
     * the activity as finishing and nothing has cleared the flag since.
     */
    override fun onDestroy() {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 47)) {
            director.invocationDispatch("-7f1f0795", 47, this)
            return
        }

        super.onDestroy()

        app.util4.ForegroundTracker.getInstance().removeListener(busSubscriber)

        if (finishing) {
            finish()
        }
    }

    /**
     * Compares each new wallet status with the previous one stored in dispatchCostMethod. The
     * first WalletInfo only records its status. On a change it looks up the text
     * msg_status_change_<old>_<new>; when that text is empty nothing shows, but the new status is
     * still stored. Example: 2 followed by 6 gives key msg_status_change_2_6, a charge button when
     * charging is not shielded, and the red coin privilege subtitle when retryCount is 1.
     */
    @SuppressLint("CheckResult")
    private fun updateWalletStatus(walletInfo: WalletInfo) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 25)) {
            director.invocationDispatch("-7f1f0795", 25, this, walletInfo)
            return
        }
        if (dispatchCostMethod == null) {
            dispatchCostMethod = walletInfo.status?.status
            return
        }
        // A missing status counts as 0.
        val statusCode = walletInfo.status?.status ?: 0
        if (dispatchCostMethod == null || dispatchCostMethod != statusCode) {
            val msg = LocaleManager.getText("msg_status_change_${dispatchCostMethod}_$statusCode")
            if (!msg.isNullOrEmpty()) {
                // 是否显示充值按鈕
                val isRecharge = !CloudConfig.isFunctionShielded(this, "cg.key_function_charge") &&
                        ((dispatchCostMethod == 0 && statusCode == 1) ||
                                (dispatchCostMethod == 2 && statusCode == 3) ||
                                (dispatchCostMethod == 2 && statusCode == 6))

                val isShowMsgTips = statusCode == 6 && retryCount == 1
                val confirmBtn = if (isRecharge) {
                    LocaleManager.getText("common_charge")
                } else {
                    LocaleManager.getText("common_i_know")
                }
                val confirmListener = if (isRecharge) Runnable { rechargeForLowCoin() } else null

                showTopNotice(
                    msg,
                    confirmBtn,
                    confirmListener,
                    showIcon = isRecharge,
                    subTitle = if (isShowMsgTips) {
                        LocaleManager.getText("wallet_status_toast_tip_coins_privilege")
                    } else {
                        ""
                    },
                    textStyle = if (isShowMsgTips) {
                        R.color.text_toast_red
                    } else {
                        R.color.text_btn_style2
                    },
                    style = 2
                )
            }
            dispatchCostMethod = statusCode
        }
    }

    /**
     * Returns the one shared popup. The first call creates it at 76% of the screen width and 120dp
     * tall with the normal layout; later calls update only the width, so a rotation is followed.
     * The content view is inflated again only when the requested layout differs from
     * topTipsViewType, so the same layout keeps its current views and listeners.
     */
    private fun showTopTipsPopup(showViewType: TopTipsViewType = TopTipsViewType.Normal): PopupWindow? {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 40)) {
            return director.invocationDispatch("-7f1f0795", 40, this, showViewType) as PopupWindow?
        }
        if (popupWindow == null) {
            val view = LayoutInflater.from(this).inflate(
                R.layout.view_net_change_wifi,
                null
            )
            app.util4.FontUtil.applyCustomFont(view)
            popupWindow = PopupWindow(
                view,
                (ScreenUtils.getScreenWidth(this) * 0.76).toInt(),
                120.dp2px()
            )
            popupWindow?.isOutsideTouchable = false
            popupWindow?.setBackgroundDrawable(null)
            popupWindow?.animationStyle = R.style.topNoticePopWindowAnimStyle
            popupWindow?.isClippingEnabled = false
            // Every dismissal, whatever its cause, shows the next queued tip.
            popupWindow?.setOnDismissListener { showNextTopTips() }
        } else {
            popupWindow?.width = (ScreenUtils.getScreenWidth(this) * 0.76).toInt()
        }
        // 关闭与确认按钮的触摸交给弹窗处理，其余触摸换算到屏幕坐标后转发给悬浮窗
        popupWindow?.setTouchInterceptor { view, event ->
            val touchView = findTouchedView(view, event)
            // The interceptor always returns true, so the popup window's own touch handling never
            // runs; the content view only receives what is passed to it here.
            if (touchView != null && (touchView.id == R.id.btnClose || touchView.id == R.id.mWifiStatusConfirm)) {
                popupWindow?.contentView?.dispatchTouchEvent(event)
                return@setTouchInterceptor true
            }
            // offsetLocation changes the same event after the content view has used it, adding the
            // popup's screen offset so the float view gets screen coordinates.
            popupWindow?.contentView?.dispatchTouchEvent(event)
            val array = IntArray(2)
            popupWindow?.contentView?.getLocationOnScreen(array)
            event?.offsetLocation(array[0].toFloat(), array[1].toFloat())
            FloatViewManager.getInstance().dispatchTouch(event)
            true
        }
        if (topTipsViewType != showViewType) {
            when(showViewType) {

                TopTipsViewType.PlayCardFastLaunch -> {
                    val view = LayoutInflater.from(this)
                        .inflate(
                            R.layout.view_play_card_fast_launch_top_notice,
                            null
                        )
                    app.util4.FontUtil.applyCustomFont(view)
                    popupWindow?.contentView = view
                }
                TopTipsViewType.Normal -> {
                    val view = LayoutInflater.from(this).inflate(
                        R.layout.view_net_change_wifi,
                        null
                    )
                    app.util4.FontUtil.applyCustomFont(view)
                    popupWindow?.contentView = view
                }
                else -> {}
            }
        }
        topTipsViewType = showViewType
        return popupWindow
    }

    // The deepest visible view under the touch point, searched from view down.
    private fun findTouchedView(view: View?, event: MotionEvent?): View? {
        if (view == null || event == null || view.visibility != View.VISIBLE) return null
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val rect = Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
        if (!rect.contains(event.rawX.toInt(), event.rawY.toInt())) return null
        if (view is ViewGroup) {
            // Children are searched from last to first, so the child drawn on top wins where
            // siblings overlap; a parent is returned only when no child contains the point.
            for (i in view.childCount - 1 downTo 0) {
                findTouchedView(view.getChildAt(i), event)?.let { return it }
            }
        }
        return view
    }

    /**
     * Turns each server notification into a top banner. The JSON msg is parsed with Gson, and
     * unsupported or refund messages are skipped. The subtitle comes from overNum or overGifted
     * when either is positive, and extraText holds an icon and an amount built per type. Each
     * banner goes through showTopNotice with the notification id, so a positive id that is already
     * waiting or on screen is dropped.
     */
    private fun showNotifications(notifications: List<Notification>) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 29)) {
            director.invocationDispatch("-7f1f0795", 29, this, notifications)
            return
        }
        for (notification in notifications) {
            val msg = getGson().fromJson(notification.msg, NotificationMsg::class.java)?.takeIf {
                it.isSupport()
            } ?: continue
            if (msg.isRefund) continue

            var (msgText, msgColorId) = when {
                msg.overNum > 0L -> msg.overMsg(this, 12).toString() to R.color.text_home_notice_present

                msg.overGifted > 0L -> msg.overGiftedMsg().toString() to R.color.text_home_notice_present

                else -> "" to R.color.text_home_notice_present
            }

            val spannableString = SpannableStringBuilder()
            // The shown amount adds the base, over and gifted parts; for example num 3, overNum 4
            // and overGifted 0 give 7.
            val msgNum = msg.num + msg.overNum + msg.overGifted
            val iconSize = 14.dp2px()
            val spaceSize = 4.dp2px()
            spannableString.append(" ", SpaceSpan(spaceSize), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            // Type 2 shows the free time icon and a formatted duration, and type 1 the coin icon
            // with coins and duration. Types 4, 5 and 6 show a play card count, and a converted
            // card replaces the subtitle with its trial description. Any other type keeps only the
            // leading space.
            when (msg.type) {
                2 -> {
                    ContextCompat.getDrawable(this, R.drawable.icon_notice_freetime)
                        ?.apply { setBounds(0, 0, iconSize, iconSize) }?.let {
                            spannableString.append(
                                " ",
                                DrawableRefSpan(it),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                    spaceSize.let {
                        spannableString.append(
                            " ",
                            SpaceSpan(2.dp2px()),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                    spannableString.append("× ")
                    spannableString.append(app.text.HtmlStyleConverter.fromHtmlWithBody(formatFreeTime(msgNum, this, 12)))
                }

                1 -> {
                    ContextCompat.getDrawable(this, R.drawable.icon_notice_coin)
                        ?.apply { setBounds(0, 0, iconSize, iconSize) }?.let {
                            spannableString.append(
                                " ",
                                DrawableRefSpan(it),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                    spaceSize.let {
                        spannableString.append(
                            " ", SpaceSpan(6.dp2px()), Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                    // coinNum divides msgNum by WalletDataCenter.maxPending; the format receives
                    // both the quotient and msgNum itself.
                    val coinNum = msgNum / app.h5log.WalletDataCenter.maxPending
                    spannableString.append(
                        "× ",
                    )
                    spannableString.append(
                        app.text.HtmlStyleConverter.fromHtmlWithBody(
                            LocaleManager.format(
                                "format_coin_amount_duration_full",
                                colorToHex(ContextCompat.getColor(this, R.color.text_home_notice_present)),
                                12,
                                coinNum,
                                colorToHex(ContextCompat.getColor(this, R.color.text_home_notice_present)),
                                12,
                                colorToHex(ContextCompat.getColor(this, R.color.white_alpha_80)),
                                12,
                                msgNum
                            )
                        )
                    )
                }

                4 -> {
                    ContextCompat.getDrawable(this, R.drawable.icon_common_playcard_enable)
                        ?.apply { setBounds(0, 0, iconSize, iconSize) }?.let {
                            spannableString.append(
                                " ",
                                DrawableRefSpan(it),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                    spaceSize.let {
                        spannableString.append(
                            " ", SpaceSpan(6.dp2px()), Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                    spannableString.append(
                        LocaleManager.format("top_notice_playcard", msgNum),
                    )
                    if (msg.isConverted) {
                        msgColorId = R.color.text_home_notice_present
                        msgText = msg.trialPlayCardDesMsg
                    }
                }

                5,
                6 -> {
                    ContextCompat.getDrawable(this, R.drawable.icon_general_trialpass)
                        ?.apply { setBounds(0, 0, iconSize, iconSize) }?.let {
                            spannableString.append(
                                " ",
                                DrawableRefSpan(it),
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }
                    spaceSize.let {
                        spannableString.append(
                            " ", SpaceSpan(6.dp2px()), Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                    spannableString.append(
                        LocaleManager.format("top_notice_playcard", msgNum),
                    )
                    if (msg.isConverted) {
                        msgColorId = R.color.text_home_notice_present
                        msgText = msg.trialPlayCardDesMsg
                    }
                }

                else -> {}
            }
            showTopNotice(
                msg.funcMsg(),
                LocaleManager.getText("common_i_know"),
                null,
                onDismiss = {
                    onNotificationClicked(msg, notification)
                },
                subTitle = msgText,
                textStyle = msgColorId,
                extraText = spannableString,
                id = notification.id,
                style = 3
            )
        }
    }

    /**
     * Last cutout rect reported. onLoadingEnd passes it to the float view, and updateNetStateView
     * passes it to the detailed net state view.
     */
    private var liuhaiRect: Rect? = null

    fun getLiuhaiRect(): Rect? = liuhaiRect

    override fun onLiuhaiRectChange(rect: Rect?) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 62)) {
            director.invocationDispatch("-7f1f0795", 62, this, rect)
            return
        }

        // Stores the rect and posts the padding update to contentLayout so it runs after pending
        // layout; the value from getLiuhaiPadding fills the rotation parameter.
        liuhaiRect = rect
        val inset = ScreenUtils.getLiuhaiPadding(viewModel.liuhaiInset)
        val target = binding.contentLayout
        target.post { onLiuhaiRectChanged(rect, inset, target) }
    }

    override fun onPause() {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 45)) {
            director.invocationDispatch("-7f1f0795", 45, this)
            return
        }

        // Storing the input tag in inputNameLiveData makes its observer call hideEditText, so an
        // open input box sends its text and closes when the activity pauses. During a
        // configuration change finishing is cleared, so onDestroy does not finish.
        FloatViewManager.getInstance().onActivityPause()
        viewModel.inputNameLiveData.value = gameInputView?.tag?.toString()
        super.onPause()
        if (isChangingConfigurations) {
            finishing = false
        }
    }

    override fun onResume() {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 10)) {
            director.invocationDispatch("-7f1f0795", 10, this)
            return
        }

        // Registers this activity with the combo compat service again, clears finishing, marks the
        // in-game state in CloudConstants and posts SessionRefreshEvent, then refreshes the view
        // model and the session report info.
        super.onResume()
        ServiceLoader.getComboCompact()?.updateActivity(this)
        finishing = false
        CloudConstants.apply {
            isInGamePlay = true
            EventBus.post(SessionRefreshEvent())
            isGameFloatMenuShowing = false
            isIptToolsShowing = true
            isIptPowerBtnShowing = false
        }

        Logger.log("onResume")
        viewModel.refreshState()
        refreshGameSession()
    }

    /** Fills the running session's report info (GameSessionInfo) with this screen's game and dispatch. */
    private fun refreshGameSession() {
        GameSessionInfo.setGameId(ZennoRioConfig.getGameId())
        GameSessionInfo.setSessionId(viewModel.transNo)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 48)) {
            director.invocationDispatch("-7f1f0795", 48, this, outState)
            return
        }

        // finishing becomes true whenever state is saved outside a configuration change.
        super.onSaveInstanceState(outState)
        finishing = !isChangingConfigurations
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 59)) {
            director.invocationDispatch("-7f1f0795", 59, this, hasFocus)
            return
        }

        super.onWindowFocusChanged(hasFocus)

    }

    fun showToast(message: String) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 26)) {
            director.invocationDispatch("-7f1f0795", 26, this, message)
            return
        }
        // Shown through the holder's showMessage rather than an Android Toast.
        sdkHolderService?.showMessage(message)
    }


    /**
     * Built once by showEditText and reused; hideEditText dismisses it.
     */
    private var inputDialog: Dialog? = null

    private var status = 1

    /**
     * Takes the head of pendingNotices, shows it and acknowledges its id right away. Its dismissal
     * runs onNoticeDialogDismissed, which shows the next one. Nothing happens when the queue is
     * empty.
     */
    fun showNotificationDialog() {
        viewModel.pendingNotices.let { notices ->
            notices.removeFirstOrNull()?.let {
                NotificationDialog(this, it).apply {
                    setOnDismissListener { di ->
                        onNoticeDialogDismissed(di)
                    }
                    // 展示游戏通知
                    show()

                    RetrofitClient.create(NotificationApi::class.java).ackNotification(
                        mapOf("id" to it.id.toString())
                    ).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe({ }, AppUtils.PrintStackErrorConsumer)
                }
            }
        }
    }

    /**
     * Runs when the fast launch notice closes. Once the holder's start screen has succeeded, it
     * closes the launch controller and then the resolution loading dialog 3 seconds later.
     */
    fun checkGameReady() {
        if (!isFinishing() && !isDestroyed) {
            (sdkHolderService as? BaseSdkHolder)?.let {
                // Skipped while the holder retries dispatch with a cloud pass, so the launch
                // controller stays up during that retry.
                if (it.isStartGameScreenSuccess && !it.mIsRetryDispatchGameWithCloudPass) {
                    launchDialog.dismiss()
                    getMainHandler().postDelayed({
                        onResolutionLoadingTimeout()
                    }, 3000L)
                }
            }

            // Notifications are refreshed one second later whether or not the launch controller
            // was closed.
            getMainHandler().postDelayed({
                viewModel.refreshNotifications()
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
        durationMs: Long = 7L,
        dismissOnTap: Boolean = false,
        showIcon: Boolean = false,
        onDismiss: Runnable? = null,
        subTitle: CharSequence? = "",
        @ColorRes textStyle: Int = R.color.text_btn_style2,
        extraText: CharSequence? = "",
        id: Long = -1L,
        style: Int
    ) {
        // Every top banner enters here. durationMs is counted in seconds by showTopTips, and
        // dismissOnTap selects its per-second countdown path. A pending popup state drops the
        // banner, a call off the main thread is posted again, a showing popup causes queuing, and
        // otherwise onDismiss runs at once and the banner shows.
        Logger.log("showTopNotice : left = $leftTips, right = $rightTips, subTitle = $subTitle, id = $id, type = $style")

        // Dropped, not queued: a banner requested while isPopupPending is true never shows.
        if (isPopupPending) {
            return
        }

        // Off the main thread the call is re-posted to the main handler with the same arguments
        // and this pass returns, so the popup and pendingTips are only touched on the main
        // thread.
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

        if (popupWindow?.isShowing == true) {
            // 弹窗展示时，新通知在队列中排队
            Logger.log("showTopNotice : popupWindow isShowing")

            // Ids above 0 and the fixed ids -100 and -102 are checked against the queue and the
            // visible tip. Any other id, such as -1, -101 or -103, is queued every time.
            if (id > 0 || id == -100L || id == -102L) {
                // 新通知和旧通知比较，如果和队列中存在的id相同，则不显示新通知
                pendingTips.find { it.id == id } ?: run {
                    val isCurrentShown = (popupWindow?.contentView?.tag as? Long) == id
                    if (!isCurrentShown) {
                        Logger.log("showTopNotice : add pendingTips")
                        pendingTips.add(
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
                Logger.log("showTopNotice : add pendingTips")
                pendingTips.add(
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
            // Arguments map by position onto showTopTips: leftTips is the title, rightTips the
            // cta, action onConfirm, durationMs autoClose, dismissOnTap countDown, showIcon
            // showCloseIcon, subTitle ctaTwo, textStyle styleId, extraText iconTitle, id the popup
            // tag and style the notice code; onCountDownFinish is null.
            showTopTips(
                leftTips,
                rightTips,
                action,
                durationMs,
                dismissOnTap,
                showIcon,
                null,
                subTitle,
                textStyle,
                extraText,
                id,
                style
            )
        }
    }

    /**
     * Snapshot of one showTopNotice call, held in pendingTips until showNextTopTips replays it.
     * Its fields match showTopNotice's parameters one to one, and it is open so CountDownTips and
     * ActionTips can mark special entries.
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

    /** The layout the top tip popup currently holds. */
    enum class TopTipsViewType {
        Normal,
        PlayCardFastLaunch
    }

    private fun getGameController(): GameController = gameControllerLazy.value

    private fun dismissResolutionLoadingNotice() {
        // Only a showing dialog is dismissed, so this is harmless to call repeatedly from finish,
        // checkResolutionChange and the timeout paths.
        if (scope.isShowing) {
            scope.dismiss()
        }
    }

    // Runs action at once when the view is attached to a window, else when it next attaches.
    private inline fun View.doOnAttach(crossinline action: (View) -> Unit) {
        if (isAttachedToWindow) {
            action(this)
        } else {
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(view: View) {
                    // The listener removes itself first, so action runs once even if the view is
                    // attached again later.
                    view.removeOnAttachStateChangeListener(this)
                    action(view)
                }

                override fun onViewDetachedFromWindow(view: View) {}
            })
        }
    }

    /** Closes the network dialog this screen holds before a reconnect starts. */
    fun dismissReconnectDialog() {
        dialog?.dismiss()
    }

    /** Sets the error code that finish() hands to the holder's exitGame with the exit reason. */
    fun setExitCode(code: Int) {
        errorCode = code
    }


    override fun onLogout() {
    }

    //隐藏输入框逻辑
    fun hideEditText(inputName: String?) {
        // Sends the typed text back and closes the input box, but only when inputName matches the
        // box's tag; two nulls also match. With a tag, the text goes on the IME channel as an
        // ime_input JSON message with mode 0, the text Base64 encoded from UTF-8 and the name
        // omitted for the default tag. Without a tag it goes through sendEditMsgToGame. The box is
        // then emptied and its type, tag and filters reset for the next showEditText.
        Logger.log("hideEditText inputName = $inputName")
        if (inputName != gameInputView?.tag) {
            // 如果不是当前输入框,不关闭
            return
        }
        gameInputView?.let { AppUtils.hideKeyboard(it) }
        gameInputView?.text?.toString()?.let {
            val tag = gameInputView?.tag
            if (tag != null) {
                try {
                    // For tag chat and text hi the message is
                    // {"event_type":"ime_input","message":{"name":"chat","mode":0,"text":<Base64
                    // of hi>}}.
                    val jsonMessage = JSONObject().apply {
                        put("event_type", "ime_input")
                    }
                    val jsonData = JSONObject().apply {
                        if (tag != "input_name_default_1024_112233") {
                            put("name", tag)
                        }
                        put("mode", 0)
                        put("text", Base64Utils.encode(it.toByteArray(Charsets.UTF_8)))
                    }
                    jsonMessage.put("message", jsonData)
                    sdkHolderService?.sendMsgToGame(jsonMessage.toString(), "IME")
                } catch (e: Exception) {
                    Logger.log("hideEditText exception: e: ${e.message}")
                }
            } else {
                sdkHolderService?.sendEditMsgToGame(it, true)
            }
        }
        inputDialog?.dismiss()
        gameInputView?.setText("")
        gameInputView?.inputType = InputType.TYPE_CLASS_TEXT
        gameInputView?.tag = null
        gameInputView?.filters = arrayOf()
    }

    /**
     * With gamepad enabled on API 26 or later, the view takes pointer capture and consumeTouch
     * consumes every captured event; otherwise nothing changes.
     */
    fun setupPointCapture(view: View?) {
        (sdkHolderService as? BaseSdkHolder)?.let {
            if (it.isGamepadEnable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                view?.requestPointerCapture()
                view?.setOnCapturedPointerListener { capturedView, event ->
                    consumeTouch(capturedView, event)
                }
            }
        }
    }

    /**
     * Static helpers that take the activity as a parameter, together with m__m, which every
     * redirect check in the class reads.
     */
    companion object {

        const val MAX_COUNT = 10
        const val DEFAULT_DURATION = 7L

        /**
         * Maps by position onto showTopTips: message is the cta, duration autoClose, cancelable
         * countDown, dismissible showCloseIcon, dismissAction onCountDownFinish, buttonText
         * ctaTwo, buttonColor styleId, hint iconTitle, delay the tag and priority the notice code.
         * It does not switch threads itself.
         */
        @JvmStatic
        private fun showTipsOnMain(
            instance: MainActivity,
            title: CharSequence,
            message: CharSequence,
            action: Runnable,
            duration: Long,
            cancelable: Boolean,
            dismissible: Boolean,
            dismissAction: Runnable?,
            buttonText: CharSequence,
            buttonColor: Int,
            hint: CharSequence,
            delay: Long,
            priority: Int
        ) {
            instance.showTopTips(title, message, action, duration, cancelable, dismissible, dismissAction, buttonText, buttonColor, hint, delay, priority)
        }

        @JvmStatic
        private fun hideTopTipsOnMain(instance: MainActivity) {
            instance.hideTopTips()
        }

        // 扩大按钮的点击区域
        @JvmStatic
        private fun expandCloseButtonTouchArea(instance: MainActivity) {
            val hitRect = Rect()
            instance.binding.ivClose.getHitRect(hitRect)
            // Grows ivClose's hit rect by 15dp on each side, so a 24dp icon gets a 54dp square
            // target. The rect is in ivClose's parent coordinates, so container must be that
            // parent for the delegate to line up. A view holds one TouchDelegate, so this replaces
            // any earlier one on container.
            val backCenterHitPadding = dp2px(15)
            hitRect.top -= backCenterHitPadding
            hitRect.bottom += backCenterHitPadding
            hitRect.left -= backCenterHitPadding
            hitRect.right += backCenterHitPadding
            instance.binding.container.touchDelegate = TouchDelegate(hitRect, instance.binding.ivClose)
        }

        @JvmStatic
        private fun postTipsVisibility(instance: MainActivity) {
            instance.viewModel.tipsVisibilityEvent.postValue(true to 1)
        }

        @JvmStatic
        private fun showInGameBanner(instance: MainActivity, bannerId: Int) {
            instance.hideTopTips()
            TrackUtils.track(ActionType.IN_GAME_BANNER, TrackInGameBanner(bannerId, 2))
        }

        @JvmStatic
        private fun startGameOnMain(instance: MainActivity, gameId: String?) {
            // The gameId parameter is the dispatch name extra, not the activity's gameId field;
            // the non-null assertion relies on onCreate's non-empty check.
            instance.sdkHolderService?.startGame(instance.binding.gameView, gameId!!)
        }

        @JvmStatic
        private fun updateNetStateLayout(instance: MainActivity) {
            // A positive vertical bias replaces the top margin and a horizontal bias below 1
            // replaces the end margin, so each margin applies only when the bar sits at that edge.
            val (verticalBias, horizontalBias) = NetStateManager.getLayoutBias(instance)
            instance.binding.llNetStateV2.let { target: View ->
                val params = target.layoutParams as ConstraintLayout.LayoutParams
                params.verticalBias = verticalBias
                params.horizontalBias = horizontalBias
                if (verticalBias > 0f) params.topMargin = 0
                if (horizontalBias < 1f) params.marginEnd = 0
                target.layoutParams = params
            }
        }

        @JvmStatic
        private fun applyImeShowData(instance: MainActivity, data: ImeShowData) {
            try { instance.showEditText(data) } catch (e: Exception) {}
        }

        @JvmStatic
        private fun applyGameIdOrTag(instance: MainActivity, gameId: String?) {
            if (gameId != null) {
                instance.hideEditText(gameId)
            } else {
                instance.hideEditText(instance.gameInputView?.tag?.toString())
            }
        }
    /** Hotfix hook; when set, redirected calls are dispatched through it. */
    @JvmField
    public var m__m: RuntimeDirector? = null

    /**
     * Acts only when fromLoading is true and the dialog is not already showing. It tracks a
     * settings click, builds the non-cancelable exit dialog once (continue dismisses it, exit
     * finishes) and shows it. With fromLoading false nothing happens here.
     */
    @JvmStatic
    public fun showExitDialog(activity: MainActivity, fromLoading: Boolean) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 72)) {
        director.invocationDispatch("-7f1f0795", 72, null, activity, fromLoading)
        return
      }
      if (fromLoading) {
        val it = activity.loadingDialog
        if (!(it != null) || !it.isShowing()) {
          TrackUtils.track(ActionType.PLAYER_SETTING_CLICK, TrackPlayerSettingClick(FloatViewAbove13.getTrackSource(), 2))
          if (activity.loadingDialog == null) {
            val loadingFor = MessageRemarkDialog(activity)
            loadingFor.setCancelable(false)
            loadingFor.message = LocaleManager.getText("exit_notice")
            loadingFor.title = LocaleManager.getText("comm_dialog_title_tip")
            loadingFor.cancelText = LocaleManager.getText("continue_game")
            loadingFor.confirmText = LocaleManager.getText("exit")
            loadingFor.onCancel = { loadingFor.dismiss() }
            loadingFor.onConfirm = { activity.finish() }
            activity.loadingDialog = loadingFor
          }

          activity.loadingDialog?.show()
        }
      }
    }

    /**
     * Always dismisses the launch controller. After a first frame it shows the float view at the
     * stored cutout, tracks the black page end with the elapsed launch time, sets the root
     * background and checks the resolution. Then, if switch_fresher_wizard is on and the wizard
     * was never shown, it shows the wizard tip once for the configured number of seconds.
     */
    @JvmStatic
    public fun onLoadingEnd(activity: MainActivity, isFirstFrameReceived: Boolean) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 67)) {
        director.invocationDispatch("-7f1f0795", 67, null, activity, isFirstFrameReceived)
        return
      }
      Logger.log("loadingEnd observe: isFirstFrameReceived = $isFirstFrameReceived")

      if (!activity.isFinishing() && !activity.isDestroyed()) {
        activity.windowController.dismiss()
        if (isFirstFrameReceived) {
          FloatViewManager.getInstance()
            .show(activity.viewModel, activity.getLiuhaiRect())
          val actionType: ActionType = ActionType.BLACK_PAGE_END
          val block: TrackBlackPageEnd = TrackBlackPageEnd(
              activity.gameId,
              "hk4e_cn",
              System.currentTimeMillis() - activity.countDownStartTime,
              1
          )
          TrackUtils.track(actionType, block)
          activity.binding.rootContainer.setBackgroundColor(-16777216)
          activity.checkResolutionChange()
        }

        val box: Box = Box
        if (box.getBoolean("switch_fresher_wizard", true)) {
          val hasShown: Boolean = SPUtils.getSharedPreferences().getBoolean("key_fresher_wizard_has_shown", false)
          val configuredDuration: Int = box.getInt(
              "duration_fresher_wizard",
              10
          )
          var duration: Int? = null

          // Only durations between 3 and 60 seconds are accepted; otherwise 10 seconds is used.
          if (configuredDuration >= 3 && configuredDuration <= 60) {
            duration = configuredDuration
          }

          // For example, a configured 2 falls back to 10 and showTip gets 10000ms, while a
          // configured 30 gives 30000ms.
          val actualDuration: Int = if (duration != null) duration else 10
          if (!hasShown) {
            FloatViewManager.getInstance()
              .showTip(LocaleManager
              .getText("tip_fresher_wizard", LocaleManager.getText("default_tip_fresher_wizard")), (actualDuration * 1000).toLong(), 1000L)
            // Marked as shown right after showTip, so the wizard appears only once while the
            // preference is kept.
            SPUtils.getSharedPreferences().putBoolean("key_fresher_wizard_has_shown", true)
          }
        }
      }
    }

    /**
     * Picks the net state display for status. 0 hides the detailed view and the bar, 1 shows the
     * compact bar, 2 applies the saved or default record to the detailed view and hides the simple
     * mode view, and 3 hides the detailed and simple views. Other values change nothing.
     */
    @JvmStatic
    public fun updateNetStateView(activity: MainActivity, status: Int) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 74)) {
        director.invocationDispatch("-7f1f0795", 74, null, activity, status)
        return
      }
      val netStateRecord: String = SPUtils.getSharedPreferences().getString("key_net_state_record", "") ?: ""
      // When cg.netstat_detail_configuration is shielded, the saved record is cleared and the
      // default record used; an empty saved string also gives the default record.
      val isNetStateDetailEnabled: Boolean = CloudConfig.isFunctionShielded(
          activity,
          "cg.netstat_detail_configuration"
      )
      val record: NetStateView.NetStateViewRecord?
      if (isNetStateDetailEnabled || netStateRecord.isEmpty()) {
        if (isNetStateDetailEnabled) {
          SPUtils.getSharedPreferences().putString("key_net_state_record", "")
        }

        record = NetStateView.NetStateViewRecord.createDefault()
      } else {
        record = getGson().fromJson(netStateRecord, NetStateView.NetStateViewRecord::class.java)
      }

      // The detailed view falls back to the compact one in multi-window mode.
      var mode: Int = status
      // In multi-window mode status 2 becomes 1, so the compact bar shows instead of the detailed
      // view.
      if (Build.VERSION.SDK_INT >= 24 && activity.isInMultiWindowMode && mode == 2) {
        mode = 1
      }

      if (mode == 2) {
        activity.binding.nsNetStateChange.applyRecord(record!!, activity.getLiuhaiRect(), true)
        activity.binding.llSimpleNetStateMode.setGone()
        return
      }

      if (mode == 0) {
        activity.binding.nsNetStateChange.setGone()
        activity.binding.llNetStateV2.setGone()
        return
      }

      if (mode == 1) {
        activity.binding.llNetStateV2.show()
        activity.binding.nsNetStateChange.setGone()
        return
      }

      if (mode == 3) {
        activity.binding.nsNetStateChange.setGone()
        activity.binding.llSimpleNetStateMode.setGone()
      }
    }

    @JvmStatic
    public fun onWalletInfoChanged(activity: MainActivity, currentValue: WalletInfo) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 75)) {
        director.invocationDispatch("-7f1f0795", 75, null, activity, currentValue)
        return
      }
      // Every walletInfoData emission ends in updateWalletStatus unless redirected.
      activity.updateWalletStatus(currentValue)
    }

    @JvmStatic
    public fun onTipReceived(activity: MainActivity, tips: String?) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 121)) {
        director.invocationDispatch("-7f1f0795", 121, null, activity, tips)
        return
      }
      // Confirm, IME done and root taps in the input dialog all end here, with the box's tag as
      // tips.
      activity.hideEditText(tips)
    }

    @JvmStatic
    public fun onRefreshRequested(activity: MainActivity, customData: Any?) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 76)) {
        director.invocationDispatch("-7f1f0795", 76, null, activity, customData)
        return
      }
      activity.viewModel.refreshState()
    }

    /**
     * Used by button, timer and panel paths to hide the current tip; the popup's dismissal then
     * shows the next queued one.
     */
    @JvmStatic
    public fun onRetry(activity: MainActivity) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 115)) {
        director.invocationDispatch("-7f1f0795", 115, null, activity)
        return
      }
      activity.hideTopTips()
    }

    /**
     * The three dispatch helpers only invoke l with info unless redirected; they differ only in
     * their redirect key.
     */
    @JvmStatic
    public fun dispatchFirstEvent(
      l: Function1<Any?, Unit>,
      info: Any?
    ) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 77)) {
        director.invocationDispatch("-7f1f0795", 77, null, l, info)
        return
      }
      l.invoke(info)
    }

    @JvmStatic
    public fun dispatchSecondEvent(l: Function1<Any?, Unit>, info: Any?) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 78)) {
        director.invocationDispatch("-7f1f0795", 78, null, l, info)
        return
      }
      l.invoke(info)
    }

    @JvmStatic
    public fun dispatchThirdEvent(l: Function1<Any?, Unit>, info: Any?) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 79)) {
        director.invocationDispatch("-7f1f0795", 79, null, l, info)
        return
      }
      l.invoke(info)
    }

    @JvmStatic
    public fun setNetStateReady(activity: MainActivity, value: Boolean) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 112)) {
        director.invocationDispatch("-7f1f0795", 112, null, activity, value)
        return
      }
      activity.isNetStateReady = value
    }

    @JvmStatic
    public fun setNetStateShown(activity: MainActivity, value: Boolean) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 117)) {
        director.invocationDispatch("-7f1f0795", 117, null, activity, value)
        return
      }
      activity.isNetStateShown = value
    }

    @JvmStatic
    public fun getGameId(activity: MainActivity): String {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 119)) {
        return director.invocationDispatch("-7f1f0795", 119, null, activity) as String
      }
      return activity.gameId
    }

    /**
     * Returns the launch start time taken in onCreate, not a tip's start time.
     */
    @JvmStatic
    public fun getStartTime(activity: MainActivity): Long {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 120)) {
        return director.invocationDispatch("-7f1f0795", 120, null, activity) as Long
      }
      return activity.countDownStartTime
    }

    /**
     * After the exit dialog closes, the vibration guide is checked only once the game screen has
     * started; the empty callback means nothing follows it.
     */
    @JvmStatic
    public fun onExitDialogDismissed(activity: MainActivity, dialog: DialogInterface) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 80)) {
        director.invocationDispatch("-7f1f0795", 80, null, activity, dialog)
        return
      }
      val holder: BaseSdkHolder? = activity.sdkHolderService as? BaseSdkHolder
      if (holder != null) {
        if (holder.isStartGameScreenSuccess) {
          activity.checkVibrationGuide { }
        }

      }
    }

    /**
     * Only an enabled setting shows the network notice, based on whether an active network exists
     * right now.
     */
    @JvmStatic
    public fun onNetworkSettingChanged(activity: MainActivity, isEnabled: Boolean) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 73)) {
        director.invocationDispatch("-7f1f0795", 73, null, activity, isEnabled)
        return
      }
      if (isEnabled) {
        activity.showNetworkState(app.util4.NetworkMonitor.hasActiveNetwork())
      }
    }

    /**
     * count is used as the countdown length in seconds.
     */
    @JvmStatic
    public fun onTimeUpdated(activity: MainActivity, count: Long) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 111)) {
        director.invocationDispatch("-7f1f0795", 111, null, activity, count)
        return
      }
      activity.showLongTimeNoOperationTip(count)
    }

    @JvmStatic
    public fun setCountDownDialog(
      activity: MainActivity,
      countDownDialog: ContentCountDownMessageDialog?
    ) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 109)) {
        director.invocationDispatch("-7f1f0795", 109, null, activity, countDownDialog)
        return
      }
      activity.countDownDialog = countDownDialog
    }

    /**
     * Replaces the cached bar drawable; the net state observer then colors this drawable instead
     * of building its own.
     */
    @JvmStatic
    public fun setBackground(activity: MainActivity, drawable: GradientDrawable?) {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 108)) {
        director.invocationDispatch("-7f1f0795", 108, null, activity, drawable)
        return
      }
      activity.gradientDrawable = drawable
    }

    @JvmStatic
    public fun getPopupWindow(activity: MainActivity): PopupWindow? {
      val director = m__m
      if (director != null && director.isRedirect("-7f1f0795", 123)) {
        return director.invocationDispatch("-7f1f0795", 123, null, activity) as PopupWindow?
      }
      return activity.popupWindow
    }
        const val DEFAULT_COUNT = 10
    }
}
