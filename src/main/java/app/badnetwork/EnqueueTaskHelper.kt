/*
 * Polls a dispatch queue ticket over Retrofit and RxJava until the server reports success or a
 * terminal status, acknowledges success, and mirrors queue progress to a foreground service and a
 * floating magnet view. queryTicketAfterDelay and requestTicketInfo call each other to form the
 * loop: each QUEUEING response schedules the next query after the server's interval. The single
 * pending timer lives in enqueueDisposable, so a new poll or leaveQueue cancels the old one. While
 * queued, maybeStartFallback may arm a one-shot Timer that later flips fallbackLiveData to true,
 * and resetFallbackState undoes it on every terminal status. The remaining methods build the
 * styled queue texts and a timed tip popup with a hand-drawn arrow bubble beside the floating
 * view.
 */
package app.badnetwork

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.app.CloudApplication
import com.landaren.zennorio.bean.DispatchQueueInfo
import com.landaren.zennorio.bean.DispatchResp
import com.landaren.zennorio.bean.LaunchInfo
import com.landaren.zennorio.bean.LeaveQueueRequestBody
import com.landaren.zennorio.bean.QueueRequestBody
import com.landaren.zennorio.bean.QueueResultCode
import com.landaren.zennorio.commonlib.bean.QueuedProgressDisplayType
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.manager.AlertSerial
import com.landaren.zennorio.commonlib.service.EnqueueService
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.main.MiHoYoCloudMainActivity
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackPlayerQueueAction
import com.landaren.gamecloud.playcenter.main.MainActivity
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import app.util4.EventBus
import app.util4.FontUtil
import app.util4.StickyLiveData
import app.util4.AppUtils.applySchedulers
import app.util4.AppUtils.dp2px
import app.util4.AppUtils.isTextEmpty
import app.util4.AppUtils.parseLongOrZero
import app.util4.putBoolean
import app.util.setGone
import app.util4.AppUtils.setSpansForText
import app.util.show
import app.dialog2.EmptyListener
import app.dialog2.MessageRemarkDialog
import app.h5log.EmptyReportHookE
import app.h5log.H5LogReporter
import app.h5log.LoginManager2
import app.h5log.WalletDataCenter
import app.cloud.ApiErrorHandler
import app.cloud.DispatcherApi
import app.cloud.MatrixDispatchApi
import network.RetrofitClient
import app.holder.SdkHolder
import app.log.Logger
import app.language.LocaleManager
import app.track2.TrackUtils
import app.page.lifecycle.disposeOnDestroyByContext
import com.zennorio.scaffold.customize.CustomizeHolder
import app.region.ui.RegionPicker
import pritario.PritaRioManager
import ui.magnet.MagnetView
import ui.magnet.MagnetViewHelper
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

object EnqueueTaskHelper {

    /**
     * Holds the pending delay timer of the poll loop. queryTicketAfterDelay and leaveQueue dispose
     * it first, so at most one scheduled query waits at a time.
     */
    var enqueueDisposable: Disposable? = null


    /**
     * Disposed, if still live, whenever an EmptyReportHookE event arrives.
     */
    var eventDisposable: Disposable? = null


    /**
     * Subscribed when the object is first accessed and never disposed here. Any EmptyListener
     * event on the bus closes the tip popup.
     */
    val dismissSubscription: Disposable =
        EventBus.observeType(EmptyListener::class.java)
            .subscribe {
                dismissTip()
            }


    /**
     * Also subscribed on first access of the object. An EmptyReportHookE event stops further queue
     * handling: clearing fallbackEnabled makes requestTicketInfo drop every later response, which
     * ends the poll loop.
     */
    val resetSubscription: Disposable =
        EventBus.observeType(EmptyReportHookE::class.java)
            .subscribe {
                eventDisposable?.takeIf { !it.isDisposed }?.dispose()

                fallbackEnabled = false
                // cache is only touched when hasHelper is true, and cancel is skipped if cache is
                // null.
                if (SdkHolder.hasHelper) {
                    SdkHolder.cache?.cancel()
                }
            }

    /**
     * Activities stay referenced here until they are destroyed or finishOtherActivities clears the set.
     */
    val resumedActivities = mutableSetOf<Activity>()


    /**
     * Arms the fallback timer when the queue shows a time estimate below the configured floor, and
     * resets fallback state otherwise. It does nothing while fallbackLiveData reads true or null,
     * so fallback fires at most once until resetFallbackState posts false again.
     */
    fun maybeStartFallback(context: Context, queueInfo: DispatchQueueInfo, launchInfo: LaunchInfo) {
        if (fallbackLiveData.value == false) {

            // Example: with the default floor of 1, a TIME-based display with waiting_time_min 0
            // arms the timer, while 1 or more resets it.
            val fallbackThreshold = Box.getInt("enqueue_estimated_time_bound_bottom", 1)
            if (queueInfo.queued_progress_display?.contains("TIME") == true && queueInfo.waiting_time_min < fallbackThreshold) {
                // Repeated QUEUEING responses during the wait must not start a second Timer, so an
                // armed timer is left running.
                if (fallbackTimerActive == true) {
                    return
                }
                // The callback runs on the Timer's own background thread, which is why it uses
                // postValue rather than setValue.
                scheduleFallback {
                    fallbackLiveData.postValue(true)
                    // The service only gets the update while it is running. The last argument
                    // tells it that fallback is now active.
                    if (!EnqueueService.isIdle()) {
                        EnqueueService.sendUpdate(
                            context,
                            queueInfo.queued_progress_display,
                            queueInfo.waitingTimeStr,
                            queueInfo.queue_rank,
                            queueInfo.queue_length,
                            true,
                        )
                    }

                    // Elapsed seconds come from integer division of milliseconds: 125999 ms since
                    // enqueueStartTime reports 125.
                    val now = System.currentTimeMillis()
                    TrackUtils.trackWithBody(ActionType.PLAYER_QUEUE_ACTION, TrackPlayerQueueAction(
                        launchInfo.transNo,
                        "hk4e_cn",
                        WalletDataCenter.platformType,
                        queueInfo.node_id,
                        WalletDataCenter.syncTime,
                        WalletDataCenter.updateCount,
                        queueInfo.queue_type,
                        queueInfo.branch_queue_len,
                        (now - enqueueStartTime) / 1000, // 单位：秒
                        queueInfo.queue_length,
                        queueInfo.waiting_time_min,
                        1
                    ))
                }
            } else {
                // Covers both a non-TIME display and an estimate at or above the floor, so a
                // rising estimate cancels a pending fallback.
                resetFallbackState()
            }
        }
    }

    /**
     * Wall-clock milliseconds at which queuing began. The fallback tracking call reads it to
     * compute time spent in queue. Holds -1 until set.
     */
    var enqueueStartTime = -1L


    fun onActivityResumed(activity: Activity) {
        Logger.debug("activity resume $activity")
        resumedActivities.add(activity)
    }

    /**
     * Closes web views, then finishes every tracked activity except the two main activity classes
     * and those already finishing or destroyed, and empties the set. activitiesToFinish refers to
     * the same set, not a copy, so it is cleared after the loop rather than during iteration.
     */
    fun finishOtherActivities() {

        PritaRioManager.closeAllWebViews()

        val activitiesToFinish = resumedActivities
        if (activitiesToFinish.isEmpty()) {
            return
        }

        for (activity in activitiesToFinish) {
            if (activity !is MiHoYoCloudMainActivity
                && activity !is MainActivity
                && !activity.isDestroyed
                && !activity.isFinishing
            ) {
                activity.finish()
                Logger.debug("finish Activity $activity")
            }
        }

        // Clearing also drops references to the two main activities that the loop skipped.
        resumedActivities.clear()
    }

    private var tipPopup: PopupWindow? = null


    /**
     * Receives the queue info of each NEW or QUEUEING response through postSticky.
     */
    val queueInfoSubject = StickyLiveData<DispatchQueueInfo>()

    /**
     * When false, requestTicketInfo returns before reading the ticket status, so no further query
     * is scheduled and no callback runs. EmptyReportHookE sets it back to false.
     */
    var fallbackEnabled = false
    private var fallbackTimer: Timer? = null


    /**
     * True from scheduleFallback until resetFallbackState. It stops maybeStartFallback from arming
     * a second Timer.
     */
    private var fallbackTimerActive = false


    /**
     * Starts false and becomes true once the fallback delay has elapsed. When updateFloatingView
     * is passed true, it hides the content line for TIME-based displays. Updates go through
     * postValue, so a read right after resetFallbackState may still see the old value until the
     * main thread applies it.
     */
    var fallbackLiveData = MutableLiveData(false)


    /**
     * Acknowledges a ticket that reached SUCCESS, then hands the already-built DispatchResp to
     * sucCall; the ack response body is not used. When the user is not logged in, it calls
     * errCall(0, "") without sending a request. API errors pass only the code on, with an empty
     * message.
     */
    @SuppressLint("CheckResult")
    fun finishDispatch(
        request: QueueRequestBody,
        dispatch: DispatchResp,
        sucCall: (DispatchResp) -> Unit,
        errCall: (Int, String) -> Unit,
    ) {
       if (!(LoginManager2.isLoggedIn())) {
           errCall(0 ,"")
           return
       }

        applySchedulers(
            // 渠道比较为编译期常量
            if ("obrevo" == "obrevo")
                RetrofitClient.getService(MatrixDispatchApi::class.java).ackDispatchTicket(request)
                else
                RetrofitClient.getService(DispatcherApi::class.java).ackDispatchTicket(request)
        ).subscribe(

            {
                sucCall(dispatch)
            }, ApiErrorHandler(mBlock = { code, msg ->

                    errCall(code, "")
            })
        )


    }


    /**
     * Cancels the pending poll first so no further query starts, then asks the server to remove
     * the ticket. The dialog is dismissed whether the call succeeds or fails.
     */
    @SuppressLint("CheckResult")
    fun leaveQueue(
        request: LeaveQueueRequestBody, msgDialog: MessageRemarkDialog?) {
        enqueueDisposable?.dispose()
        applySchedulers(
            if ("obrevo" == "obrevo")
                RetrofitClient.getService(MatrixDispatchApi::class.java).leaveDispatchQueue(request)
            else
                RetrofitClient.getService(DispatcherApi::class.java).leaveDispatchQueue(
                    request
                )
        ).subscribe(

            {
                msgDialog?.dismiss()
            },

            ApiErrorHandler(
                mBlock = { code, msg ->
                    msgDialog?.dismiss()
                }
            ))

    }

    /**
     * Waits interval seconds on an Rx timer, then runs one ticket query. Login is checked before
     * scheduling and again when the timer fires, since the user may log out during the wait.
     * Either failure ends the loop with errCall(0, ""). The subscription is also registered with
     * disposeOnDestroyByContext for the given context.
     */
    @SuppressLint("CheckResult")
    fun queryTicketAfterDelay(
        context: Context,
        interval: Long,
        request: QueueRequestBody,
        launchInfo: LaunchInfo,
        sucCall: (DispatchResp) -> Unit,
        errCall: (Int, String) -> Unit
    ) {
        Logger.debug("getDispatchTicketInfo interval111:$interval")

        // Disposing before the login check means even a rejected call cancels the previous pending
        // query.
        enqueueDisposable?.dispose()
        if (!(LoginManager2.isLoggedIn())) {
            errCall(0, "")
            return
        }
        enqueueDisposable = Observable.timer(
            interval,
            TimeUnit.SECONDS
        ).let {
            return@let applySchedulers(it)
        }.subscribe(
            {
                if (!(LoginManager2.isLoggedIn())) {
                    errCall(0,"")
                    return@subscribe
                }
                requestTicketInfo(context, request, launchInfo, sucCall, errCall)
            },

            {
                //终止继续排队
                errCall(0, "")

            }).disposeOnDestroyByContext(context)
    }



    /**
     * One step of the poll loop: fetches the ticket status and branches on it. NEW and QUEUEING
     * publish progress and schedule the next step through queryTicketAfterDelay with the returned
     * ticket. SUCCESS acknowledges via finishDispatch. Every other status reports an error and
     * resets fallback state. Transport errors end the loop through errCall with the API error
     * code.
     */
    @SuppressLint("CheckResult")
    private fun requestTicketInfo(
        context: Context,
        body: QueueRequestBody,
        info: LaunchInfo,
        sucCall: (DispatchResp) -> Unit,
        errCall: (Int, String) -> Unit
    ) {
        Logger.debug("getDispatchTicketInfo ticket:${body.ticket}")

        applySchedulers(


            if ("obrevo" == "obrevo")
                RetrofitClient.getService(MatrixDispatchApi::class.java).getDispatchTicketInfo(body)
            else
                RetrofitClient.getService(DispatcherApi::class.java).getDispatchTicketInfo(body)
        ).subscribe({
            if ("obrevo" == "mihoyo") {
                WalletDataCenter.sessionId = it.data.finish_result?.cloud_provider ?: ""
            }
            if (!fallbackEnabled) {
                return@subscribe
            }
            val queue_info = it.data.queue_info
            Logger.debug("getDispatchTicketInfo it.data.ticket_status:${it.data.ticket_status} ticket:${queue_info?.ticket}")
            //排队中
            if (it.data.ticket_status == QueueResultCode.NEW.name
                || it.data.ticket_status == QueueResultCode.QUEUEING.name
            ) {

                // This check also catches a missing queue_info, so the queue_info!! below cannot
                // fail. Returning here ends the loop without any callback.
                if (it.data.queue_info?.ticket.isNullOrBlank()) {
                    return@subscribe
                }

                queueInfoSubject.postSticky(it.data.queue_info)

                maybeStartFallback(context, queue_info!!, info)


                // The service gets the raw display value, or UNSPECIFIED when it is absent, plus
                // whatever fallbackLiveData currently holds.
                if (!EnqueueService.isIdle()) {

                    EnqueueService.sendUpdate(
                        context,
                        queue_info.queued_progress_display ?: QueuedProgressDisplayType.UNSPECIFIED.value,
                        queue_info.waitingTimeStr,
                        queue_info.queue_rank,
                        queue_info.queue_length,
                        fallbackLiveData.value ?: false,
                    )
                }

                // Each query uses the ticket from the latest response and keeps the original
                // biz_key.
                val refreshTicketBody = QueueRequestBody(
                    body.biz_key,
                    queue_info.ticket
                )
                // The server sets the poll rate through query_interval, which
                // queryTicketAfterDelay treats as seconds.
                val interval = parseLongOrZero(queue_info.query_interval)
                Logger.debug("getDispatchTicketInfo interval:$interval")
                queryTicketAfterDelay(
                    context,
                    interval,
                    refreshTicketBody,
                    info,
                    sucCall, errCall)
            }
            //排队完成
            else if (it.data.ticket_status == QueueResultCode.SUCCESS.name) {

                // Copies only finish_result, queue_info and maintenance_info into a fresh
                // DispatchResp for sucCall.
                val result = DispatchResp(
                    finish_result = it.data.finish_result,
                    queue_info = it.data.queue_info,
                    maintenance_info = it.data.maintenance_info
                )

                // Both region fields must be present before either is saved, so a half-filled
                // result leaves the stored areas untouched.
                if (it.data.finish_result?.game_id != null && it.data.finish_result?.name_i18n != null) {
                    RegionPicker.savePreviousArea(it.data.finish_result.game_id)
                    RegionPicker.saveCurrentArea(it.data.finish_result.name_i18n)
                }
                finishDispatch(
                    request = body, dispatch = result, sucCall = sucCall, errCall = errCall
                )
                // Runs right after finishDispatch starts its asynchronous ack, not after the ack
                // completes.
                resetFallbackState()
            }else if (it.data.ticket_status == QueueResultCode.FAILED.name) {//排队失败
                // The negative codes let errCall tell the statuses apart: -65522 for FAILED and
                // unknown statuses, -65523 for DEVICE_CONFLICT, -65521 for OP_KICK_OUT.
                errCall(
                    -65522,
                    "${LocaleManager.getText(
                        "content_enqueue_failed", LocaleManager.getText(
                            "default_enqueue_failed"))}"
                )
                H5LogReporter.getInstance().reportAlert(AlertSerial.CLOUD_GAME_ENQUEUE_ERROR, "云游戏排队异常",0)
                resetFallbackState()
            } else if (it.data.ticket_status == QueueResultCode.DEVICE_CONFLICT.name) {//设备冲突
                errCall(
                    -65523,
                    "${LocaleManager.getText(
                        "content_enqueue_device_conflict", LocaleManager.getText(
                            "default_enqueue_device_conflict"))}"
                )
                resetFallbackState()
            } else if(it.data.ticket_status == QueueResultCode.OP_KICK_OUT.name){
                errCall(
                    -65521,
                    "${LocaleManager.getText(
                        "content_enqueue_op_kick_off", LocaleManager.getText(
                            "default_enqueue_op_kick_off"))}"
                )
                resetFallbackState()

        }else if (it.data.ticket_status == QueueResultCode.GAME_MAINTENANCE.name) {
                errCall(0, "")

                // Uses the top activity if it is still alive. Otherwise context must be an
                // AppCompatActivity, or the cast throws.
                val dialogActivity =  CloudApplication.app.getTopActivity()?.takeIf { !it.isFinishing && !it.isDestroyed } ?: context as AppCompatActivity
                // A server-supplied maintenance title and content take priority. Without them, a
                // localized generic error with an OK button is shown. Neither dialog can be
                // cancelled, and both hide the cancel button.
                if(it.data.maintenance_info !=null)
                {
                    MessageRemarkDialog(dialogActivity)?.apply {
                        cancelVisible = false
                        title = it.data.maintenance_info.title
                        message = it.data.maintenance_info.content
                        setCancelable(false)
                        show()
                    }
                }
                else
                {
                    MessageRemarkDialog(dialogActivity)?.apply {
                        setCancelable(false)
                        cancelVisible = false
                        title = LocaleManager.getText("launch_game_error")
                        message = LocaleManager.getText("zennorio_queue_maintenance")
                        confirmText = LocaleManager.getText("ok")
                        show()
                    }
                }
                resetFallbackState()
            }

            else {
                // Any status not matched above counts as a failure, and its raw value is appended
                // to the alert text.
                errCall(
                    -65522,
                    "${LocaleManager.getText(
                        "content_enqueue_failed", LocaleManager.getText(
                            "default_enqueue_failed"))}"
                )
                H5LogReporter.getInstance().reportAlert(AlertSerial.CLOUD_GAME_ENQUEUE_ERROR, "云游戏排队异常(${it.data.ticket_status})",0)
                resetFallbackState()
            }
        }, ApiErrorHandler(mBlock = { code, msg ->
            //终止继续排队
            errCall(code, "")
        })).disposeOnDestroyByContext(context)
    }

    /**
     * Formats the localized rank template with value and applies bold and the brand color to value
     * inside the result. For example, value "12" styles only the "12" within the sentence.
     */
    fun buildRankText(context: Context, value: String) : SpannableStringBuilder {
        val ssb = SpannableStringBuilder(
            LocaleManager.format("span_current_rank_in_queue", value)
        )
        setSpansForText(
            ssb,
            value,
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_brand_2)),
            StyleSpan(Typeface.BOLD))
        return ssb
    }

    /**
     * Colors the whole estimate, then appends a localized minutes unit. SPAN_INCLUSIVE_EXCLUSIVE
     * keeps text appended at the end outside the span, so the unit stays in the default color.
     */
    fun buildWaitingTimeText(context: Context, value: String) : SpannableStringBuilder {
        val ssb = SpannableStringBuilder(value)
        ssb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_brand_2)), 0, value.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        );
        ssb.append(" ${LocaleManager.getText("enqueue_estimated_time_min")}")

        return ssb
    }

    /**
     * Refreshes the floating view's title and content line from queue info. A TIME-containing
     * display with fallback true hides the content. Position displays show the rank, and time
     * displays show the estimate when it is non-empty. POSITION_TIME and POSITION_LENGTH_TIME fall
     * back to the rank when the estimate is empty. Unknown display values show the rank, and null
     * info hides the line.
     */
    fun updateFloatingView(context: Context, fxViewHolder: MagnetViewHelper, fallback: Boolean, info: DispatchQueueInfo? = null){

        // Views are looked up once by id and kept in the helper's view cache. On a cache miss,
        // findViewById on the magnet view runs and the result is stored. A failed lookup or a
        // non-TextView leaves null, and the updates are skipped.
        var tvFloatingEnqueueTitle: TextView? = (fxViewHolder.getViewCache()[R.id.tvFloatingEnqueueTitle] ?: fxViewHolder.getMagnetView()
            .findViewById<View>(R.id.tvFloatingEnqueueTitle)?.apply {
                fxViewHolder.getViewCache().put(R.id.tvFloatingEnqueueTitle, this)
            }) as? TextView

        tvFloatingEnqueueTitle?.text = LocaleManager.getText("queue_queuing")

        var tvFloatingEnqueueContent: TextView? = (fxViewHolder.getViewCache()[R.id.tvFloatingEnqueueContent] ?: fxViewHolder.getMagnetView()
            .findViewById<View>(R.id.tvFloatingEnqueueContent)?.apply {
                fxViewHolder.getViewCache().put(R.id.tvFloatingEnqueueContent, this)
            }) as? TextView

        if (info?.queued_progress_display?.contains("TIME") == true && fallback) {
            tvFloatingEnqueueContent?.setGone()
        } else if (info?.queued_progress_display == QueuedProgressDisplayType.POSITION_LENGTH.value) {
                tvFloatingEnqueueContent?.show()
                tvFloatingEnqueueContent?.text = buildRankText(context, info.queue_rank.toString())
        } else if (info?.queued_progress_display == QueuedProgressDisplayType.POSITION_TIME.value) {
                tvFloatingEnqueueContent?.show()
            tvFloatingEnqueueContent?.text = if (info.waitingTimeStr.isTextEmpty()) {
                    buildRankText(context, info.queue_rank.toString())
                } else {
                    buildWaitingTimeText(context, info.waitingTimeStr)
                }
        } else if (info?.queued_progress_display == QueuedProgressDisplayType.LENGTH_TIME.value) {
            if (info.waitingTimeStr.isTextEmpty()) {
                    tvFloatingEnqueueContent?.setGone()
                } else {
                    tvFloatingEnqueueContent?.show()
                    tvFloatingEnqueueContent?.text = buildWaitingTimeText(context, info.waitingTimeStr)
                }
        } else if (info?.queued_progress_display == QueuedProgressDisplayType.TIME.value) {
                if (info.waitingTimeStr.isTextEmpty()) {
                    tvFloatingEnqueueContent?.setGone()
                } else {
                    tvFloatingEnqueueContent?.show()
                    tvFloatingEnqueueContent?.text = buildWaitingTimeText(context, info.waitingTimeStr)
                }
        } else if (info?.queued_progress_display == QueuedProgressDisplayType.POSITION_LENGTH_TIME.value) {
                tvFloatingEnqueueContent?.show()
                if (info.waitingTimeStr.isTextEmpty()) {
                    tvFloatingEnqueueContent?.text = buildRankText(context, info.queue_rank.toString())
                } else {
                    tvFloatingEnqueueContent?.text = buildWaitingTimeText(context, info.waitingTimeStr)
                }
        } else {
            // Reached for any display value not matched above, including a null display on
            // non-null info.
            if (info != null) {
                tvFloatingEnqueueContent?.show()
                tvFloatingEnqueueContent?.text = buildRankText(context, info.queue_rank.toString())
            } else {
                tvFloatingEnqueueContent?.setGone()
            }
        }
    }

    /**
     * Clears fallback: posts false, cancels any armed Timer and clears the guard flag so
     * maybeStartFallback can arm again. A Timer task already running is not interrupted by cancel.
     */
    fun resetFallbackState() {
        fallbackLiveData.postValue(false)
        fallbackTimer?.cancel()
        fallbackTimerActive = false
    }

    /**
     * Shows the floating-success tip only the first time. The preference flag is written after
     * showFloatingTip returns, including when no floating view was showing and nothing appeared.
     */
    fun showEnqueueTipOnce() {

        if (!SPUtils.getSharedPreferences().getBoolean("has_shown_enqueue_floating_tip", false)) {
            showFloatingTip(LocaleManager.getText("queue_tip_floating_success"))
            SPUtils.getSharedPreferences().putBoolean("has_shown_enqueue_floating_tip", true)
        }
    }

    /**
     * Shows nothing unless the cached floating view is showing. Placement is deferred through the
     * magnet view's runWhenReady.
     */
    fun showFloatingTip(tip: String) {
        if (SdkHolder.cache?.isShowing() == true) {
            SdkHolder.cache?.magnetView()?.let { anchorView ->
                anchorView.runWhenReady(false, Runnable {
                    showTipPopup(tip, anchorView)
                })
            }
        }
    }

    /**
     * Builds a white 12sp text bubble, measures it, places it beside the anchor according to
     * tipDirection, draws its arrow background and dismisses it after 5 seconds. Only one tip
     * exists at a time: any open popup and its pending timeout are cleared first.
     */
    private fun showTipPopup(text: String, anchorView: MagnetView) {

        if (tipPopup?.isShowing == true ) {
            tipPopup?.dismiss()
        }

        if (tipTimeoutDisposable?.isDisposed == false ) {
            tipTimeoutDisposable?.dispose()
        }

        val textView = TextView(anchorView.context).apply {
            setTextColor(Color.WHITE)
            textSize = 12f
            FontUtil.applyCustomFont(this)
            this.text = text
        }

        val loc = IntArray(2)
        anchorView.getLocationOnScreen(loc)

        val rootPos = anchorView.rootPosition
        val direction = anchorView.tipDirection()

        // direction：提示相对锚点的位置，0 右侧，1 下方，2 左侧，3 上方
        when (direction) {
            0 -> textView.setPadding(dp2px(18), dp2px(10), dp2px(15), dp2px(10))
            1 -> textView.setPadding(dp2px(15), dp2px(14), dp2px(15), dp2px(10))
            2 -> textView.setPadding(dp2px(15), dp2px(10), dp2px(18), dp2px(10))
            3 -> textView.setPadding(dp2px(15), dp2px(10), dp2px(15), dp2px(13))
        }

        // Measuring up front provides measuredWidth and measuredHeight for the placement math and
        // popup size. Width is capped at 280dp, and height is unbounded.
        textView.measure(
            View.MeasureSpec.makeMeasureSpec(dp2px(280), View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        val margin = dp2px(10)
        // Side placements center the tip vertically on the anchor. Above and below placements
        // center it horizontally and clamp it between 0 and rootPos[0]. Example below: an anchor
        // at x=100 with width 60 and a tip of width 200 gives x=30; at x=0 the result is -70,
        // clamped to 0.
        val (x, y) = when (direction) {
            0 -> Pair(
                loc[0] + anchorView.width + margin,
                loc[1] + anchorView.height / 2 - textView.measuredHeight / 2
            )
            1 -> Pair(
                (loc[0] + anchorView.width / 2 - textView.measuredWidth / 2).let {
                    if (it < 0) 0 else if (it + textView.measuredWidth > rootPos[0]) rootPos[0] - textView.measuredWidth else it
                },
                if (direction == 1) {
                    loc[1] + anchorView.height + margin
                } else {
                    loc[1] - textView.measuredHeight - margin
                }
            )
            2 -> Pair(
                loc[0] - textView.measuredWidth - margin,
                loc[1] + anchorView.height / 2 - textView.measuredHeight / 2
            )
            3 -> Pair(
                (loc[0] + anchorView.width / 2 - textView.measuredWidth / 2).let {
                    if (it < 0) 0 else if (it + textView.measuredWidth > rootPos[0]) rootPos[0] - textView.measuredWidth else it
                },
                if (direction == 1) {
                    loc[1] + anchorView.height + margin
                } else {
                    loc[1] - textView.measuredHeight - margin
                }
            )
            else -> Pair(
                loc[0] + anchorView.width + margin,
                loc[1] + anchorView.height / 2 - textView.measuredHeight / 2
            )
        }

        // Anchor center measured from the tip's left edge, used to place top and bottom arrows. In
        // the example above, 100+30-30 = 100. In the clamped case, 0+30-0 = 30, so the arrow still
        // points at the anchor.
        val relX = (loc[0] + (anchorView.width / 2) - x).toFloat()
        textView.background = buildTipBackground(textView.context, textView.measuredWidth, textView.measuredHeight, direction, relX)

        // The popup is sized exactly to the measured text. Disabling clipping allows placement
        // partly outside the screen near the edges.
        tipPopup = PopupWindow(textView, textView.measuredWidth, textView.measuredHeight, true)
        tipPopup?.isClippingEnabled = false
        tipPopup?.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y)

        // Errors from the timer are ignored. A new tip disposes this timeout, but dismissTip
        // leaves it running; the later dismissTip call is harmless because it checks isShowing.
        tipTimeoutDisposable = Observable.timer(5, TimeUnit.SECONDS)
            .let { applySchedulers(it) }
            .subscribe({
                dismissTip()
            }, {

            })
    }

    /**
     * One Paint is shared by all bubbles. buildTipBackground resets color and style on each use,
     * and strokeWidth persists after the first outline.
     */
    private val paint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
    }
    /**
     * Draws a rounded rectangle with a small triangular arrow into a bitmap of the tip's size. The
     * shape is inset by one stroke width on every side, so the 1dp outline drawn centered on the
     * path stays inside the bitmap. The side holding the arrow is inset by arrowHeight more.
     * arrowDirection is the tip's side relative to the anchor, so the arrow sits on the opposite
     * side, facing the anchor.
     */
    private fun buildTipBackground(context: Context, width: Int, height: Int, arrowDirection: Int, arrowPosition: Float): Drawable {
        val path = Path()
        val arrowWidth = dp2px(8).toFloat()
        val arrowHeight = dp2px(4).toFloat()
        val stroke = dp2px(1).toFloat()

        // Corner radius is the first configured radius in dp, or 10 when none is configured.
        val cornerRadius = dp2px(CustomizeHolder.getConfig()?.tip?.background?.radius?.firstOrNull() ?: 10).toFloat()

        when (arrowDirection) {
            0 -> { // 箭头在左侧，指向左方
                // 主体矩形区域
                path.addRoundRect(RectF(stroke + arrowHeight, stroke, width - stroke, height - stroke), cornerRadius, cornerRadius, Path.Direction.CW)

                // 箭头部分
                val arrowPath = Path()
                val arrowCenterY = (height / 2).toFloat()
                arrowPath.moveTo(stroke + arrowHeight, arrowCenterY + arrowWidth / 2)
                arrowPath.rLineTo(-arrowHeight, -arrowWidth / 2)
                arrowPath.rLineTo(arrowHeight, -arrowWidth / 2)
                arrowPath.close()
                // The triangle lies against the rectangle's straight edge and outside it, so XOR
                // with the body merges the two into one outline.
                path.op(arrowPath, Path.Op.XOR)
            }
            1 -> { // 箭头在顶部，指向上方
                // Top and bottom arrows take their x position from the caller's relX, so the arrow
                // tracks the anchor even when the tip was clamped.
                val arrowCenterX = arrowPosition
                path.addRoundRect(RectF(stroke, stroke + arrowHeight, width - stroke, height - stroke), cornerRadius, cornerRadius, Path.Direction.CW)
                // 顶部箭头
                val arrowPath = Path()
                arrowPath.moveTo(arrowCenterX - arrowWidth / 2, stroke + arrowHeight)
                arrowPath.rLineTo(arrowWidth / 2, -arrowHeight)
                arrowPath.rLineTo(arrowWidth / 2, arrowHeight)
                arrowPath.close()
                path.op(arrowPath, Path.Op.XOR)
            }
            2 -> { // 箭头在右侧，指向右方
                val arrowCenterY = (height / 2).toFloat()
                path.addRoundRect(RectF(stroke, stroke, width - stroke - arrowHeight, height - stroke), cornerRadius, cornerRadius, Path.Direction.CW)
                // 右侧箭头
                val arrowPath = Path()
                arrowPath.moveTo(width - stroke - arrowHeight, arrowCenterY - arrowWidth / 2)
                arrowPath.rLineTo(arrowHeight, arrowWidth / 2)
                arrowPath.rLineTo(-arrowHeight, arrowWidth / 2)
                arrowPath.close()
                path.op(arrowPath, Path.Op.XOR)
            }
            3 -> { // 箭头在底部，指向下方
                val arrowCenterX = arrowPosition
                path.addRoundRect(RectF(stroke, stroke, width - stroke, height - stroke - arrowHeight), cornerRadius, cornerRadius, Path.Direction.CW)
                // 底部箭头
                val arrowPath = Path()
                arrowPath.moveTo(arrowCenterX + arrowWidth / 2, height - stroke - arrowHeight)
                arrowPath.rLineTo(-arrowWidth / 2, arrowHeight)
                arrowPath.rLineTo(-arrowWidth / 2, -arrowHeight)
                arrowPath.close()
                path.op(arrowPath, Path.Op.XOR)
            }
        }
        path.close()

        // 绘制到Bitmap
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val solid = CustomizeHolder.getConfig()?.tip?.background?.solid
        // A configured color that fails to parse falls back to the semi-transparent black
        // resource.
        paint.color = try {
            Color.parseColor(solid)
        } catch (e: Exception) {
            ContextCompat.getColor(context, R.color.black_alpha_60)
        }
        // Fill is drawn first and the brand-color outline on top, so the fill does not cover the
        // border.
        paint.style = Paint.Style.FILL
        canvas.drawPath(path, paint)

        paint.color = ContextCompat.getColor(context, R.color.text_brand_2)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp2px(1).toFloat()
        canvas.drawPath(path, paint)
        return BitmapDrawable(context.resources, bitmap)
    }

    /**
     * Pending 5-second auto-dismiss of the current tip.
     */
    private var tipTimeoutDisposable: Disposable? = null

    fun dismissTip() {
        if (tipPopup?.isShowing == true ) {
            tipPopup?.dismiss()
        }
    }

    /**
     * Arms a one-shot Timer that runs callback on the Timer's background thread. The configured
     * duration is used only within 60..600 seconds, otherwise 90: for example, 45 gives 90000 ms
     * and 300 gives 300000 ms. Each call replaces the field with a new Timer.
     */
    private fun scheduleFallback(callback: () -> Unit) {
        // 就近读取配置并做边界处理
        var delaySeconds = 90 // 默认兜底时长
        val fromBox = Box.getInt("enqueue_estimated_time_fallback_duration", 90)
        if (fromBox in 60..600) {
            delaySeconds = fromBox
        }

        fallbackTimer = Timer()
        fallbackTimer?.schedule(object : TimerTask() {
            override fun run() {
                callback.invoke()
            }
        }, delaySeconds * 1000L) // 转换为毫秒

        // Set after scheduling. maybeStartFallback reads it to avoid arming a second Timer.
        fallbackTimerActive = true
    }
}
