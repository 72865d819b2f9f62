/*
 * Runs a cloud game session on screen. onCreate reads the billing type, transaction number and
 * card flag from the launching intent, then goes on only if a dispatch name, an SDK holder service
 * and a valid session are all present and the user is logged in. It then links the view model's
 * LiveData streams to dialogs, the tip queue, the network state bar and the game layout. It also
 * starts three RxBus subscriptions that are disposed with the activity. The no-operation flags and
 * pendingTips are state shared between the observers and the tip queue, so the show and hide
 * branches must keep them consistent.
 */
package com.landaren.gamecloud.playcenter.main

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.ViewModelProvider
import base.BaseActivity
import base.GameSession
import com.landaren.zennorio.commonlib.manager.ZennoRioStep
import com.landaren.zennorio.commonlib.utils.EventNotifier
import com.landaren.zennorio.commonlib.utils.dpToPx
import com.landaren.zennorio.commonlib.utils.showToast
import com.landaren.zennorio.commonlib.view.dialog.ContentCountDownMessageDialog
import com.landaren.zennorio.interfaces.pay.PayService
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackBlackPageStart
import com.landaren.combo.MHYCombo
import com.landaren.gamecloud.playcenter.third.BaseSdkHolder
import com.landaren.gamecloud.playcenter.utils.NetStateManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import common.GameActivityHolder
import common.RxBus
import common.isInvalid
import common.mainHandler
import config.ModuleConfig
import databinding.MainBinding
import dialog.MessageDialog
import event.AccountManager
import event.CloseGameEvent
import event.GameEventCenter
import event.GameEventListener
import event.KeepAliveEvent
import event.TrackReporter
import event.WalletEvent
import i18n.Localization
import log.Logger
import rx.autoDispose
import app.config.CloudConstants
import tracking.report

/**
 * Also implements Function2, so the activity itself can be passed wherever a two-argument callback
 * is expected.
 */
class MainActivity : BaseActivity(), Function2<Any?, Any?, Any?> {

    /**
     * Wall-clock milliseconds taken just before the launch loading dialog is first shown.
     */
    private var startTime: Long = 0

    /**
     * DispatchCostMethod 调度费用方式
     */
    private var retryCount: Int = 0

    /**
     * transNo来源
     */
    private var gameId: String = ""

    private var isFinishingFlag = false

    private var disposableWallet: s8.c_2? = null

    /**
     * Read from a boolean intent extra and false when that extra is absent.
     */
    private var hasCard = false

    private var isFirstLaunch = true

    private lateinit var binding: MainBinding

    private var sdkHolderService: SdkHolderService? = null

    /**
     * Fetched only on the successful setup path, so it stays null when onCreate exits early.
     */
    private var inputMethodManager: InputMethodManager? = null

    private val gameControllerLazy: Lazy<Any>

    /**
     * Set once the no-operation tip has been handed to showNoOperationTip, so repeated show
     * emissions do not queue it again; cleared on every hide emission.
     */
    private var noOperationTipQueued: Boolean = false

    private var countdownSubscription: s8.c_2? = null

    private var countDownStartTime: Long = 0

    private var currentIndex: Int = 0

    private val scope: Lazy<Any>

    /**
     * Starts at 1; setCurrentTab is called with 7 on forced exit and 6 on a close event, and the
     * wait-time path assigns 10 directly.
     */
    private var currentTab = 1
    /**
     * Created on the first network state emission and reused afterwards; later emissions only
     * change its color.
     */
    private var gradientDrawable: GradientDrawable? = null

    private var loadingDialog: MessageDialog? = null

    /**
     * Replaced by a new dialog on each show emission when the holder has a keep-alive web view
     * name; dismissed on hide.
     */
    private var countDownDialog: ContentCountDownMessageDialog? = null

    private val busSubscriber: EventNotifier.Subscriber

    private var dispatchCostMethod: Int? = null

    /**
     * Decides how a hide emission removes the tip: popped from the top when showing, otherwise
     * removed from pendingTips if it was only queued.
     */
    private var noOperationTipShowing = false

    private var gameLoaded = false

    /**
     * Tips waiting their turn; hide emissions drop LevelFifteenTip entries and clearTipsData
     * empties the whole list.
     */
    private val pendingTips = ArrayList<ToastConfig>()

    private val backPressedCallback: OnBackPressedCallback

    private val gameEventListener: GameEventListener

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {

        // When a runtime director is installed and reports a redirect for this method key and
        // index, the whole call is dispatched to it and none of the setup below runs; with m__m
        // null this block is skipped.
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

        // Registered with this activity as lifecycle owner, so the dispatcher drops the callback
        // when the activity is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)

        TrackReporter.getInstance().trackEvent(
            "mihoyo",
            mutableMapOf(),
            ZennoRioStep.GAME_VIEW_CREATE
        )

        CloudConstants.setGameRunning(true)

        // Must precede every step that touches binding, including the launch view model lookup and
        // all observers below.
        binding = MainBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }
        MHYCombo.watermarkModule()?.setGameActivity(this)
        GameSession.stopWaitRaceTicketTask()
        GameSession.stopConnectTask()
        GameActivityHolder.setGameActivity(this)
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        viewModel.bindActivity(this)
        viewModel.setLaunchViewModel(binding.launchView.viewModel)
        // 接收计费类型
        retryCount = intent.getIntExtra("mihoyo_app_dispatch_cost_method", 0)
        // The same value goes to both the view model and PayService; a missing extra yields 0.
        viewModel.setDispatchCostMethod(retryCount)
        PayService.setDispatchCostMethod(retryCount)
        // A missing extra becomes an empty string, so gameId is never null.
        gameId = intent.getStringExtra("mihoyo_app_wl_dispatch_trans_no") ?: ""
        viewModel.setTransNo(gameId)
        hasCard = intent.getBooleanExtra("mihoyo_app_dispatch_play_card_available", false)
        Logger.info("onCreate: mDispatchCostMethod = $retryCount, mTransNo = $gameId")

        sdkHolderService = SdkHolderManager.getService()
        val sdkHolderName = intent.getStringExtra("mihoyo_app_wl_dispatch")
        // All three conditions must hold; otherwise control falls through to the launch error
        // toast and finish at the end of onCreate.
        if (!TextUtils.isEmpty(sdkHolderName) && sdkHolderService != null && !isInvalid(
                GameSession.sessionInfo
            )
        ) {
            // Both branches reset the wait time; only the expired branch stops setup, behind a
            // non-cancelable dialog whose confirm finishes the activity.
            if (!GameSession.isWithinWaitTime()) {
                MessageDialog(this).apply {
                    setTitleText(Localization.getString("comm_dialog_title_tip"))
                    setMessage(Localization.getString("zennorio_too_long_time"))
                    setConfirmText(Localization.getString("ok"))
                    setCancelVisible(false)
                    setCancelable(false)
                    setOnConfirmClick {
                        finish()
                    }
                    show()
                }
                GameSession.resetWaitTime()
                // Set before returning on the expired path; no observers, subscriptions or
                // listeners are registered in that case.
                currentTab = 10
                currentIndex = -5002
                return
            } else {
                GameSession.resetWaitTime()
            }

            // Added only after the wait check passes, so the service receives lifecycle events
            // only for a session that goes on.
            sdkHolderService?.let { lifecycle.addObserver(it) }

            EventNotifier.getInstance().subscribe(busSubscriber)
            if (!AccountManager.isLoggedIn()) {
                // 还未登录成功，就已经到达此处，直接结束该Activity
                showToast(
                    Localization.getString("launcher_login_verify_error")
                )
                finish()
                return
            }

            // Value 1 shows the game controller; any other value refreshes the layout, so posting
            // 2 below right after the loading dialog appears triggers a layout refresh.
            viewModel.gameStateData.observe(this) {
                if (it == 1) {
                    getGameController().show()
                } else {
                    refreshGameLayout()
                }
            }
            startTime = System.currentTimeMillis()
            getLaunchLoadingDialog().show()
            viewModel.gameStateData.postValue(2)
            viewModel.loadingEndData.observe(this) {
                onLoadingEnd(it)
            }

            val selectFlowResolution =
                intent.getBooleanExtra("mihoyo_app_dispatch_super_resolution", false)
            // Receives the super-resolution flag from the intent, which defaults to false.
            sdkHolderService?.init(viewModel, gameId, selectFlowResolution)

            // With instant launch enabled the game view fills its parent before the game starts.
            if (ModuleConfig.module_instantLaunch) {
                binding.gameView.layoutParams = binding.gameView.layoutParams.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                }
            }

            // Posted so startGame runs after the game view has been attached and laid out.
            binding.gameView.post { startGame(sdkHolderName) }

            // Any touch on the game view hides the no-operation tip
            binding.gameView.setMInterceptListener {
                viewModel.noOperationTipData.update(false to 0)
                false
            }

            initSelectQualityModeViewV2()

            // Posted to the net state bar, so onRetry runs after that view is laid out.
            binding.llNetStateV2.post {
                onRetry()
            }
            viewModel.displayEnabledData.observe(this) {
                setDisplayEnabled(it)
            }

            viewModel.noticeData.observe(this) {
                setNoticeData(it)
            }
            TrackBlackPageStart(gameId, "hk4e_cn").let {
                ActionType.BLACK_PAGE_START.report(it)
            }

            viewModel.exitDialogData.observe(this) {
                showExitDialog(it)
            }

            // On true, marks tab 7, asks the service to exit with 7, then after 500 ms finishes
            // this activity and every activity below it in the task.
            viewModel.forceExitData.observe(this) {
                if (it) {
                    setCurrentTab(7)
                    sdkHolderService?.let { service ->
                        service.exit(7)
                    }
                    mainHandler().postDelayed({
                        ActivityCompat.finishAffinity(this)
                    }, 500)
                }
            }

            viewModel.networkSettingData.observe(this) { isOpen ->
                onNetworkSettingChanged(isOpen)
            }

            viewModel.netStateTypeData.observe(this) {
                updateNetStateView(it)
            }

            // This observer is registered with this activity as owner, so it follows the activity
            // lifecycle. The quality level falls back to 3 whenever netQualityData has no
            // value.
            viewModel.netStateHolder?.netStateData?.apply {
                observe(this@MainActivity) {
                    // The grade comes from the emitted state. The level falls back to 3 in each of
                    // the four lookups (icon, text color, text, background), so an empty
                    // netQualityData gives level 3 everywhere.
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
                    // An empty text leaves the previous label in place rather than blanking it.
                    if (content.isNotEmpty()) {
                        binding.tvNetState.text = content
                    }
                    // Built once as a rectangle with a 4 dp corner radius.
                    if (gradientDrawable == null) {
                        gradientDrawable = GradientDrawable()
                        gradientDrawable?.let { gradientDrawable ->
                            //设置形状
                            gradientDrawable.shape = GradientDrawable.RECTANGLE
                            //设置圆角，参数为半径
                            gradientDrawable.cornerRadius = 4.dpToPx().toFloat()
                        }
                    }

                    // The color is recomputed from grade and level on every emission, and the same
                    // drawable is reassigned as the bar background.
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

            // The pair holds the show flag and the remaining time. On show, a countdown dialog
            // with that time appears only when the holder has a non-empty keep-alive web view
            // name, and its button posts a hide. The tip itself is queued at most once per
            // show/hide cycle. On hide, the dialog is dismissed, the tip is removed, both flags
            // reset and the service is told the idle period ended.
            viewModel.noOperationTipData.observe(this) {
                Logger.info(
                    "noOperationTipData observe: show = ${it.first}, remainingTime = ${it.second}"
                )
                if (it.first) {
                    val mGameEventKeepAliveWebViewName =
                        (sdkHolderService as? BaseSdkHolder)?.mGameEventKeepAliveWebViewName
                    if (mGameEventKeepAliveWebViewName?.isNotEmpty() == true) {
                        countDownDialog = ContentCountDownMessageDialog(
                            this, it.second,
                            "webview_long_time_no_operation_title",
                            "webview_long_time_no_operation_content",
                            "webview_long_time_no_operation_button",
                            { viewModel.noOperationTipData.update(false to 0) },
                            { }
                        )
                        countDownDialog?.show()
                    }
                    if (!noOperationTipQueued) {
                        showNoOperationTip(it.second)
                        noOperationTipQueued = true
                    }
                } else {
                    if (countDownDialog?.isShowing == true) {
                        countDownDialog?.dismiss()
                    }
                    if (noOperationTipShowing) {
                        popLastTopTip()
                    } else if (noOperationTipQueued) {
                        // Only LevelFifteenTip entries are removed, so other queued tips keep
                        // their places.
                        pendingTips.removeAll { tip -> tip is LevelFifteenTip }
                    }
                    noOperationTipShowing = false
                    noOperationTipQueued = false
                    sdkHolderService?.noOperationEnd()
                }
            }

            viewModel.tipData.observe(this) {
                // Passes every field of the emitted tip to tipQueue in positional order, so the
                // order must match tipQueue's parameter list.
                tipQueue(
                    it.message,
                    it.positiveText,
                    it.action,
                    it.duration,
                    it.autoDismiss,
                    it.showClose,
                    it.onClick,
                    it.subTitle,
                    it.textColor,
                    it.title,
                    it.id,
                    it.type
                )
            }

            inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            viewModel.walletInfoData.observe(this) {
                updateWalletInfo(it)
            }
            viewModel.notificationData.observe(this) {
                showNotifications(it)
            }

            viewModel.resolutionData.observe(this) {
                checkResolutionChange(it)
            }

            // On true, the service is notified at once, while the notification state is cleared
            // 3000 ms later; false emissions do nothing.
            viewModel.popNotificationEndData.observe(this) {
                Logger.info("popNotificationEndData observe $it")
                if (it) {
                    mainHandler().postDelayed({
                        viewModel.clearPopNotification()
                    }, 3000)
                    sdkHolderService?.onPopNotificationEnd()
                }
            }

            viewModel.sessionEndData.observe(this) { }
            viewModel.showEndData.observe(this) { }
            // Pops the visible top tip and then drops everything still queued.
            viewModel.clearTipsData.observe(this) {
                if (it) {
                    popLastTopTip()
                    pendingTips.clear()
                }
            }

            // Reposition the network state bar
            viewModel.netStatePositionData.observe(this) { show ->
                binding.llNetStateV2.post {
                    // Example: bias.first 0.3 with show gives topMargin 0 and vertical bias 0.4;
                    // without show it gives bias 0.3 and margin 0. bias.first 0 without show gives
                    // a 10 dp top margin and bias 0, and so does any negative value.
                    val bias = NetStateManager.getVerticalBias(this)
                    if (show) {
                        binding.llNetStateV2.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            topMargin = 0
                            verticalBias = bias.first + 0.1f
                        }
                    } else {
                        binding.llNetStateV2.updateLayoutParams<ConstraintLayout.LayoutParams> {
                            topMargin = if (!(bias.first > 0.0f)) 10.dpToPx() else 0
                            verticalBias = bias.first + 0.0f
                        }
                    }
                }
            }

            viewModel.badPerfAlertData.observe(this) {
                // SLIGHT is queued as a tip with id -103 and type 22. MODERATE and SEVERE each
                // show a non-cancelable dialog with only a confirm button. Any other value is
                // ignored.
                when (it) {
                    "SLIGHT" -> {
                        tipQueue(
                            Localization.getString("ugc_stage_bad_perf_alert_slight"),
                            Localization.getString("common_i_know"),
                            null,
                            id = -103L,
                            type = 22
                        )
                    }

                    "MODERATE" -> {
                        MessageDialog(this).apply {
                            setTitleVisible(false)
                            setMessage(
                                Localization.getString(
                                    "ugc_stage_bad_perf_alert_moderate"
                                )
                            )
                            setConfirmText(Localization.getString("ok"))
                            setCancelVisible(false)
                            setCancelable(false)
                            show()
                        }
                    }

                    "SEVERE" -> {
                        MessageDialog(this).apply {
                            setTitleVisible(false)
                            setMessage(
                                Localization.getString(
                                    "ugc_stage_bad_perf_alert_severe"
                                )
                            )
                            setConfirmText(Localization.getString("ok"))
                            setCancelVisible(false)
                            setCancelable(false)
                            show()
                        }
                    }
                }
            }

            // Called after all observers above are registered, so their first values reach the UI.
            viewModel.startObserving()
            RxBus.toObservable(WalletEvent::class.java).subscribe {
                Logger.info("MainActivity WalletEvent")
                // Skipped while finishing or destroyed, and when the info equals the current one.
                // Otherwise it is stored and posted, which reaches updateWalletInfo through the
                // walletInfoData observer.
                if (!isFinishing && !isDestroyed && it.walletInfo != viewModel.walletInfo) {
                    Logger.info("MainActivity WalletEvent: new walletInfo, need refresh")
                    viewModel.walletInfo = it.walletInfo
                    viewModel.walletInfoData.postValue(it.walletInfo)
                }
            }.let { autoDispose(it, this) }

            // Marks tab 6 before finishing.
            RxBus.toObservable(CloseGameEvent::class.java).subscribe {
                setCurrentTab(6)
                finish()
            }.let { autoDispose(it, this) }

            // Keep-alive is forwarded only when the service is a BaseSdkHolder; other holders
            // ignore the event.
            RxBus.toObservable(KeepAliveEvent::class.java).subscribe {
                (sdkHolderService as? BaseSdkHolder)?.keepAlive(true)
            }.let { autoDispose(it, this) }

            // The keep-screen-on flag is set only on the successful setup path.
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            GameEventCenter.addListener(gameEventListener)
            // Attaches the dismiss handler to the loading dialog that was shown earlier in this
            // method.
            getLaunchLoadingDialog().setOnDismissListener { onLoadingDialogDismissed() }
            return
        }

        // Reached when the dispatch name is empty, no service is available or the session is
        // invalid.
        showToast(Localization.getString("launch_game_error"))
        finish()
    }

    inner class LevelOneTip : ToastConfig(null, null, null, onClick = null, type = 1)

    /**
     * Type 15 subclass; its class identifies the no-operation tip when a queued one is removed
     * from pendingTips.
     */
    inner class LevelFifteenTip : ToastConfig(null, null, null, onClick = null, type = 15)

    companion object {
        const val DEFAULT_DURATION = 7L
        const val MAX_COUNT = 10

        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
