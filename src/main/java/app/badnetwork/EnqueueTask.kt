package app.badnetwork

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.app.CloudApplication
import com.landaren.zennorio.bean.DispatchQueueInfo
import com.landaren.zennorio.bean.DispatchResp
import com.landaren.zennorio.bean.DispatchResultCode
import com.landaren.zennorio.bean.LaunchInfo
import com.landaren.zennorio.bean.LeaveQueueRequestBody
import com.landaren.zennorio.bean.QueuePayGuide
import com.landaren.zennorio.bean.QueuePopUp
import com.landaren.zennorio.bean.QueueRequestBody
import com.landaren.zennorio.commonlib.bean.QueuedProgressDisplayType
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.service.EnqueueService
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.main.startup.Launcher
import com.landaren.zennorio.main.startup.nodes.NodeInfo
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackLineQuit
import com.landaren.zennorio.track.TrackPlayerInLine
import com.landaren.zennorio.track.TrackPlayerInLineFloatViewPageEnd
import com.landaren.combo.MHYCombo
import app.util4.ForegroundTracker
import app.util4.AppUtils.appendMultiSpan
import app.util4.AppUtils.dp2px
import app.util4.AppUtils.getDrawableSafe
import app.util.setGone
import app.util4.AppUtils.isTextEmpty
import app.util4.AppUtils.parseLongOrZero
import app.util4.AppUtils.isNotificationEnabled
import app.util.show
import app.language.LocaleManager
import app.h5log.WalletDataCenter
import app.holder.SdkHolder
import app.dialog2.MessageRemarkDialog
import app.track2.TrackUtils
import app.build.BuildConfig
import app.report.OverseaEventReporter
import enqueue.dialog.BaseEnqueueDialog
import ui.magnet.MagnetView
import ui.magnet.MagnetViewHelper
import helper.SdkHelper
import android.view.LayoutInflater
import launch.chain.LaunchTask
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import android.media.AudioManager
import android.os.Vibrator
import app.log.Logger
import app.util4.putLong
import app.track2.track


/**
 * One launch step with per-queue state: the fields below are read by the foreground listener, the
 * countdown and the success and error paths, so the step has to be started through doAction before
 * any of them runs.
 */
class EnqueueTask : LaunchTask() {

    /**
     * Dismissed together with enqueueDialog when polling ends in an error, and when the success
     * handler finishes without the floating view.
     */
    @Volatile
    var waitDialog: MessageRemarkDialog? = null

    /**
     * Hides the queue dialog while any activity is paused and shows it again on resume. doAction
     * registers it, and succeed and failure unregister it.
     */
    private val activityCallbacks = EnqueueActivityCallbacks()

    /**
     * Forwards resumed activities to EnqueueTaskHelper and drops destroyed ones from its set. It
     * is registered and unregistered alongside activityCallbacks.
     */
    private val resumedCallbacks = EnqueueActivityLifecycleCallbacks()

    /**
     * Holds one removal lambda for each observeForever registration made in doAction;
     * removeQueueObservers runs them and empties the list.
     */
    private val observerRemovals = mutableListOf<() -> Unit>()

    /**
     * Set at the start of doAction. The countdown paths copy its fields into the LaunchInfo they
     * succeed with.
     */
    var launchInfo: LaunchInfo? = null
    /**
     * The polled response, stored by EnqueueSuccessHandler. The background-return path passes it
     * on as the dispatch.
     */
    var dispatchResp: DispatchResp? = null
    /**
     * Wall-clock milliseconds at which the app last went to the background during a countdown. A
     * value of 0 means no time has been recorded yet.
     */
    var lastTickTime: Long = 0L
    /**
     * Seconds still to count. It is set when a countdown starts and is decremented on every tick,
     * so when the countdown is paused it holds the time that was left.
     */
    var countdownSeconds: Long = DEFAULT_WAIT_SECONDS.toLong()
    /** The floating success view's count, set with countdownSeconds when that countdown starts. */
    var remainingSeconds: Long = 0L
    /**
     * Threshold for the foreground check: a return more than 60 - timeoutSeconds seconds after the
     * countdown would have ended counts as a timeout. With the default of 15 that allowance is 45
     * seconds.
     */
    var timeoutSeconds: Long = DEFAULT_WAIT_SECONDS.toLong()
    /**
     * True while a countdown from startCountdown is running or paused in the background. It is
     * cleared when the countdown completes or when the player clicks enter-game.
     */
    var counting: Boolean = false

    // 回到前台后恢复倒计时
    private val lifecycleListener = object : ForegroundTracker.Listener {
        // Works out the seconds left from the time spent in the background, then either fails as a
        // timeout, enters the game, or restarts the countdown with the remainder.
        override fun onForeground() {
            // A countdown is resumed only when this task started one and the floating helper still
            // reports it as running. Otherwise returning to the foreground changes nothing.
            if (!counting || SdkHolder.cache?.isCounting() != true) return

            // lastTickTime stays 0 until the first trip to the background, so there is no elapsed
            // time to subtract yet.
            if (lastTickTime == 0L) {
                return
            }
            // The seconds left when backgrounded, minus the whole seconds spent away; integer
            // division drops the fraction. Example: 10 seconds left and 3,900 ms away gives 10 - 3
            // = 7.
            val dd = countdownSeconds - (System.currentTimeMillis() - lastTickTime) / 1000
            // With timeoutSeconds at 15 the threshold is -45. With 10 seconds left, 70 s away
            // gives -60 and fails as a timeout; 20 s away gives -10, which falls to the next
            // branch and enters the game; 3 s away gives 7 and restarts the countdown.
            if (dd < timeoutSeconds - 60) {
                SdkHolder.cache?.cancel()

                // result 3 tracks the floating page as ended by timeout. Result 2 marks the end of
                // the countdown and result 1 a click on enter-game.
                TrackUtils.trackWithBody(
                    ActionType.PLAYER_IN_LINE_FLOAT_VIEW_PAGE_END,
                    TrackPlayerInLineFloatViewPageEnd(transno = launchInfo?.transNo ?: "", gameBiz = "hk4e_cn", result = 3)
                )
                // The failure override also closes the floating helper, unregisters the listeners
                // and drops the observers.
                failure(
                    Launcher.LauncherError.COST_NOTICE_CANCEL.ordinal,
                    LocaleManager.getText("launcher_enqueue_operation_timeout")
                )
                return
            } else if (dd <= 0){
                // Time ran out while the app was away but within the allowance, so the game is
                // entered as if the countdown had completed in the foreground.
                SdkHolder.cache?.cancel()

                TrackUtils.trackWithBody(
                    ActionType.PLAYER_IN_LINE_FLOAT_VIEW_PAGE_END,
                    TrackPlayerInLineFloatViewPageEnd(transno = launchInfo?.transNo ?: "", gameBiz = "hk4e_cn", result = 2)
                )

                // The new LaunchInfo copies the request fields but carries dispatchResp, the
                // polled response, and asks for a claim order. Null fields fall back to empty
                // strings, and autoRecommend falls back to true.
                succeed(
                    LaunchInfo(
                        gameBiz = launchInfo?.gameBiz ?: "",
                        autoRecommend = launchInfo?.autoRecommend ?: true,
                        transNo = launchInfo?.transNo ?: "",
                        selectedNode = launchInfo?.selectedNode,
                        walletInfo = launchInfo?.walletInfo,
                        dispatch = dispatchResp,
                        isCreateClaimOrder = true
                    )
                )

            } else {
                SdkHolder.cache
                // The restarted countdown is stored in EnqueueManager.eventDisposable, where
                // cancelCountdown finds it and disposes it on the next trip to the background.
                EnqueueManager.eventDisposable =
                    startCountdown(dd, SdkHolder.cache?.viewHelper, launchInfo, dispatchResp)

            }
        }

        // Pauses the countdown. The timestamp, together with countdownSeconds, is what
        // onForeground needs to work out the time left; counting stays true so that onForeground
        // will resume.
        override fun onBackground() {
            // 触发后台
            if (counting && SdkHolder.cache?.isCounting() == true) {
                // 记录切到后台的时间
                lastTickTime = System.currentTimeMillis()
                // Disposing stops the ticks without running doOnComplete, so going to the
                // background does not launch the game.
                cancelCountdown()
            }

        }
    }

    /**
     * Sends queue progress to EnqueueService each time the app goes to the background. It is
     * removed when polling fails, when the queue succeeds, or when the player leaves through the
     * speed-up path.
     */
    var queueCallback: QueueProgressCallback? = null

    /**
     * Created in doAction. The activity callbacks toggle its visibility, and the success and error
     * paths dismiss it.
     */
    @Volatile
    var enqueueDialog: EnqueueDialog? = null

    /**
     * Chooses the outcome from the dispatch result. UNAVAILABLE fails, QUEUED starts queuing, and
     * any other code passes info straight to succeed.
     */
    override fun doAction(context: Context, info: LaunchInfo) {
        launchInfo = info
        // Clears fallback state left by an earlier queue before this call decides anything.
        EnqueueManager.resetFallbackState()
        val resp = info.dispatch
        // A missing dispatch response is reported as a general dispatch failure, with no message
        // of its own.
        if (resp == null) {
            failure(Launcher.LauncherError.DISPATCH_FAIL.ordinal) // 通用的错误
            return
        }

        // The result code is compared with enum names, so a code that matches neither UNAVAILABLE
        // nor QUEUED takes the final else branch.
        val isQueue = (resp.result_code == DispatchResultCode.QUEUED.name)
        if (resp.result_code == DispatchResultCode.UNAVAILABLE.name) {
            failure(
                Launcher.LauncherError.SERVER_NOT_AVAILABLE.ordinal,
                LocaleManager.getText("zennorio_queue_tip")
            )

        } else if (isQueue) {
            // A QUEUED result without queue details cannot be shown or polled, so it ends as a
            // queue exit.
            if (resp.queue_info == null) {
                failure(Launcher.LauncherError.ENQUEUE_QUIT.ordinal)
            } else {
                // Enabled before maybeStartFallback runs. The error callback below and
                // sendLeaveRequest set it back to false.
                EnqueueManager.fallbackEnabled = true

                // The attribution event is reported on every queued start, and oversea builds also
                // send it to the overseas reporter.
                MHYCombo.attributionModule()?.reportAttribution("cloud_event_2", emptyMap())
                if (BuildConfig.isOversea) {
                    OverseaEventReporter.logEvent("cloud_event_2", null)
                }

                // 记录时间和次数
                WalletDataCenter.maxRetries = 1
                // Start time of the queue. The error callback below subtracts it from the current
                // time and divides by 1000 to get the seconds spent in line.
                EnqueueManager.enqueueStartTime = System.currentTimeMillis()

                EnqueueManager.maybeStartFallback(context, resp.queue_info, info)

                // These three flags go into the in-line event as 1 or 0. isSmartConfig is true
                // when node selection is shielded or when the auto-recommend preference is on,
                // which defaults to true.
                val isNoVibrate =
                    !isVibrateEnabled()
                val screenLight = isKeepScreenOn()
                val isSmartConfig = CloudConfig.isFunctionShielded(
                    context, "cg.key_function_select_node"
                ) || SPUtils.getSharedPreferences().getBoolean("key_auto_select_recommend_checked", true)

                // The display type is tracked as a number: POSITION_LENGTH is 1, POSITION_TIME is
                // 2, POSITION_LENGTH_TIME is 3, LENGTH_TIME is 4, TIME is 5, and any other value,
                // including null, is -1.
                TrackUtils.trackWithBody(
                    ActionType.PLAYER_IN_LINE, TrackPlayerInLine(
                    resp.queue_info.branch_queue_len,
                    resp.queue_info.node_id,
                    info.transNo,
                    WalletDataCenter.syncTime,
                    WalletDataCenter.updateCount,
                    resp.queue_info.queue_type ?: "",
                    resp.queue_info.queue_length,
                    resp.queue_info.waiting_time_min,
                    if (isNoVibrate) 1 else 0,
                    if (screenLight) 1 else 0,
                    if (isSmartConfig) 1 else 0,
                    when (resp.queue_info.queued_progress_display) {
                        QueuedProgressDisplayType.POSITION_LENGTH_TIME.value -> 3
                        QueuedProgressDisplayType.POSITION_LENGTH.value -> 1
                        QueuedProgressDisplayType.POSITION_TIME.value -> 2
                        QueuedProgressDisplayType.LENGTH_TIME.value -> 4
                        QueuedProgressDisplayType.TIME.value -> 5
                        else -> -1
                    },
                ))

                // One request body, holding gameBiz and the ticket, is shared by both dialog
                // actions, the floating config and the polling, so each of them acts on the same
                // ticket.
                val queueBody = QueueRequestBody(info.gameBiz, resp.queue_info.ticket)
                // The context must be an Activity here, or the cast throws. Both button callbacks
                // receive the created dialog.
                enqueueDialog = createEnqueueDialog(
                    context as Activity,
                    info,
                    resp.queue_info,
                    ShowConfirmQueueDialog(queueBody, resp, this, context, info),
                    ShowCancelQueueDialog(queueBody, resp, this, context, info)
                )

                //显示悬浮窗
                // A helper left from an earlier queue is dropped first, so this queue gets its own
                // cache over the new floating view.
                SdkHolder.reset()
                // The helper is built from EnqueueFloatingConfig, which gives it a MagnetView
                // holding the floating layout.
                SdkHolder.configureHelper(EnqueueFloatingConfig(resp, queueBody, this, context, info))
                // 监听状态
                val dialogQueueObserver = object : Observer<DispatchQueueInfo?> {
                    override fun onChanged(t: DispatchQueueInfo?) {
                        if (t != null) {
                            enqueueDialog?.showQueueProgress(t, EnqueueManager.fallbackLiveData.value ?: false)
                        }
                    }
                }
                EnqueueManager.queueInfoSubject.observeForever(dialogQueueObserver)
                // observeForever observers are not tied to any lifecycle, so each one is paired
                // with its removal, which runs when the step ends.
                observerRemovals.add { EnqueueManager.queueInfoSubject.removeObserver(dialogQueueObserver) }
                // Fires on fallback changes, but it has nothing to draw until some queue info
                // exists.
                val dialogFallbackObserver = object : Observer<Boolean?> {
                    override fun onChanged(t: Boolean?) {
                        val queue = EnqueueManager.queueInfoSubject.value ?: return
                        enqueueDialog?.showQueueProgress(queue, t == true)
                    }
                }
                EnqueueManager.fallbackLiveData.observeForever(dialogFallbackObserver)
                observerRemovals.add { EnqueueManager.fallbackLiveData.removeObserver(dialogFallbackObserver) }
                // The same two sources also redraw the floating view while it shows.
                val floatingQueueObserver = QueueInfoObserver(this, context, info)
                val floatingFallbackObserver = FallbackStrategyObserver(this, context, info)
                EnqueueManager.queueInfoSubject.observeForever(floatingQueueObserver)
                EnqueueManager.fallbackLiveData.observeForever(floatingFallbackObserver)
                observerRemovals.add { EnqueueManager.queueInfoSubject.removeObserver(floatingQueueObserver) }
                observerRemovals.add { EnqueueManager.fallbackLiveData.removeObserver(floatingFallbackObserver) }
                // Seeded with the first queue info, so a trip to the background before the first
                // poll still has data to send.
                queueCallback = QueueProgressCallback(resp.queue_info)
                ForegroundTracker.getInstance().addListener(queueCallback!!)

                // 监听app前后台变化
                ForegroundTracker.getInstance().addListener(lifecycleListener)

                // 注册Activity生命周期回调
                CloudApplication.app.registerActivityLifecycleCallbacks(activityCallbacks)
                // Activities resumed while queuing are the ones Launcher finishes once the game starts.
                CloudApplication.app.registerActivityLifecycleCallbacks(resumedCallbacks)

                // Shown before polling starts: a poll that fails at once (no login) dismisses it.
                enqueueDialog?.show()

                // The first query waits for query_interval, as parsed by parseLongOrZero. The
                // trailing lambda is the error path, which receives a code and a message.
                EnqueueManager.queryTicketAfterDelay(
                    context,
                    parseLongOrZero(resp.queue_info.query_interval),
                    queueBody,
                    info,
                    // The polled response replaces the original dispatch; the handler closes both
                    // dialogs, or shows the success state in the floating view while it shows.
                    EnqueueSuccessHandler(this, context, info),
                ) { code, msg ->
                    EnqueueManager.fallbackEnabled = false
                    // The queue is over, so background trips stop sending progress to
                    // EnqueueService.
                    val c = queueCallback
                    if (c != null) {
                        ForegroundTracker.getInstance().removeListener(c)
                    }

                    // Whole seconds spent in line. For example, a start 125,400 ms ago gives 125.
                    val duration = (System.currentTimeMillis() - EnqueueManager.enqueueStartTime)/1000
                    // The latest polled info is null if no value was posted, so each tracked field
                    // has a default.
                    val value = EnqueueManager.queueInfoSubject.value

                    // op is 3 for a request timeout (-999), 6 for a full queue and 4 for any other
                    // error.
                    TrackUtils.trackWithBody(
                        ActionType.PLAYER_LEFT_LINE, TrackLineQuit(
                        op = when(code) {
                            -999 -> 3 // 超时
                            ERROR_CODE_QUEUE_FULL -> 6 // 队列已满
                            else -> 4
                        },
                        useTime = duration,
                        line_num = value?.branch_queue_len ?: 0L,
                        _enqueue_node = value?.node_id ?: "",
                        transno = info.transNo,
                        nodeLag = WalletDataCenter.syncTime,
                        nodeState = WalletDataCenter.updateCount,
                        lineType = value?.queue_type ?:"",
                    )
                    )

                    // -100 means not logged in, -1000 means too many queries, and -999 means a
                    // request timeout; these fail with an empty message. ERROR_CODE_ENQUEUE_FAILED
                    // and all other codes pass the server message on.
                    when (code) {
                        ERROR_CODE_ENQUEUE_FAILED -> failure(Launcher.LauncherError.ERROR_ENQUEUE_FAILED.ordinal, msg)
                        -100 -> failure(Launcher.LauncherError.ERROR_ACCOUNT_INVALID.ordinal, "") // 未登录
                        -1000 -> failure(Launcher.LauncherError.ERROR_QUERY_LIMITED.ordinal, "") // 轮询次数超限
                        -999 -> failure(Launcher.LauncherError.ERROR_REQUEST_TIME_OUT.ordinal, "") // 请求超时
                        else -> failure(Launcher.LauncherError.ENQUEUE_QUIT.ordinal, msg)
                    }
                    // Both dialogs close after failure has torn down the observers and listeners.
                    enqueueDialog?.dismiss()
                    waitDialog?.dismiss()
                }
            }
        } else {
            // Any other result code means there is no queue, so the step passes the original info
            // on unchanged.
            succeed(info)
        }
    }

    /**
     * Queue dialog for one node. As an inner class it reads isKeepScreenOn from the task. It
     * follows the same two LiveData sources as the task, but it defers every redraw until it is
     * attached to a window and keeps the latest info in lastQueueInfo until then.
     */
    inner class EnqueueDialog(
        activity: Activity,
        val nodeInfo: NodeInfo,
        val queueInfo: DispatchQueueInfo?,
        val transNo: String,
    ) : BaseEnqueueDialog(activity, queueInfo, transNo) {

        /**
         * The latest info that arrived while the dialog was not attached. It is replayed when the
         * dialog is attached.
         */
        private var lastQueueInfo: DispatchQueueInfo? = null

        /**
         * Null values are ignored; the task posts null when it ends.
         */
        private val queueInfoObserver = Observer<DispatchQueueInfo?> {
            if (it != null) {
                updateQueueInfo(it, EnqueueManager.fallbackLiveData.value ?: false)
            }
        }

        /**
         * A fallback change redraws with the current queue info, if there is any.
         */
        private val fallbackStateObserver = Observer<Boolean?> { inFallback ->
            val queue = EnqueueManager.queueInfoSubject.value
            if (queue != null) {
                updateQueueInfo(queue, inFallback == true)
            }
        }

        /**
         * Registered at construction as well as on attach, so updates that arrive before the first
         * show are stashed. LiveData ignores a repeated observeForever of an observer it already
         * holds.
         */
        init {
            EnqueueManager.queueInfoSubject.observeForever(queueInfoObserver)
            EnqueueManager.fallbackLiveData.observeForever(fallbackStateObserver)
        }

        /**
         * Replays the stashed info first, then applies the stashed info, or the constructor's
         * queueInfo when none is stashed, including pop-up and pay guide.
         */
        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            lastQueueInfo?.let {
                showQueueProgress(it, EnqueueManager.fallbackLiveData.value ?: false)
            }

            (lastQueueInfo ?: queueInfo)?.let {
                updatePopUp(it.pop_up, it)
                updatePayGuide(it.pay_guide)
                updateQueueInfo(it, EnqueueManager.fallbackLiveData.value ?: false)
            }
            // Registers the observers again after a detach removed them. A new registration
            // receives the LiveData's current value at once.
            EnqueueManager.queueInfoSubject.observeForever(queueInfoObserver)
            EnqueueManager.fallbackLiveData.observeForever(fallbackStateObserver)

            // The screen stays on while the dialog is attached only when both the remote switch
            // and the user preference allow it. Otherwise any earlier keep-screen-on flag on the
            // activity window is cleared.
            if (isKeepScreenOn()) {
                try {
                    val window = activity.window
                    window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                try {
                    val window = activity.window
                    window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }


        override fun onCreate(savedInstanceState: Bundle?) {
            setContentView(R.layout.dialog_enqueue)
            super.onCreate(savedInstanceState)
            // A non-empty node alias is localized, and the node name is used when that lookup
            // gives null. A null or empty alias shows the node name directly.
            findViewById<TextView>(R.id.tvNodeName).text =
                nodeInfo.nodeAliasI18n?.takeIf { text -> text.isNotEmpty() }
                    ?.let { LocaleManager.getText(it) ?: nodeInfo.nodeName }
                    ?: nodeInfo.nodeName

            // queueState values 1 to 4 pick the empty, less, crowded or full badge. Any other
            // value keeps the layout's default look.
            val state = nodeInfo.queueState
            if (state == 1) {
                findViewById<TextView>(R.id.tvNodeState).setBackgroundResource(R.drawable.lable_serve_empty)
                findViewById<TextView>(R.id.tvNodeState).text =
                    LocaleManager.getText("queue_state_empty")
            } else if (state == 2) {
                findViewById<TextView>(R.id.tvNodeState).setBackgroundResource(R.drawable.lable_serve_less)
                findViewById<TextView>(R.id.tvNodeState).text =
                    LocaleManager.getText("queue_state_less")
            } else if (state == 3) {
                findViewById<TextView>(R.id.tvNodeState).setBackgroundResource(R.drawable.lable_serve_crowded)
                findViewById<TextView>(R.id.tvNodeState).text =
                    LocaleManager.getText("queue_state_crowd")
            } else if (state == 4) {
                findViewById<TextView>(R.id.tvNodeState).setBackgroundResource(R.drawable.lable_serve_full)
                findViewById<TextView>(R.id.tvNodeState).text =
                    LocaleManager.getText("queue_state_full")
            }
        }

        /**
         * A null guide leaves the buttons untouched. An open guide, with charging not shielded,
         * shows the confirm area and strips the cancel button's own styling; otherwise the cancel
         * button is styled as the single primary button.
         */
        fun updatePayGuide(guide: QueuePayGuide?) {
            if (guide != null) {
                if (guide.open && !CloudConfig.isFunctionShielded(context, "cg.key_function_charge")) {
                    findViewById<ConstraintLayout>(R.id.clConfirmTv).show()
                    confirmText = LocaleManager.getText(guide.button_i18n_key)
                    this.payGuideVisible = true

                    findViewById<TextView>(R.id.cancelTv).background = null
                    // View.setForeground exists only from API 23 (M), so older devices keep the
                    // layout's foreground.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        findViewById<TextView>(R.id.cancelTv).foreground = null
                    }

                } else {
                    findViewById<ConstraintLayout>(R.id.clConfirmTv).setGone()
                    this.payGuideVisible = false
                    findViewById<TextView>(R.id.cancelTv).background = getDrawableSafe(
                        context,
                        R.drawable.btn_first_long
                    )
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        findViewById<TextView>(R.id.cancelTv).foreground =
                            getDrawableSafe(
                                context,
                                R.drawable.selector_fg_btn_pri_and_sec_mask
                            )
                    }
                }
                // Runs after payGuideVisible has changed, so the button row is laid out for the
                // new value.
                this.refreshButtonLayout()
            }
        }

        /**
         * A pop-up sets the title from its i18n key and decides whether the badge is shown.
         * Without a pop-up, the title falls back to the normal or paid queue text.
         */
        fun updatePopUp(up: QueuePopUp?, info: DispatchQueueInfo) {
            if (up != null) {
                setQueueTitle(LocaleManager.getText(up.title_i18n_key))
                if (up.badge) {
                    findViewById<TextView>(R.id.mEnqueueLabel).show()
                    findViewById<TextView>(R.id.mEnqueueLabel).text = LocaleManager.getText(
                        up.badge_i18n_key)
                    // With the badge on, the root is shifted 4 dp from the start and the title 24
                    // dp from the top. With the badge off, these go back to 0 dp and 20 dp.
                    findViewById<ConstraintLayout>(R.id.rootLayout).layoutParams = (findViewById<ConstraintLayout>(R.id.rootLayout).layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                        marginStart = dp2px(4)
                    }
                    findViewById<TextView>(R.id.titleTv).layoutParams = (findViewById<TextView>(R.id.titleTv).layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                        topMargin = dp2px(24)
                    }
                } else {
                    findViewById<TextView>(R.id.mEnqueueLabel).setGone()
                    findViewById<ConstraintLayout>(R.id.rootLayout).layoutParams = (findViewById<ConstraintLayout>(R.id.rootLayout).layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                        marginStart = 0
                    }
                    findViewById<TextView>(R.id.titleTv).layoutParams = (findViewById<TextView>(R.id.titleTv).layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                        topMargin = dp2px(20)
                    }
                }
            } else {
                // The paid title is used only for a VIP queue whose queue_type is "pay".
                updateQueueTitle(info.getVipQueue(context) && info.queue_type == "pay")
            }
        }

        /**
         * Each title key falls back to a default text, which is itself localized.
         */
        fun updateQueueTitle(vipQueue: Boolean) {
            if (vipQueue) {
                setQueueTitle(
                    LocaleManager.getText(
                        "title_enqueue_dialog_pay_queue",
                        LocaleManager.getText("default_title_enqueue_dialog_pay_queue")
                    )
                )
            } else {
                setQueueTitle(
                    LocaleManager.getText(
                        "title_enqueue_dialog_normal_queue",
                        LocaleManager.getText("default_title_enqueue_dialog_queue")
                    )
                )
            }

        }

        /**
         * Unregisters both observers and clears the screen-on flag. While the dialog is detached,
         * this instance therefore stops stashing updates until it is attached again.
         */
        override fun onDetachedFromWindow() {
            EnqueueManager.queueInfoSubject.removeObserver(queueInfoObserver)
            EnqueueManager.fallbackLiveData.removeObserver(fallbackStateObserver)
            try {
                val window = activity.window
                window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            super.onDetachedFromWindow()
        }

        /**
         * Attachment is tested through the decor view's handler, which is null while the view is
         * not attached. While detached, only payGuideVisible is updated and the info is stashed
         * for onAttachedToWindow.
         */
        private fun updateQueueInfo(info: DispatchQueueInfo, inFallback: Boolean) {
            val decor: View? = window?.decorView
            val handler: Handler? = decor?.handler
            if (handler != null) {
                showQueueProgress(info, inFallback)
                updatePopUp(info.pop_up, info)
                updatePayGuide(info.pay_guide)
            } else {
                this.payGuideVisible = info.pay_guide?.open == true &&
                    !CloudConfig.isFunctionShielded(
                        context,
                        "cg.key_function_charge"
                    )
                lastQueueInfo = info
            }
        }

        /**
         * A decor view in a window with no token is shrunk to 0 x 0 in place. Otherwise the view
         * is removed from the window manager.
         */
        fun removeWindowView(window: Window, decor: View?) {
            decor?.let {
                if (window.attributes.token == null) {
                    val params = it.layoutParams
                    params.height = 0
                    params.width = 0
                    window.windowManager.updateViewLayout(it, params)
                } else {
                    window.windowManager.removeView(it)
                }
            }
        }

        /**
         * Fills the progress block according to queued_progress_display. An unknown or missing
         * value gets the rank / length layout without a wait time.
         */
        fun showQueueProgress(info: DispatchQueueInfo, inFallback: Boolean) {
            // ===== 帮助函数：统一管理队列等待时间显示逻辑 =====
            val showWaitTime: (Boolean) -> Unit = { _ ->
                findViewById<TextView>(R.id.tvQueueInfoTimeContent).show()
                findViewById<TextView>(R.id.tvQueueInfoTimeContent).text = info.waitingTimeStr
            }
            val hideWaitTime: () -> Unit = {
                findViewById<TextView>(R.id.tvQueueInfoTimeContent).setGone()
            }
            // Uses the same attachment test as updateQueueInfo. While detached nothing is drawn
            // and the info is kept for replay.
            val decor: View? = window?.decorView
            val handler: Handler? = decor?.handler
            if (handler != null) {
                when (info.queued_progress_display) {

                    // 队列信息显示： 队列名次 / 队列总
                    QueuedProgressDisplayType.POSITION_LENGTH.value -> {
                        findViewById<ConstraintLayout>(R.id.clQueueInfo).show()
                        findViewById<TextView>(R.id.tvQueueInfoPositionTitle).show()
                        findViewById<TextView>(R.id.tvQueueInfoPositionTitle).text =
                            LocaleManager.getText("enqueue_current_position")

                        findViewById<TextView>(R.id.tvQueueInfoPositionContent).show()
                        // Rank and length form one spanned string. For rank 12 and length 340 it
                        // reads 12 / 340, with the separator in gray.
                        val sb = SpannableStringBuilder(info.queue_rank.toString())
                        appendMultiSpan(
                            sb,
                            " / ",
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    context,
                                    R.color.gray_gray02
                                )
                            )
                        )
                        sb.append(info.queue_length.toString())
                        findViewById<TextView>(R.id.tvQueueInfoPositionContent).text = sb

                        // This layout has no wait time, so the divider and the time stay hidden
                        // even when waitingTimeStr is set.
                        findViewById<View>(R.id.vQueueInfoDivideLine).setGone()
                        hideWaitTime.invoke()
                    }
                    // 队列信息显示： 队列名次 等待XXX秒
                    QueuedProgressDisplayType.POSITION_TIME.value -> {
                        findViewById<ConstraintLayout>(R.id.clQueueInfo).show()
                        findViewById<TextView>(R.id.tvQueueInfoPositionTitle).show()
                        findViewById<TextView>(R.id.tvQueueInfoPositionTitle).text =
                            LocaleManager.getText("enqueue_current_position")

                        findViewById<TextView>(R.id.tvQueueInfoPositionContent).show()
                        findViewById<TextView>(R.id.tvQueueInfoPositionContent).text =
                            (info.queue_rank).toString()

                        // The divider and the wait time appear together, and only when there is a
                        // wait-time string.
                        if (info.waitingTimeStr.isTextEmpty()) {
                            findViewById<View>(R.id.vQueueInfoDivideLine).setGone()
                            hideWaitTime.invoke()
                        } else {
                            findViewById<View>(R.id.vQueueInfoDivideLine).show()
                            showWaitTime.invoke(inFallback)
                        }
                    }
                    // 队列信息显示： 队列总 等待XXX秒
                    QueuedProgressDisplayType.LENGTH_TIME.value -> {
                        findViewById<ConstraintLayout>(R.id.clQueueInfo).show()
                        findViewById<TextView>(R.id.tvQueueInfoPositionTitle).show()
                        findViewById<TextView>(R.id.tvQueueInfoPositionTitle).text =
                            LocaleManager.getText("enqueue_total_size")

                        findViewById<TextView>(R.id.tvQueueInfoPositionContent).show()
                        findViewById<TextView>(R.id.tvQueueInfoPositionContent).text =
                            (info.queue_length).toString()

                        if (info.waitingTimeStr.isTextEmpty()) {
                            findViewById<View>(R.id.vQueueInfoDivideLine).setGone()
                            hideWaitTime.invoke()
                        } else {
                            findViewById<View>(R.id.vQueueInfoDivideLine).show()
                            showWaitTime.invoke(inFallback)
                        }
                    }
                    // 队列信息显示： 等待XXX秒
                    QueuedProgressDisplayType.TIME.value -> {
                        // When the time is the only thing to show, an empty string hides the whole
                        // block.
                        if (info.waitingTimeStr.isTextEmpty()) {
                            findViewById<ConstraintLayout>(R.id.clQueueInfo).setGone()
                        } else {
                            findViewById<ConstraintLayout>(R.id.clQueueInfo).show()

                            // The title, position and divider are all hidden in this layout,
                            // leaving only the time.
                            findViewById<TextView>(R.id.tvQueueInfoPositionTitle).setGone()
                            findViewById<TextView>(R.id.tvQueueInfoPositionContent).setGone()
                            findViewById<View>(R.id.vQueueInfoDivideLine).setGone()
                            showWaitTime.invoke(inFallback)
                        }
                    }
                    // 队列信息显示： 队列名次 / 队列总 等待XXX秒
                    QueuedProgressDisplayType.POSITION_LENGTH_TIME.value -> {
                        findViewById<ConstraintLayout>(R.id.clQueueInfo).show()
                        findViewById<TextView>(R.id.tvQueueInfoPositionTitle).show()
                        findViewById<TextView>(R.id.tvQueueInfoPositionTitle).text =
                            LocaleManager.getText("enqueue_current_position")

                        findViewById<TextView>(R.id.tvQueueInfoPositionContent).show()
                        val sb = SpannableStringBuilder(info.queue_rank.toString())
                        appendMultiSpan(
                            sb,
                            " / ",
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    context,
                                    R.color.gray_gray02
                                )
                            )
                        )
                        sb.append(info.queue_length.toString())
                        findViewById<TextView>(R.id.tvQueueInfoPositionContent).text = sb

                        if (info.waitingTimeStr.isTextEmpty()) {
                            findViewById<View>(R.id.vQueueInfoDivideLine).setGone()
                            hideWaitTime.invoke()
                        } else {
                            findViewById<View>(R.id.vQueueInfoDivideLine).show()
                            showWaitTime.invoke(inFallback)
                        }
                    }
                    else -> {
                        // Drawn the same way as POSITION_LENGTH, for UNSPECIFIED, null or unknown
                        // display values.
                        findViewById<ConstraintLayout>(R.id.clQueueInfo).show()
                        findViewById<TextView>(R.id.tvQueueInfoPositionTitle).show()
                        findViewById<TextView>(R.id.tvQueueInfoPositionTitle).text =
                            LocaleManager.getText("enqueue_current_position")

                        findViewById<TextView>(R.id.tvQueueInfoPositionContent).show()
                        val sb = SpannableStringBuilder(info.queue_rank.toString())
                        appendMultiSpan(
                            sb,
                            " / ",
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    context,
                                    R.color.gray_gray02
                                )
                            )
                        )
                        sb.append(info.queue_length.toString())
                        findViewById<TextView>(R.id.tvQueueInfoPositionContent).text = sb

                        findViewById<View>(R.id.vQueueInfoDivideLine).setGone()
                        hideWaitTime.invoke()
                    }
                }
            } else {
                lastQueueInfo = info
            }
        }

    }

    /**
     * 发送 Leave 请求
     */
    internal fun sendLeaveRequest(
        queueResp: QueueRequestBody,
        head: DispatchQueueInfo?,
        t: Long,
        dialog: MessageRemarkDialog?,
        isGoGame: Boolean,
        transNo: String,
    ) {

        //上报流程结束
        TrackUtils.trackWithBody(
            ActionType.PLAYER_LEFT_LINE, TrackLineQuit(
            op = when(isGoGame) {
                // op is 2 when leaving to go to the game and 5 otherwise. t is reported as the
                // seconds used.
                true -> 2
                else -> 5
            },
            useTime = t,
            line_num = head?.branch_queue_len ?: 0L,
            _enqueue_node = head?.node_id ?: "",
            transno = transNo,
            nodeLag = WalletDataCenter.syncTime,
            nodeState = WalletDataCenter.updateCount,
            lineType = head?.queue_type ?: "",
        )
        )

        // leaveReason follows the same flag. The given dialog is handed to EnqueueManager together
        // with the request.
        EnqueueManager.leaveQueue(
            LeaveQueueRequestBody(
                queueResp.biz_key,
                queueResp.ticket,
                leaveReason = when(isGoGame) {
                    true -> "LeaveNormal"
                    else -> "LeaveGoRecharge"
                },
            ), dialog
        )

        // Closes the floating view if a helper exists.
        if (SdkHolder.hasHelper) {
            SdkHolder.cache?.cancel()
        }

        EnqueueManager.resetFallbackState()
        EnqueueManager.fallbackEnabled = false
        // Leaving ends the step as a queue exit, whichever leave reason was sent.
        failure(Launcher.LauncherError.ENQUEUE_QUIT.ordinal)
    }

    /**
     * 构建退出排队确认弹窗
     */
    internal fun buildCancelDialog(
        context: Activity,
        queueResp: QueueRequestBody,
        queueInfo: DispatchQueueInfo?,
        useTime: Long,
        parentDialog: EnqueueDialog?,
        transNo: String,
    ): MessageRemarkDialog {
        // The dialog is shown before it is returned. Cancel only closes it, and the player stays
        // in the queue.
        return MessageRemarkDialog(context).apply {
            title = LocaleManager.getText("comm_dialog_title_tip")
            message = LocaleManager.getText("zennorio_queue_exit_tip")
            cancelText = LocaleManager.getText("action_speed_up_cancel")
            confirmText = LocaleManager.getText("action_confirm_exit")
            // Actions do not auto-dismiss. Confirm dismisses, sends the leave request, closes the
            // queue dialog and removes the queue's progress listener (EnqueueAfterDismissAction).
            dismissOnAction = false
            onCancel = { dismiss() }
            // Confirm needs queueInfo and parentDialog to be non-null, because the !! throws
            // otherwise.
            onConfirm = {
                dismiss()
                EnqueueAfterDismissAction(this, this@EnqueueTask, queueResp, queueInfo!!, useTime, transNo, parentDialog!!)()
            }
        }.apply { show() }
    }


    /**
     * 构建加速提示弹窗
     */
    internal fun buildSpeedUpDialog(
        context: Activity,
        queueResp: QueueRequestBody,
        queueInfo: DispatchQueueInfo?,
        useTime: Long,
        parentDialog: EnqueueDialog?,
        transNo: String,
    ): MessageRemarkDialog? {
        // When CloudConfig reports cg.key_function_queue_news as shielded, the player confirms in
        // a dialog first. Otherwise the queue is left at once and null is returned.
        val isConfigOn = CloudConfig.isFunctionShielded(context, "cg.key_function_queue_news")
        // Shared leave sequence: close the queue dialog, send the leave request with isGoGame
        // false (reason LeaveGoRecharge, op 5), then stop background progress updates.
        val loop: (MessageRemarkDialog?) -> Unit = { dialog ->
            parentDialog?.dismiss()
            sendLeaveRequest(queueResp, queueInfo, useTime, dialog, false, transNo)
            queueCallback?.let { ForegroundTracker.getInstance().removeListener(it) }
        }
        return if (isConfigOn) {
            MessageRemarkDialog(context).apply {
                title = LocaleManager.getText(
                    "title_speed_up_dialog",
                    LocaleManager.getText("default_speed_up_dialog_title")
                )
                message =
                    LocaleManager.getText(
                        "content_speed_up_dialog",
                        LocaleManager.getText("default_speed_up_dialog_content")
                    )
                messageGravity = Gravity.CENTER
                cancelText =
                    LocaleManager.getText(
                        "action_speed_up_cancel",
                        LocaleManager.getText("default_speed_up_cancel_action")
                    )
                confirmText =
                    LocaleManager.getText(
                        "action_speed_up_confirm",
                        LocaleManager.getText("default_speed_up_confirm_action")
                    )
                onConfirm = {
                    dismiss()
                    loop(this)
                }
                // Cancel only closes this dialog and stays in the queue.
                onCancel = { dismiss() }
            }.apply { show() }
        } else {
            // Without a dialog the player leaves immediately, and no dialog goes with the leave
            // request.
            loop.invoke(null)
            null
        }
    }

    /**
     * Copies the list and then clears it, so a second call finds nothing to remove. The removals
     * are posted to the main thread because LiveData.removeObserver must run there.
     */
    private fun removeQueueObservers() {
        val removals = observerRemovals.toList()
        observerRemovals.clear()
        Handler(Looper.getMainLooper()).post { removals.forEach { it() } }
    }

    /**
     * Stops a running countdown without completing it. counting is left as it is, so onForeground
     * can resume.
     */
    private fun cancelCountdown() {
        EnqueueManager.eventDisposable?.dispose()
        EnqueueManager.eventDisposable = null
    }

    /**
     * Counts times seconds down on the main thread and updates the enter-game label as it goes;
     * completion launches the game. The caller keeps the returned Disposable in order to stop it.
     */
    fun startCountdown(times: Long, viewHolder: MagnetViewHelper?, launchInfo: LaunchInfo?, dispatchResp: DispatchResp?): Disposable {
        this.counting = true
        this.countdownSeconds = times
        // interval emits 0, 1, 2 and so on, once a second, and take(times) stops after that many
        // values. For times = 15 the label reads 15s on subscribe, then 14s down to 0s, and then
        // doOnComplete runs. times = 0 completes at once.
        return Observable.interval(1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .take(times)
            .doOnSubscribe {
                (viewHolder?.getViewCache()?.get(R.id.tvFloatingEnqueueEnterGame) as? TextView)?.text =
                    LocaleManager.getText("zennorio_enter_game") + "(${times}s)"
            }
            .doOnError { it.printStackTrace() }
            .doOnComplete {
                // Reached only after all ticks have run; disposing the countdown does not get
                // here.
                this.counting = false
                SdkHolder.cache?.cancel()

                TrackUtils.trackWithBody(
                    ActionType.PLAYER_IN_LINE_FLOAT_VIEW_PAGE_END, TrackPlayerInLineFloatViewPageEnd(transno = launchInfo?.transNo ?: "", gameBiz = "hk4e_cn", result = 2)
                )

                // Launches with the polled dispatch and asks for a claim order. Null fields fall
                // back to the same defaults as in onForeground.
                succeed(
                    LaunchInfo(
                        gameBiz = launchInfo?.gameBiz ?: "",
                        autoRecommend = launchInfo?.autoRecommend ?: true,
                        transNo = launchInfo?.transNo ?: "",
                        selectedNode = launchInfo?.selectedNode,
                        walletInfo = launchInfo?.walletInfo,
                        dispatch = dispatchResp,
                        isCreateClaimOrder = true
                    )
                )
            } // 倒计时结束
            .doOnNext {
                // Keeps countdownSeconds equal to the seconds left, which onBackground and
                // onForeground rely on.
                countdownSeconds--

                viewHolder?.let { holder ->
                    val view = holder.getViewCache()[R.id.tvFloatingEnqueueEnterGame]
                        ?: holder.getMagnetView().findViewById<View>(R.id.tvFloatingEnqueueEnterGame)?.also { found ->
                            holder.getViewCache().put(R.id.tvFloatingEnqueueEnterGame, found)
                        }
                    (view as? TextView)?.let { textView ->
                        textView.text = LocaleManager.getText("zennorio_enter_game") + "(${times - it - 1}s)"
                    }
                }

                // The tag holds the same count as the label, for example 14 after the first tick
                // of a 15-second countdown.
                viewHolder?.let { holder ->
                    val view = holder.getViewCache()[R.id.tvFloatingEnqueueEnterGame]
                        ?: holder.getMagnetView().findViewById<View>(R.id.tvFloatingEnqueueEnterGame)?.also { found ->
                            holder.getViewCache().put(R.id.tvFloatingEnqueueEnterGame, found)
                        }
                    (view as? TextView)?.let { textView ->
                        textView.tag = times - it - 1  // tag 标记次数，方便其他控制其他操作
                    }
                }

            }
            .subscribe() // 启动倒计时
    }


    /**
     * Tear-down after a successful step: clears the shared queue info, drops the observers,
     * listeners and activity callbacks, and closes the floating view.
     */
    override fun succeed(info: LaunchInfo) {
        super.succeed(info)


        // Every queue-info observer registered here skips null.
        EnqueueManager.queueInfoSubject.postValue(null)
        removeQueueObservers()

        // 取消监听app前后台变化
        ForegroundTracker.getInstance().removeListener(lifecycleListener)

        // 注销Activity生命周期回调
        CloudApplication.app.unregisterActivityLifecycleCallbacks(activityCallbacks)
        CloudApplication.app.unregisterActivityLifecycleCallbacks(resumedCallbacks)
        if (SdkHolder.hasHelper) {
            SdkHolder.cache?.cancel()
        }
    }

    /**
     * Does the same tear-down as succeed, in a different order, for every failure path, including
     * leaving the queue.
     */
    override fun failure(reason: Int, message: String, retry: Boolean) {
        super.failure(reason, message, retry)

        if (SdkHolder.hasHelper) {
            SdkHolder.cache?.cancel()
        }

        // 取消监听app前后台变化
        ForegroundTracker.getInstance().removeListener(lifecycleListener)

        // 注销Activity生命周期回调
        CloudApplication.app.unregisterActivityLifecycleCallbacks(activityCallbacks)
        CloudApplication.app.unregisterActivityLifecycleCallbacks(resumedCallbacks)

        EnqueueManager.queueInfoSubject.postValue(null)
        removeQueueObservers()
    }

    /**
     * Vibrating on success needs both the remote switch and the user setting; each defaults to
     * true.
     */
    fun isVibrateEnabled(): Boolean {
        return Box.getBoolean("enable_queue_success_shock_tip", true) && SPUtils.getSharedPreferences()
            .getBoolean("key_enqueue_vibrate_settings", true)
    }

    /**
     * Keeping the screen on while queuing needs both the remote switch and the user setting; each
     * defaults to true.
     */
    fun isKeepScreenOn(): Boolean {
        return Box.getBoolean("enable_long_time_light", true) && SPUtils.getSharedPreferences()
            .getBoolean("KEY_KEEP_SCREEN_ON_WHEN_ENQUEUE", true)
    }

    /**
     * selectedNode must be set, or the !! throws. The dialog starts in its loading state and
     * cannot be closed by back or by an outside touch. Its buttons do not dismiss it themselves;
     * the callbacks decide.
     */
    private fun createEnqueueDialog(
        activity: Activity,
        info: LaunchInfo,
        queInfo: DispatchQueueInfo,
        onConfirmed: (EnqueueDialog) -> Unit,
        onCanceled: (EnqueueDialog) -> Unit
    ): EnqueueDialog {
        return EnqueueDialog(
            activity,
            info.selectedNode!!,
            queInfo,
            info.transNo,
        ).apply {
            // Uses the same rule as updatePayGuide: an open guide, with charging not shielded.
            payGuideVisible = (queInfo.pay_guide?.open == true)
                && !CloudConfig.isFunctionShielded(
                context,
                "cg.key_function_charge"
            )

            titleText = LocaleManager.getText("zennorio_queue_title_tip")
            loading = true

            dismissOnAction = false  // 手动控制dismiss
            cancelText = LocaleManager.getText("zennorio_queue_quit")
            confirmText = LocaleManager.getText(
                "btn_speed_up",
                LocaleManager.getText("default_speed_up_btn")
            )

            setCanceledOnTouchOutside(false)
            setCancelable(false)  // 不可取消
            confirmAction = { onConfirmed(this) }
            cancelAction = { onCanceled(this) }
        }
    }

    override fun getTaskName(): String {
        return "EnqueueTask"
    }

    /**
     * Acts only on background trips. Each time, it sends the latest polled progress, or the
     * initial info when none was polled, to EnqueueService. It does nothing when both are null.
     */
    inner class QueueProgressCallback(private val initQueueInfo: DispatchQueueInfo?) : ForegroundTracker.Listener {
        override fun onForeground() = Unit

        override fun onBackground() {
            val info = EnqueueManager.queueInfoSubject.value ?: initQueueInfo ?: return
            // A missing display type is sent as UNSPECIFIED, and a missing fallback value is sent
            // as false.
            EnqueueService.sendUpdate(
                CloudApplication.app,
                info.queued_progress_display ?: QueuedProgressDisplayType.UNSPECIFIED.value,
                info.waitingTimeStr,
                info.queue_rank,
                info.queue_length,
                EnqueueManager.fallbackLiveData.value ?: false,
            )
        }
    }

    /**
     * 用于监听 Activity 生命周期并更新状态
     */
    private inner class EnqueueActivityCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

        override fun onActivityStarted(activity: Activity) = Unit

        /**
         * Restores a dialog that was hidden when an activity paused.
         */
        override fun onActivityResumed(activity: Activity) {
            val dialog = enqueueDialog
            if (dialog?.window?.decorView?.visibility == View.GONE) {
                dialog.window?.decorView?.visibility = View.VISIBLE
            }
        }

        /**
         * Any activity pausing hides the showing dialog instead of dismissing it, so the dialog
         * keeps its content while another screen is in front.
         */
        override fun onActivityPaused(activity: Activity) {
            val dialog = enqueueDialog
            if (dialog?.isShowing == true) {
                dialog.window?.decorView?.visibility = View.GONE
            }
        }

        override fun onActivityStopped(activity: Activity) = Unit

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

        override fun onActivityDestroyed(activity: Activity) = Unit
    }

    companion object {
        /** 队列已满、无法排队 */
        const val ERROR_CODE_QUEUE_FULL = -65521

        /**
         * Polling errors with this code fail as ERROR_ENQUEUE_FAILED and carry the server message.
         */
        const val ERROR_CODE_ENQUEUE_FAILED = -65522

        const val ERROR_CODE_QUEUE_CANCELLED = -65523

        /**
         * The initial countdown and timeout value. It is also the success countdown when the
         * configured duration lies outside 5 to 99.
         */
        const val DEFAULT_WAIT_SECONDS = 15

    }
}

/**
 * 排队悬浮窗配置
 */
internal class EnqueueFloatingConfig(
    val resp: DispatchResp,
    val queueResp: QueueRequestBody,
    val task: EnqueueTask,
    val context: Context,
    val info: LaunchInfo
) : (SdkHelper.Builder) -> Unit {

    /**
     * Invoked with the helper's builder and sets only builder.viewHelper. The constructor values
     * are kept in fields but are not read here.
     */
    override fun invoke(builder: SdkHelper.Builder) {
        // The helper's floating view: layout_floating_enqueue inside a MagnetView, which
        // MagnetViewHelper looks the views up in.
        val magnetView = MagnetView(context)
        LayoutInflater.from(context).inflate(R.layout.layout_floating_enqueue, magnetView)
        builder.viewHelper = MagnetViewHelper(magnetView)
    }
}

/**
 * 排队信息变化时刷新悬浮窗
 */
internal class QueueInfoObserver(
    val task: EnqueueTask,
    val context: Context,
    val info: LaunchInfo
) : Observer<DispatchQueueInfo> {

    /**
     * Redraws the floating view on each non-null queue update, and only while the helper's view is
     * showing.
     */
    override fun onChanged(queueInfo: DispatchQueueInfo?) {
        if (queueInfo == null) {
            return
        }
        // A fallback value that is not yet set skips the redraw here, while the dialog treats it
        // as false.
        val isInFallbackStrategy = EnqueueTaskHelper.fallbackLiveData.value ?: return
        if (SdkHolder.hasHelper) {
            val control = SdkHolder.cache
            if (control != null && control.isShowing()) {
                SdkHolder.cache?.updateView(QueueInfoViewUpdater(this, isInFallbackStrategy, queueInfo))
            }
        }
    }
}

/**
 * Deferred redraw handed to updateView. It draws with the values captured when the observer fired.
 */
internal class QueueInfoViewUpdater(
    val observer: QueueInfoObserver,
    val isInFallbackStrategy: Boolean,
    val observedInfo: DispatchQueueInfo
) : (MagnetViewHelper) -> Unit {

    override fun invoke(holder: MagnetViewHelper) {
        EnqueueTaskHelper.updateFloatingView(observer.context, holder, isInFallbackStrategy, observedInfo)
    }
}

/**
 * fallback 状态变化时刷新悬浮窗
 */
internal class FallbackStrategyObserver(
    val task: EnqueueTask,
    val context: Context,
    val info: LaunchInfo
) : Observer<Boolean> {

    /**
     * Works like QueueInfoObserver but for fallback changes, and it needs current queue info
     * before it can draw.
     */
    override fun onChanged(isInFallbackStrategy: Boolean?) {
        val queueInfo = EnqueueTaskHelper.queueInfoSubject.value ?: return
        if (SdkHolder.hasHelper) {
            val control = SdkHolder.cache
            if (control != null && control.isShowing()) {
                SdkHolder.cache?.updateView(FallbackViewUpdater(this, isInFallbackStrategy, queueInfo))
            }
        }
    }
}

internal class FallbackViewUpdater(
    val observer: FallbackStrategyObserver,
    val isInFallbackStrategy: Boolean?,
    val observedInfo: DispatchQueueInfo
) : (MagnetViewHelper) -> Unit {

    override fun invoke(holder: MagnetViewHelper) {
        val helper = EnqueueTaskHelper
        val context = observer.context
        // Expects a non-null flag: the !! throws if null was posted while the view was showing.
        helper.updateFloatingView(context, holder, isInFallbackStrategy!!, observedInfo)
    }
}

/**
 * 排队成功
 */
internal class EnqueueSuccessHandler(
    val task: EnqueueTask,
    val context: Context,
    val info: LaunchInfo
) : (DispatchResp) -> Unit {

    /**
     * Runs when polling reports success. It records the response, may vibrate, reports leaving the
     * line with op 1, and then either turns the floating view into its enter-game state or
     * succeeds at once.
     */
    override fun invoke(resp: DispatchResp) {
        // Kept so that the countdown's background-return path can launch with this response.
        task.dispatchResp = resp
        val session = WalletDataCenter
        // A missing region id is stored as "-", and a missing queue type as an empty string.
        session.separator = resp.finish_result?.region_id?.toString() ?: "-"
        session.lineType = resp.finish_result?.queue_type ?: ""
        val ringerMode = (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).ringerMode
        Logger.log("ringerMode = $ringerMode")
        // Vibrates for 400 ms only when vibration is enabled, the ringer is not silent and the app
        // is in front; vibrate-only mode still counts. Errors from the vibrator are printed and
        // ignored.
        if (task.isVibrateEnabled() && ringerMode != AudioManager.RINGER_MODE_SILENT && ForegroundTracker.getInstance().isInForeground()) {
            try {
                (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(400L)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The queue is over, so background trips stop sending progress.
        task.queueCallback?.let {
            ForegroundTracker.getInstance().removeListener(it)
        }
        // Whole seconds from enqueueStartTime until now. For example, 95,800 ms gives 95.
        val waitSeconds = (System.currentTimeMillis() - EnqueueTaskHelper.enqueueStartTime) / 1000
        val type = ActionType.PLAYER_LEFT_LINE
        val branchQueueLen = resp.finish_result?.branch_queue_len ?: 0L
        val nodeId = resp.finish_result?.node_id ?: ""
        val transNo = info.transNo
        val dispatchTime = WalletDataCenter.syncTime
        val dispatchCount = WalletDataCenter.updateCount
        val queueType = resp.finish_result?.queue_type ?: ""
        type.track(
            TrackLineQuit(1, waitSeconds, branchQueueLen, nodeId, transNo, dispatchTime, dispatchCount, queueType)
        )
        // In the background, the player gets a finish notification when notifications are enabled;
        // otherwise key_last_time_close is reset to 0.
        if (!ForegroundTracker.getInstance().isInForeground()) {
            if (isNotificationEnabled(context)) {
                EnqueueService.notifyFinish(context)
            } else {
                SPUtils.getSharedPreferences().putLong("key_last_time_close", 0L)
            }
        }
        val control = SdkHolder.cache
        // With the floating view showing, its click listener is replaced by a no-op and the view
        // switches to success with a countdown. The step then succeeds later, from the countdown
        // or the enter-game click.
        if (control != null && control.isShowing()) {
            SdkHolder.cache?.setClickListener(NoopViewClickListener)
            SdkHolder.cache?.updateView(EnqueueSuccessViewUpdater(this, resp))
        } else {
            // Without a floating view: close any helper, succeed with the polled response, and
            // close both dialogs.
            SdkHolder.cache?.cancel()
            task.succeed(
                LaunchInfo(
                    info.gameBiz,
                    info.autoRecommend,
                    info.transNo,
                    info.selectedNode,
                    info.walletInfo,
                    resp
                )
            )
            Logger.log("Enqueue success, enqueueDialog dismiss, enqueueDialog=" + task.enqueueDialog)
            task.enqueueDialog?.dismiss()
            task.waitDialog?.dismiss()
        }
    }
}

/**
 * 排队成功后把悬浮窗切换为进入游戏的样式
 */
internal class EnqueueSuccessViewUpdater(
    val handler: EnqueueSuccessHandler,
    val resp: DispatchResp
) : (MagnetViewHelper) -> Unit {

    /**
     * Switches the floating view to its success look and starts the enter-game countdown that
     * launches the game when it ends.
     */
    override fun invoke(holder: MagnetViewHelper) {
        findCachedView(holder, R.id.rootEnqueueFloating)?.background =
            ContextCompat.getDrawable(handler.context, R.drawable.bg_enqueue_floating_success)
        (findCachedView(holder, R.id.tvFloatingEnqueueTitle) as? TextView)?.text =
            LocaleManager.getText("queue_success")
        (findCachedView(holder, R.id.tvFloatingEnqueueContent) as? TextView)?.setGone()
        val configured = Box.getInt("credit_alert_display_duration", EnqueueTask.DEFAULT_WAIT_SECONDS)
        // Only 5 to 99 seconds are accepted. A configured 30 stays 30, while 3 or 120 become 15.
        val seconds = if (configured in 5..99) configured else EnqueueTask.DEFAULT_WAIT_SECONDS
        val duration = seconds.toLong()
        // countdownSeconds and remainingSeconds start equal; startCountdown then counts
        // countdownSeconds down.
        handler.task.countdownSeconds = duration
        handler.task.remainingSeconds = duration
        val task = handler.task
        // The disposable goes into EnqueueTaskHelper.eventDisposable, which the enter-game click
        // disposes.
        EnqueueTaskHelper.eventDisposable =
            task.startCountdown(task.countdownSeconds, holder, handler.info, resp)
        val enterGameView = findCachedView(holder, R.id.tvFloatingEnqueueEnterGame) as? TextView
        if (enterGameView != null) {
            enterGameView.show()
            // Clicking enters early: fallback is turned off, the countdown is stopped so
            // doOnComplete cannot launch a second time, the floating view closes, result 1 is
            // tracked, and succeed is called with fromFloating true.
            enterGameView.setOnClickListener {
                val helper = EnqueueTaskHelper
                helper.fallbackEnabled = false
                handler.task.counting = false
                helper.eventDisposable?.takeIf { !it.isDisposed }?.dispose()
                SdkHolder.cache?.cancel()
                ActionType.PLAYER_IN_LINE_FLOAT_VIEW_PAGE_END.track(
                    TrackPlayerInLineFloatViewPageEnd(handler.info.transNo, "hk4e_cn", result = 1)
                )
                handler.task.succeed(
                    LaunchInfo(
                        handler.info.gameBiz,
                        handler.info.autoRecommend,
                        handler.info.transNo,
                        handler.info.selectedNode,
                        handler.info.walletInfo,
                        resp,
                        fromFloating = true
                    )
                )
            }
        }
    }

    // 先查悬浮窗的 view 缓存，找不到再 findViewById 并放入缓存
    private fun findCachedView(holder: MagnetViewHelper, id: Int): View? {
        // Cached views are reused, and a lookup miss stores the view it finds so later calls skip
        // findViewById. A null result is not cached.
        val cached = holder.getViewCache().get(id) as View?
        if (cached != null) {
            return cached
        }
        val view = holder.getMagnetView().findViewById<View>(id)
        if (view != null) {
            holder.getViewCache().put(id, view)
        }
        return view
    }
}

/**
 * 页面回到前台时交给 EnqueueTaskHelper 处理
 */
internal class EnqueueActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    /**
     * The resumed event is forwarded, and a destroyed activity leaves the helper's set; the other
     * callbacks do nothing.
     */
    override fun onActivityResumed(activity: Activity) {
        EnqueueTaskHelper.onActivityResumed(activity)
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        EnqueueTaskHelper.resumedActivities.remove(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }
}
