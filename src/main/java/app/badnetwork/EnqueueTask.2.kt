/*
 * Runs the queue step of a launch chain. When the dispatch response says the player is queued, it
 * shows a floating queue dialog and polls the ticket through EnqueueManager. It then calls succeed
 * with the new dispatch, or fail with a mapped launcher error. Queue updates reach the dialog
 * through two LiveData streams on EnqueueManager, queue info and the fallback flag, which both the
 * task and the dialog observe; updates that arrive while the dialog has no attached window are
 * stashed and replayed on attach. A second phase, startCountdown, counts down on a floating view
 * and survives backgrounding by storing the time it left and resuming with the remaining seconds.
 * Every observer, listener and activity callback that run2 registers is removed again in both
 * succeed and fail.
 */
package app.badnetwork

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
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
import app.util4.appendMultiSpan
import app.util4.dp2px
import app.util4.getDrawableSafe
import app.util4.gone
import app.util4.isTextEmpty
import app.util4.parseLongOrZero
import app.util4.show
import app.language.LocaleManager
import app.h5log.WalletDataCenter
import app.holder.SdkHolder
import app.dialog2.MessageRemarkDialog
import app.track2.TrackUtils
import app.buildconfig.BuildConfig
import app.report.OverseaEventReporter
import enqueue.dialog.BaseEnqueueDialog
import ui.magnet.MagnetViewHelper
import launch.chain.LaunchTask
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * A LaunchTask whose run2 passes the LaunchInfo straight on, fails at once, or holds the chain in
 * a queue until polling or the user ends it.
 */
class EnqueueTask : LaunchTask() {

    /**
     * Holds the last confirmation dialog built from the queue dialog's buttons. It is null when
     * the speed-up path left the queue without asking. Both end paths of the ticket poll dismiss
     * it. Volatile makes a write on one thread visible to readers on another.
     */
    @Volatile
    var waitDialog: MessageRemarkDialog? = null

    /**
     * Registered on the Application in run2, so it sees pauses and resumes of every activity in
     * the app, not only the one that owns the dialog.
     */
    private val activityCallbacks = EnqueueActivityCallbacks()

    /**
     * Set at the start of run2. The countdown and the foreground handler read it to build the
     * final LaunchInfo, using empty strings, null or true wherever it is null.
     */
    var launchInfo: LaunchInfo? = null
    /**
     * Passed as dispatch in the LaunchInfo that the foreground handler builds when the countdown
     * has already run out.
     */
    var dispatchResp: DispatchResp? = null
    /**
     * Wall-clock millis when the app last went to the background during a countdown. A value of 0
     * means no such moment, and onForeground then does nothing.
     */
    var lastTickTime: Long = 0L
    /**
     * Seconds left on the countdown. startCountdown sets it to the start value and each tick
     * subtracts one, so it holds the remaining count when the app leaves the foreground.
     */
    var countdownSeconds: Long = DEFAULT_WAIT_SECONDS.toLong()
    /**
     * Read only by onForeground, which fails the task once the remaining time has fallen more than
     * 60 seconds below this value. With the default of 15 that means below -45.
     */
    var timeoutSeconds: Long = DEFAULT_WAIT_SECONDS.toLong()
    /**
     * True from startCountdown until the countdown completes. The foreground and background
     * handlers act only while it is true.
     */
    var counting: Boolean = false

    // 回到前台后恢复倒计时
    private val lifecycleListener = object : ForegroundTracker.Listener {
        // Remaining seconds are countdownSeconds minus the whole seconds spent in the background.
        // Example with the defaults: 10 left and away 4 s gives 6, so the countdown restarts at 6.
        // Away 20 s gives -10, so the countdown counts as finished and the task succeeds. Away 60
        // s gives -50, below 15 - 60 = -45, so the task fails as timed out. The timeout test must
        // come first, because every value below -45 is also at most 0.
        override fun onForeground() {
            // There is nothing to resume unless a countdown was running and the floating helper
            // still reports running.
            if (!counting || SdkHolder.getCache()?.isRunning() != true) return

            // Zero means the app never went to the background during this countdown, so there is
            // no elapsed time to subtract.
            if (lastTickTime == 0L) {
                return
            }
            val dd = countdownSeconds - (System.currentTimeMillis() - lastTickTime) / 1000
            if (dd < timeoutSeconds - 60) {
                SdkHolder.getCache()?.cancel()

                // end_type 3 marks the timeout ending. The normal completion below and the one in
                // startCountdown both report 2.
                TrackUtils.trackWithBody(
                    ActionType.PLAYER_IN_LINE_FLOAT_VIEW_PAGE_END,
                    TrackPlayerInLineFloatViewPageEnd(trans_no = launchInfo?.transNo ?: "", game_biz = "hk4e_cn", end_type = 3)
                )
                // fail also removes this listener and every other registration, so no later
                // foreground event reaches this handler.
                fail(
                    Launcher.LauncherError.COST_NOTICE_CANCEL.ordinal,
                    LocaleManager.getText("launcher_enqueue_operation_timeout")
                )
                return
            } else if (dd <= 0){
                SdkHolder.getCache()?.cancel()

                TrackUtils.trackWithBody(
                    ActionType.PLAYER_IN_LINE_FLOAT_VIEW_PAGE_END,
                    TrackPlayerInLineFloatViewPageEnd(trans_no = launchInfo?.transNo ?: "", game_biz = "hk4e_cn", end_type = 2)
                )

                // Builds the same LaunchInfo as a completed countdown, with isCreateClaimOrder
                // set. Returning after the countdown would have ended therefore acts as if it had
                // run out in the foreground.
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
                SdkHolder.getCache()
                // Restarts the one-second ticker from the remaining seconds. The Disposable is
                // kept on EnqueueManager so that cancelCountdown can stop it on the next move to
                // the background.
                EnqueueManager.eventDisposable =
                    startCountdown(dd, SdkHolder.getCache()?.viewHelper, launchInfo, dispatchResp)

            }
        }

        // Pauses the countdown: it stores when the app left and disposes the ticker.
        // countdownSeconds keeps the value from the last tick, and onForeground subtracts the time
        // away from it.
        override fun onBackground() {
            // 触发后台
            if (counting && SdkHolder.getCache()?.isRunning() == true) {
                // 记录切到后台的时间
                lastTickTime = System.currentTimeMillis()
                cancelCountdown()
            }

        }
    }

    /**
     * Pushes queue progress to EnqueueService each time the app goes to the background. It is
     * removed early when the ticket poll fails, and again in succeed or fail.
     */
    private var queueCallback: QueueProgressCallback? = null

    /**
     * Kept so succeed and fail can remove the exact instance given to observeForever. An observer
     * registered that way is never removed automatically.
     */
    private var progressObserver: Observer<DispatchQueueInfo?>? = null

    /**
     * Same role for the fallback flag: it redraws the current queue info whenever the flag
     * changes.
     */
    private var fallbackObserver: Observer<Boolean?>? = null

    /**
     * The floating queue dialog. The activity callbacks read it to hide and show it, and both end
     * paths of the ticket poll dismiss it. Volatile for the same visibility reason as waitDialog.
     */
    @Volatile
    var enqueueDialog: EnqueueDialog? = null

    /**
     * Branches on the dispatch result code. No dispatch fails with DISPATCH_FAIL. UNAVAILABLE
     * fails with the queue tip. QUEUED without queue_info fails with ENQUEUE_QUIT. QUEUED with
     * queue_info starts the queue flow. Any other code passes info on unchanged through succeed.
     */
    override fun run2(context: Context, info: LaunchInfo) {
        launchInfo = info
        // Clears fallback state left by an earlier run before anything below reads it.
        EnqueueManager.resetFallbackState()
        val resp = info.dispatch
        if (resp == null) {
            fail(Launcher.LauncherError.DISPATCH_FAIL.ordinal) // 通用的错误
            return
        }

        val isQueue = (resp.result_code == DispatchResultCode.QUEUED.name)
        if (resp.result_code == DispatchResultCode.UNAVAILABLE.name) {
            fail(
                Launcher.LauncherError.SERVER_NOT_AVAILABLE.ordinal,
                LocaleManager.getText("zennorio_queue_tip")
            )

        } else if (isQueue) {
            if (resp.queue_info == null) {
                fail(Launcher.LauncherError.ENQUEUE_QUIT.ordinal)
            } else {
                // Turned on here, and off again when the poll fails or the user leaves the queue.
                EnqueueManager.fallbackEnabled = true

                MHYCombo.attributionModule()?.reportAttribution("cloud_event_2", emptyMap())
                if (BuildConfig.isOversea) {
                    OverseaEventReporter.logEvent("cloud_event_2", null)
                }

                // 记录时间和次数
                WalletDataCenter.instance.setMaxRetries(1)
                // Start time for every duration reported later. The speed-up and cancel dialogs
                // and the failure track all compute (now - this) / 1000 seconds from it.
                EnqueueManager.enqueueStartTime = System.currentTimeMillis()

                EnqueueManager.maybeStartFallback(context, resp.queue_info, info)

                // Both settings are read once here, only to fill the tracking body.
                val isNoVibrate =
                    !isVibrateEnabled()
                val screenLight = isKeepScreenOn()
                // Counts as smart selection when node selection is shielded, or when the
                // auto-recommend preference is on; that preference defaults to true.
                val isSmartConfig = CloudConfig.isFunctionShielded(
                    context, "cg.key_function_select_node"
                ) || SPUtils.getSharedPreferences().getBoolean("key_auto_select_recommend_checked", true)

                // The display type is reported as a number: 3 for position/length/time, 1 for
                // position/length, 2 for position/time, 4 for length/time, 5 for time only, and -1
                // for anything else, including null.
                TrackUtils.trackWithBody(
                    ActionType.PLAYER_IN_LINE, TrackPlayerInLine(
                    resp.queue_info.branch_queue_len,
                    resp.queue_info.node_id,
                    info.transNo,
                    WalletDataCenter.instance.getSyncTime(),
                    WalletDataCenter.instance.getUpdateCount(),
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

                // Built once and shared by both dialog buttons and the ticket poll, so leaving and
                // polling use the same biz key and ticket.
                val queueBody = QueueRequestBody(info.gameBiz, resp.queue_info.ticket)
                // Requires context to be an Activity; any other Context throws ClassCastException
                // here. The confirm button opens the speed-up dialog and the cancel button opens
                // the exit dialog. Each computes its elapsed seconds when the button is tapped,
                // not when leaving is later confirmed.
                enqueueDialog = createEnqueueDialog(
                    context as Activity,
                    info,
                    resp.queue_info,
                    { dialog ->
                        waitDialog = buildSpeedUpDialog(
                            context,
                            queueBody,
                            resp.queue_info,
                            (System.currentTimeMillis() - EnqueueManager.enqueueStartTime)/1000,
                            dialog,
                            info.transNo
                        )
                    },
                    { dialog ->
                        waitDialog = buildCancelDialog(
                            context,
                            queueBody,
                            resp.queue_info,
                            (System.currentTimeMillis() - EnqueueManager.enqueueStartTime)/1000,
                            dialog,
                            info.transNo
                        )
                    }
                )

                //显示悬浮窗
                SdkHolder.configureHelper { enqueueDialog?.show() }
                // 监听状态
                progressObserver = object : Observer<DispatchQueueInfo?> {
                    override fun onChanged(t: DispatchQueueInfo?) {
                        if (t != null) {
                            enqueueDialog?.showQueueProgress(t, EnqueueManager.fallbackLiveData.value ?: false)
                        }
                    }
                }
                // observeForever has no lifecycle owner, so this stays registered until succeed or
                // fail removes it.
                EnqueueManager.queueInfoSubject.observeForever(progressObserver!!)
                fallbackObserver = object : Observer<Boolean?> {
                    override fun onChanged(t: Boolean?) {
                        // A flag change that arrives before any queue info exists has nothing to
                        // draw.
                        val queue = EnqueueManager.queueInfoSubject.value ?: return
                        enqueueDialog?.showQueueProgress(queue, t == true)
                    }
                }
                EnqueueManager.fallbackLiveData.observeForever(fallbackObserver!!)
                // The initial queue info is kept as a fallback for background updates sent before
                // the stream has any value.
                queueCallback = QueueProgressCallback(resp.queue_info)
                ForegroundTracker.getInstance().addListener(queueCallback!!)

                // 监听app前后台变化
                ForegroundTracker.getInstance().addListener(lifecycleListener)

                // 注册Activity生命周期回调
                CloudApplication.getApp().registerActivityLifecycleCallbacks(activityCallbacks)

                // Polling waits query_interval before querying; the interval is a string, and it
                // becomes 0 when it cannot be parsed. The first lambda receives the new dispatch
                // response on success. The trailing lambda receives an error code and message on
                // failure.
                EnqueueManager.queryTicketAfterDelay(
                    context,
                    resp.queue_info.query_interval.parseLongOrZero(),
                    queueBody,
                    info,
                    { dispatchResp ->
                        enqueueDialog?.dismiss()
                        // Both dialogs are dismissed before the chain moves on with the new
                        // dispatch.
                        waitDialog?.dismiss()

                        // Copies the original launch fields and swaps in the dispatch that the
                        // poll returned.
                        succeed(LaunchInfo(
                            gameBiz = info.gameBiz,
                            autoRecommend = info.autoRecommend,
                            transNo = info.transNo,
                            selectedNode = info.selectedNode,
                            walletInfo = info.walletInfo,
                            dispatch = dispatchResp
                        ))
                    },
                ) { code, msg ->
                    EnqueueManager.fallbackEnabled = false
                    // Removed at once, so a move to the background after the failure no longer
                    // pushes queue updates.
                    val c = queueCallback
                    if (c != null) {
                        ForegroundTracker.getInstance().removeListener(c)
                    }

                    // Duration and the last known queue info are read before fail posts null to
                    // the queue stream.
                    val duration = (System.currentTimeMillis() - EnqueueManager.enqueueStartTime)/1000
                    val value = EnqueueManager.queueInfoSubject.value

                    // Leaving reasons are reported as numbers: -999, a timeout, reports 3;
                    // ERROR_CODE_QUEUE_FULL reports 6; every other code reports 4. A leave the
                    // user starts in sendLeaveRequest reports 2 or 5 instead.
                    TrackUtils.trackWithBody(
                        ActionType.PLAYER_LEFT_LINE, TrackLineQuit(
                        prize_pool = when(code) {
                            -999 -> 3 // 超时
                            ERROR_CODE_QUEUE_FULL -> 6 // 队列已满
                            else -> 4
                        },
                        duration_second = duration,
                        rank = value?.branch_queue_len ?: 0L,
                        user_server_id = value?.node_id ?: "",
                        trans_no = info.transNo,
                        last_sync_time = WalletDataCenter.instance.getSyncTime(),
                        sync_version = WalletDataCenter.instance.getUpdateCount(),
                        queue_name = value?.queue_type ?:"",
                    )
                    )

                    // Maps the poll's error code to a launcher error. Only
                    // ERROR_CODE_ENQUEUE_FAILED and the catch-all pass the server message through,
                    // and ERROR_CODE_QUEUE_FULL falls into the catch-all as ENQUEUE_QUIT. The
                    // codes -100, -1000 and -999 use an empty message.
                    when (code) {
                        ERROR_CODE_ENQUEUE_FAILED -> fail(Launcher.LauncherError.ERROR_ENQUEUE_FAILED.ordinal, msg)
                        -100 -> fail(Launcher.LauncherError.ERROR_ACCOUNT_INVALID.ordinal, "") // 未登录
                        -1000 -> fail(Launcher.LauncherError.ERROR_QUERY_LIMITED.ordinal, "") // 轮询次数超限
                        -999 -> fail(Launcher.LauncherError.ERROR_REQUEST_TIME_OUT.ordinal, "") // 请求超时
                        else -> fail(Launcher.LauncherError.ENQUEUE_QUIT.ordinal, msg)
                    }
                    // On this path the dialogs are dismissed after fail, while the success path
                    // dismisses them first.
                    enqueueDialog?.dismiss()
                    waitDialog?.dismiss()
                }

                enqueueDialog?.show()
            }
        } else {
            // Not queued, so the dispatch is passed on as it is.
            succeed(info)
        }
    }

    /**
     * Floating queue dialog that draws the queue info and fallback flag it observes. Updates that
     * arrive while it has no attached window are kept in lastQueueInfo and drawn in
     * onAttachedToWindow. Its observers are added in init and in onAttachedToWindow, and removed
     * in onDetachedFromWindow.
     */
    inner class EnqueueDialog(
        activity: Activity,
        val nodeInfo: NodeInfo,
        val queueInfo: DispatchQueueInfo?,
        val transNo: String,
    ) : BaseEnqueueDialog(activity, queueInfo, transNo) {

        /**
         * Newest info that arrived while the window was not attached. It is never cleared here, so
         * on every attach it is preferred over the constructor's queueInfo.
         */
        private var lastQueueInfo: DispatchQueueInfo? = null

        /**
         * Redraws with the current fallback flag, which counts as false when it has no value yet.
         * Null queue info, posted by succeed and fail, is ignored.
         */
        private val queueInfoObserver = Observer<DispatchQueueInfo?> {
            if (it != null) {
                updateQueueInfo(it, EnqueueManager.fallbackLiveData.value ?: false)
            }
        }

        /**
         * Redraws the current queue info with the new flag. Nothing happens until some queue info
         * exists.
         */
        private val fallbackStateObserver = Observer<Boolean?> { inFallback ->
            val queue = EnqueueManager.queueInfoSubject.value
            if (queue != null) {
                updateQueueInfo(queue, inFallback == true)
            }
        }

        /**
         * Registers as soon as the dialog is built, before it is shown, so early updates are
         * stashed by updateQueueInfo rather than lost.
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
            // Re-adds the observers that onDetachedFromWindow removed. When they are still
            // registered from init, LiveData ignores a second observeForever with the same
            // observer instance.
            EnqueueManager.queueInfoSubject.observeForever(queueInfoObserver)
            EnqueueManager.fallbackLiveData.observeForever(fallbackStateObserver)

            // The window flag follows isKeepScreenOn on each attach and is cleared on detach, so
            // the screen is held on only while the dialog is attached.
            if (isKeepScreenOn()) {
                // Any exception from the activity window is printed and ignored, and the flag
                // stays as it was.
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


        /**
         * Installs the layout before super.onCreate, so any view lookups in the base onCreate find
         * this layout's views. A non-empty nodeAliasI18n is then looked up as a text key for the
         * node label, with nodeName used when the lookup returns null. A null or empty alias uses
         * nodeName directly.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            setContentView(R.layout.dialog_enqueue)
            super.onCreate(savedInstanceState)
            findViewById<TextView>(R.id.tvNodeName).text =
                nodeInfo.nodeAliasI18n?.takeIf { text -> text.isNotEmpty() }
                    ?.let { LocaleManager.getText(it) ?: nodeInfo.nodeName }
                    ?: nodeInfo.nodeName

            // queueState values 1 to 4 pick the badge background and text, from empty to full. Any
            // other value leaves the badge as the layout defines it.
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
         * A null guide changes nothing. An open guide, with charging not shielded, shows the
         * confirm button with the guide's text and strips the cancel button's background and
         * foreground. Otherwise the confirm button is hidden and the cancel button gets the
         * primary button background and its mask. refreshButtonLayout runs last so the buttons are
         * laid out for the new visibility.
         */
        fun updatePayGuide(guide: QueuePayGuide?) {
            if (guide != null) {
                if (guide.open && !CloudConfig.isFunctionShielded(context, "cg.key_function_charge")) {
                    findViewById<ConstraintLayout>(R.id.clConfirmTv).show()
                    confirmText = LocaleManager.getText(guide.button_i18n_key)
                    this.payGuideVisible = true

                    findViewById<TextView>(R.id.cancelTv).background = null
                    // View.setForeground exists only from API 23, so older devices keep the
                    // layout's foreground.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        findViewById<TextView>(R.id.cancelTv).foreground = null
                    }

                } else {
                    findViewById<ConstraintLayout>(R.id.clConfirmTv).gone()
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
                this.refreshButtonLayout()
            }
        }

        /**
         * With a pop-up, its title key sets the title and its badge flag shows or hides the label.
         * A shown label moves the root 4 dp in and sets the title's top margin to 24 dp; a hidden
         * label sets 0 and 20 dp. Without a pop-up, only the queue kind picks the title.
         */
        fun updatePopUp(up: QueuePopUp?, info: DispatchQueueInfo) {
            if (up != null) {
                setQueueTitle(LocaleManager.getText(up.title_i18n_key))
                if (up.badge) {
                    findViewById<TextView>(R.id.mEnqueueLabel).show()
                    findViewById<TextView>(R.id.mEnqueueLabel).text = LocaleManager.getText(
                        up.badge_i18n_key)
                    findViewById<ConstraintLayout>(R.id.rootLayout).layoutParams = (findViewById<ConstraintLayout>(R.id.rootLayout).layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                        marginStart = dp2px(4)
                    }
                    findViewById<TextView>(R.id.titleTv).layoutParams = (findViewById<TextView>(R.id.titleTv).layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                        topMargin = dp2px(24)
                    }
                } else {
                    findViewById<TextView>(R.id.mEnqueueLabel).gone()
                    findViewById<ConstraintLayout>(R.id.rootLayout).layoutParams = (findViewById<ConstraintLayout>(R.id.rootLayout).layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                        marginStart = 0
                    }
                    findViewById<TextView>(R.id.titleTv).layoutParams = (findViewById<TextView>(R.id.titleTv).layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                        topMargin = dp2px(20)
                    }
                }
            } else {
                // Both conditions must hold. A VIP queue of any type other than "pay" shows the
                // normal title.
                updateQueueTitle(info.getVipQueue(context) && info.queue_type == "pay")
            }
        }

        /**
         * Chooses between the pay-queue and normal-queue title keys. Each lookup is also given a
         * second looked-up text as its second argument.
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
         * Undoes onAttachedToWindow. It removes both observers so a detached dialog stops drawing,
         * and clears the keep-screen-on flag whatever the setting, all before the base detach
         * runs.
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
         * A null handler on the decor view means the window is not attached, so drawing is
         * deferred. In that case only payGuideVisible is updated, by the same rule
         * createEnqueueDialog uses, and the info is stashed for onAttachedToWindow.
         */
        private fun updateQueueInfo(info: DispatchQueueInfo, inFallback: Boolean) {
            val window = window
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
         * Takes the decor out of view through the window manager. Without a window token it is
         * only shrunk to 0 × 0 through updateViewLayout; with a token it is removed. A null decor
         * does nothing.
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
         * Draws the queue panel according to queued_progress_display when attached, and otherwise
         * stashes the info. Position/length shows rank and length as, for example, "12 / 340" with
         * a grey separator. The other types add or drop the wait time, and the divider shows only
         * beside a non-empty wait time. A null or unknown type uses the position/length layout.
         */
        fun showQueueProgress(info: DispatchQueueInfo, inFallback: Boolean) {
            // ===== 帮助函数：统一管理队列等待时间显示逻辑 =====
            val showWaitTime: (Boolean) -> Unit = { _ ->
                findViewById<TextView>(R.id.tvQueueInfoTimeContent).show()
                findViewById<TextView>(R.id.tvQueueInfoTimeContent).text = info.waitingTimeStr
            }
            // Hides only the wait-time text; each branch sets the divider itself.
            val hideWaitTime: () -> Unit = {
                findViewById<TextView>(R.id.tvQueueInfoTimeContent).gone()
            }
            val window = window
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
                        val sb = SpannableStringBuilder(info.queue_rank.toString())
                        sb.appendMultiSpan(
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

                        findViewById<View>(R.id.vQueueInfoDivideLine).gone()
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

                        if (isTextEmpty(info.waitingTimeStr)) {
                            findViewById<View>(R.id.vQueueInfoDivideLine).gone()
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

                        if (isTextEmpty(info.waitingTimeStr)) {
                            findViewById<View>(R.id.vQueueInfoDivideLine).gone()
                            hideWaitTime.invoke()
                        } else {
                            findViewById<View>(R.id.vQueueInfoDivideLine).show()
                            showWaitTime.invoke(inFallback)
                        }
                    }
                    // 队列信息显示： 等待XXX秒
                    QueuedProgressDisplayType.TIME.value -> {
                        // Time only: with no wait time the whole panel hides. Otherwise the
                        // position title, content and divider hide, and only the wait time shows.
                        if (isTextEmpty(info.waitingTimeStr)) {
                            findViewById<ConstraintLayout>(R.id.clQueueInfo).gone()
                        } else {
                            findViewById<ConstraintLayout>(R.id.clQueueInfo).show()

                            findViewById<TextView>(R.id.tvQueueInfoPositionTitle).gone()
                            findViewById<TextView>(R.id.tvQueueInfoPositionContent).gone()
                            findViewById<View>(R.id.vQueueInfoDivideLine).gone()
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
                        sb.appendMultiSpan(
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

                        if (isTextEmpty(info.waitingTimeStr)) {
                            findViewById<View>(R.id.vQueueInfoDivideLine).gone()
                            hideWaitTime.invoke()
                        } else {
                            findViewById<View>(R.id.vQueueInfoDivideLine).show()
                            showWaitTime.invoke(inFallback)
                        }
                    }
                    else -> {
                        findViewById<ConstraintLayout>(R.id.clQueueInfo).show()
                        findViewById<TextView>(R.id.tvQueueInfoPositionTitle).show()
                        findViewById<TextView>(R.id.tvQueueInfoPositionTitle).text =
                            LocaleManager.getText("enqueue_current_position")

                        findViewById<TextView>(R.id.tvQueueInfoPositionContent).show()
                        val sb = SpannableStringBuilder(info.queue_rank.toString())
                        sb.appendMultiSpan(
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

                        findViewById<View>(R.id.vQueueInfoDivideLine).gone()
                        hideWaitTime.invoke()
                    }
                }
            } else {
                // Not attached, so the info is stashed; onAttachedToWindow replays it.
                lastQueueInfo = info
            }
        }

    }

    /**
     * 发送 Leave 请求
     */
    private fun sendLeaveRequest(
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
            prize_pool = when(isGoGame) {
                // isGoGame true reports 2 and false reports 5. The exit dialog passes true and the
                // speed-up path passes false.
                true -> 2
                else -> 5
            },
            duration_second  = t,
            rank = head?.branch_queue_len ?: 0L,
            user_server_id = head?.node_id ?: "",
            trans_no = transNo,
            last_sync_time = WalletDataCenter.instance.getSyncTime(),
            sync_version = WalletDataCenter.instance.getUpdateCount(),
            queue_name = head?.queue_type ?: "",
        )
        )

        // The leave body reuses the biz key and ticket from the queue request. Its reason follows
        // the same flag: LeaveNormal from the exit dialog, LeaveGoRecharge from speed-up. The
        // confirmation dialog is handed on, and it is null when the speed-up dialog was skipped.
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

        if (SdkHolder.hasHelper()) {
            SdkHolder.getCache()?.cancel()
        }

        // Fallback is reset and disabled before fail, which then removes the remaining observers,
        // listeners and callbacks.
        EnqueueManager.resetFallbackState()
        EnqueueManager.fallbackEnabled = false
        // Ends the task with ENQUEUE_QUIT whichever dialog led here.
        fail(Launcher.LauncherError.ENQUEUE_QUIT.ordinal)
    }

    /**
     * 构建退出排队确认弹窗
     */
    private fun buildCancelDialog(
        context: Activity,
        queueResp: QueueRequestBody,
        queueInfo: DispatchQueueInfo?,
        useTime: Long,
        parentDialog: EnqueueDialog?,
        transNo: String,
    ): MessageRemarkDialog {
        // Shown at once and returned so run2 can keep it in waitDialog. Actions do not dismiss
        // automatically, so each action closes the dialog itself.
        return MessageRemarkDialog(context).apply {
            titleText = LocaleManager.getText("comm_dialog_title_tip")
            setMessage(LocaleManager.getText("zennorio_queue_exit_tip"))
            setCancelText(LocaleManager.getText("action_speed_up_cancel"))
            setConfirmText(LocaleManager.getText("action_confirm_exit"))
            setDismissOnAction(false)
            cancelAction = { dismiss() }
            // Confirm closes this dialog, leaves the queue as a normal exit, then closes the queue
            // dialog. Cancel only closes this one, and the player stays queued.
            confirmAction = {
                dismiss()
                sendLeaveRequest(queueResp, queueInfo, useTime, this, true, transNo)
                parentDialog?.dismiss()
            }
        }.apply { show() }
    }


    /**
     * 构建加速提示弹窗
     */
    private fun buildSpeedUpDialog(
        context: Activity,
        queueResp: QueueRequestBody,
        queueInfo: DispatchQueueInfo?,
        useTime: Long,
        parentDialog: EnqueueDialog?,
        transNo: String,
    ): MessageRemarkDialog? {
        // When isFunctionShielded returns true, a confirmation dialog is shown. When it returns
        // false, the queue is left at once without asking and null is returned.
        val isConfigOn = CloudConfig.isFunctionShielded(context, "cg.key_function_queue_news")
        // Shared leave step: it closes the queue dialog first, then leaves with the recharge
        // reason.
        val loop: (MessageRemarkDialog?) -> Unit = { dialog ->
            parentDialog?.dismiss()
            sendLeaveRequest(queueResp, queueInfo, useTime, dialog, false, transNo)
        }
        return if (isConfigOn) {
            MessageRemarkDialog(context).apply {
                titleText = LocaleManager.getText(
                    "title_speed_up_dialog",
                    LocaleManager.getText("default_speed_up_dialog_title")
                )
                setMessage(
                    LocaleManager.getText(
                        "content_speed_up_dialog",
                        LocaleManager.getText("default_speed_up_dialog_content")
                    )
                )
                messageGravity = Gravity.CENTER
                setCancelText(
                    LocaleManager.getText(
                        "action_speed_up_cancel",
                        LocaleManager.getText("default_speed_up_cancel_action")
                    )
                )
                setConfirmText(
                    LocaleManager.getText(
                        "action_speed_up_confirm",
                        LocaleManager.getText("default_speed_up_confirm_action")
                    )
                )
                // Confirm dismisses this dialog, then leaves, handing this dialog on to
                // leaveQueue.
                confirmAction = {
                    dismiss()
                    loop(this)
                }
                // Cancel only closes this dialog and stays in the queue.
                cancelAction = { dismiss() }
            }.apply { show() }
        } else {
            loop.invoke(null)
            null
        }
    }

    /**
     * Disposing stops the ticker without running doOnComplete, so the task neither succeeds nor
     * fails here. countdownSeconds keeps the last tick's value.
     */
    private fun cancelCountdown() {
        EnqueueManager.eventDisposable?.dispose()
        EnqueueManager.eventDisposable = null
    }

    /**
     * Ticks once a second on the main thread, emitting 0 to times - 1, and completes after the
     * last tick. With times = 15 the label reads 15s on subscribe, 14s after tick 0 and 0s after
     * tick 14. Completion then cancels the floating view and succeeds with isCreateClaimOrder set.
     * A times of 0 completes at once, take rejects negative values, and onForeground passes only
     * positive ones.
     */
    fun startCountdown(times: Long, viewHolder: MagnetViewHelper?, launchInfo: LaunchInfo?, dispatchResp: DispatchResp?): Disposable {
        this.counting = true
        this.countdownSeconds = times
        return Observable.interval(1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .take(times)
            .doOnSubscribe {
                (viewHolder?.viewCache?.get(R.id.tvFloatingEnqueueEnterGame) as? TextView)?.text =
                    LocaleManager.getText("zennorio_enter_game") + "(${times}s)"
            }
            .doOnError { it.printStackTrace() }
            .doOnComplete {
                // Cleared before succeed, so the foreground handler no longer tries to resume a
                // finished countdown.
                this.counting = false
                SdkHolder.getCache()?.cancel()

                TrackUtils.trackWithBody(
                    ActionType.PLAYER_IN_LINE_FLOAT_VIEW_PAGE_END, TrackPlayerInLineFloatViewPageEnd(trans_no = launchInfo?.transNo ?: "", game_biz = "hk4e_cn", end_type = 2)
                )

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
                // Counts down in step with the label, so onBackground leaves the true remaining
                // seconds.
                countdownSeconds--

                viewHolder?.let { holder ->
                    val view = holder.viewCache[R.id.tvFloatingEnqueueEnterGame]
                        ?: holder.containerView.findViewById<View>(R.id.tvFloatingEnqueueEnterGame)?.also { found ->
                            holder.viewCache[R.id.tvFloatingEnqueueEnterGame] = found
                        }
                    (view as? TextView)?.let { textView ->
                        textView.text = LocaleManager.getText("zennorio_enter_game") + "(${times - it - 1}s)"
                    }
                }

                // The tag holds the same remaining count as the label, as a Long. The per-tick
                // lookups also search containerView and cache the view, while the subscribe label
                // reads only the cache.
                viewHolder?.let { holder ->
                    val view = holder.viewCache[R.id.tvFloatingEnqueueEnterGame]
                        ?: holder.containerView.findViewById<View>(R.id.tvFloatingEnqueueEnterGame)?.also { found ->
                            holder.viewCache[R.id.tvFloatingEnqueueEnterGame] = found
                        }
                    (view as? TextView)?.let { textView ->
                        textView.tag = times - it - 1  // tag 标记次数，方便其他控制其他操作
                    }
                }

            }
            .subscribe() // 启动倒计时
    }


    /**
     * Runs the base success first, then tears down everything run2 registered. postValue delivers
     * later on the main thread, so this task's observers are already gone by then, and the
     * dialog's own observers ignore null.
     */
    override fun succeed(info: LaunchInfo) {
        super.succeed(info)


        EnqueueManager.queueInfoSubject.postValue(null)
        progressObserver?.let { EnqueueManager.queueInfoSubject.removeObserver(it) }
        fallbackObserver?.let { EnqueueManager.fallbackLiveData.removeObserver(it) }
        queueCallback?.let { ForegroundTracker.getInstance().removeListener(it) }

        // 取消监听app前后台变化
        ForegroundTracker.getInstance().removeListener(lifecycleListener)

        // 注销Activity生命周期回调
        CloudApplication.getApp().unregisterActivityLifecycleCallbacks(activityCallbacks)
        if (SdkHolder.hasHelper()) {
            SdkHolder.getCache()?.cancel()
        }
    }

    /**
     * Same teardown as succeed, in a different order. It also covers failures before queueing
     * started, when the observer and callback fields are still null and the lets skip them.
     */
    override fun fail(i: Int, message: String, canRetry: Boolean) {
        super.fail(i, message, canRetry)

        if (SdkHolder.hasHelper()) {
            SdkHolder.getCache()?.cancel()
        }

        // 取消监听app前后台变化
        ForegroundTracker.getInstance().removeListener(lifecycleListener)
        progressObserver?.let { EnqueueManager.queueInfoSubject.removeObserver(it) }
        fallbackObserver?.let { EnqueueManager.fallbackLiveData.removeObserver(it) }
        queueCallback?.let { ForegroundTracker.getInstance().removeListener(it) }

        // 注销Activity生命周期回调
        CloudApplication.getApp().unregisterActivityLifecycleCallbacks(activityCallbacks)

        EnqueueManager.queueInfoSubject.postValue(null)
    }

    /**
     * The remote switch and the local preference must both be true, and each defaults to true when
     * unset.
     */
    private fun isVibrateEnabled(): Boolean {
        return Box.getBoolean("enable_queue_success_shock_tip", true) && SPUtils.getSharedPreferences()
            .getBoolean("key_enqueue_vibrate_settings", true)
    }

    /**
     * Same two-flag rule. The dialog calls it again on every attach to decide the keep-screen-on
     * flag.
     */
    fun isKeepScreenOn(): Boolean {
        return Box.getBoolean("enable_long_time_light", true) && SPUtils.getSharedPreferences()
            .getBoolean("KEY_KEEP_SCREEN_ON_WHEN_ENQUEUE", true)
    }

    /**
     * Requires info.selectedNode to be set; the !! throws otherwise. payGuideVisible is set before
     * showing, by the same rule updatePayGuide uses. Back and outside touches cannot close the
     * dialog. The buttons pass the dialog to the given lambdas and leave dismissing to them.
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
     * Each time the app goes to the background, it sends the newest queue info to EnqueueService,
     * or the initial one when the stream is empty, together with the current fallback flag. With
     * neither it sends nothing. A null display type is sent as UNSPECIFIED.
     */
    inner class QueueProgressCallback(private val initQueueInfo: DispatchQueueInfo?) : ForegroundTracker.Listener {
        override fun onForeground() = Unit

        override fun onBackground() {
            val info = EnqueueManager.queueInfoSubject.value ?: initQueueInfo ?: return
            EnqueueService.sendUpdate(
                CloudApplication.getApp(),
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
         * Any activity resume makes the decor visible again, but only while the dialog is showing.
         */
        override fun onActivityResumed(activity: Activity) {
            val dialog = enqueueDialog
            if (dialog?.isShowing == true) {
                dialog.window?.decorView?.visibility = View.VISIBLE
            }
        }

        /**
         * Pausing any activity hides a showing dialog's decor with GONE. The dialog itself stays
         * showing, so the next resume can reveal it.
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

    /**
     * Error codes for queue failures and the default countdown length. run2 compares the poll's
     * failure code with the first two.
     */
    companion object {
        /** 队列已满、无法排队 */
        const val ERROR_CODE_QUEUE_FULL = -65521

        const val ERROR_CODE_ENQUEUE_FAILED = -65522

        const val ERROR_CODE_QUEUE_CANCELLED = -65523

        /**
         * Seeds both countdownSeconds and timeoutSeconds.
         */
        const val DEFAULT_WAIT_SECONDS = 15

    }
}
