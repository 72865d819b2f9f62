package app.badnetwork

import android.app.Activity
import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.bean.DispatchQueueInfo
import com.landaren.zennorio.bean.DispatchResp
import com.landaren.zennorio.bean.LaunchInfo
import com.landaren.zennorio.bean.QueueRequestBody
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.service.EnqueueService
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackLineQuit
import com.landaren.zennorio.track.TrackPlayerInLineFloatViewPageEnd
import com.petterp.floatingx.assist.Direction
import app.log.Logger
import app.h5log.GameSessionInfo
import hd.c_2.A
import app.language.LocaleManager
import app.util4.ForegroundTracker
import app.util4.areNotificationsEnabled
import app.util4.AppUtils.dp2px
import app.util4.gone
import app.util4.isAppForeground
import app.util4.isDebugMode
import app.util4.onClick
import app.util4.putLong
import app.util4.AppUtils.show
import app.track2.track

/**
 * 排队悬浮窗配置
 */
internal class EnqueueFloatingConfig(
    val resp: DispatchResp,
    val queueResp: QueueRequestBody,
    val task: EnqueueTask,
    val context: Context,
    val info: LaunchInfo
) : (hd.a_2.a_3) -> Unit {

    override fun invoke(builder: hd.a_2.a_3) {
        builder.v(R.layout.layout_floating_enqueue)
        builder.Q(true)
        builder.q(isDebugMode(), "FloatingX")
        builder.u(Direction.LEFT_OR_CENTER)
        builder.e()
        builder.j(true)
        builder.d()
        val offset = -dp2px(8).toFloat()
        builder.G(offset)
        builder.g(offset, offset, offset, offset)
        builder.D(FloatingScrollListener())
        builder.F(FloatingViewLifecycle(this))
        builder.A(clickListener = FloatingClickAction(this))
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

    override fun onChanged(queueInfo: DispatchQueueInfo?) {
        if (queueInfo == null) {
            return
        }
        // Nothing is refreshed until the fallback flag has a value; a later fallback change then
        // refreshes with the current queue info.
        val isInFallbackStrategy = EnqueueTaskHelper.inFallbackStrategy.value ?: return
        if (fd.b_2.f()) {
            val control = fd.b_2.b()
            if (control != null && control.y()) {
                fd.b_2.b()?.q(QueueInfoViewUpdater(this, isInFallbackStrategy, queueInfo))
            }
        }
    }
}

internal class QueueInfoViewUpdater(
    val observer: QueueInfoObserver,
    val isInFallbackStrategy: Boolean,
    val observedInfo: DispatchQueueInfo
) : (od.b_2) -> Unit {

    override fun invoke(holder: od.b_2) {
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

    override fun onChanged(isInFallbackStrategy: Boolean?) {
        // Nothing is refreshed until queue info exists, so a fallback change before the first
        // queue update is ignored.
        val queueInfo = EnqueueTaskHelper.queueInfo.value ?: return
        if (fd.b_2.f()) {
            val control = fd.b_2.b()
            if (control != null && control.y()) {
                fd.b_2.b()?.q(FallbackViewUpdater(this, isInFallbackStrategy, queueInfo))
            }
        }
    }
}

internal class FallbackViewUpdater(
    val observer: FallbackStrategyObserver,
    val isInFallbackStrategy: Boolean?,
    val observedInfo: DispatchQueueInfo
) : (od.b_2) -> Unit {

    override fun invoke(holder: od.b_2) {
        val helper = EnqueueTaskHelper
        val context = observer.context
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

    override fun invoke(resp: DispatchResp) {
        task.dispatchResp = resp
        val session = GameSessionInfo
        // A missing finish_result records the region as "-" and the queue type as empty.
        session.regionId = resp.finish_result?.region_id ?: "-"
        session.queueType = resp.finish_result?.queue_type ?: ""
        val ringerMode = (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).ringerMode
        Logger.log("ringerMode = $ringerMode")
        // Vibration needs the task setting on, a non-silent ringer (vibrate mode still counts) and
        // the app in the foreground.
        if (task.isVibrateEnabled && ringerMode != AudioManager.RINGER_MODE_SILENT && isAppForeground(context)) {
            try {
                (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(400L)
            } catch (e: Exception) {
                // A vibration failure is only logged so the rest of the success handling still
                // runs.
                e.printStackTrace()
            }
        }
        // The foreground listener is removed once the queue succeeds so it no longer reacts after
        // this point.
        task.queueCallback?.let {
            ForegroundTracker.getInstance().removeListener(it)
        }
        // Whole seconds since enqueueing started, truncated; 125,400 ms gives 125.
        val waitSeconds = (System.currentTimeMillis() - EnqueueTaskHelper.enqueueStartTime) / 1000
        val type = ActionType.PLAYER_LEFT_LINE
        val branchQueueLen = resp.finish_result?.branch_queue_len ?: 0L
        val nodeId = resp.finish_result?.node_id ?: ""
        val transNo = info.transNo
        val dispatchTime = GameSessionInfo.dispatchTime
        val dispatchCount = GameSessionInfo.dispatchCount
        val queueType = resp.finish_result?.queue_type ?: ""
        type.track(
            TrackLineQuit(1, waitSeconds, branchQueueLen, nodeId, transNo, dispatchTime, dispatchCount, queueType)
        )
        // In the background, the service is started only when notifications are allowed; otherwise
        // the stored close time is reset to 0.
        if (!isAppForeground(context)) {
            if (areNotificationsEnabled(context)) {
                EnqueueService.start(context)
            } else {
                SPUtils.getSharedPreferences().putLong("key_last_time_close", 0L)
            }
        }
        // When the floating control is available, the floating view shows the success state and
        // waits for the player. Otherwise the game is entered at once and the queue dialogs are
        // closed.
        val control = fd.b_2.b()
        if (control != null && control.y()) {
            fd.b_2.b()?.a(clickListener = EnqueueFloatingClick)
            fd.b_2.b()?.q(EnqueueSuccessViewUpdater(this, resp))
        } else {
            fd.b_2.b()?.cancel()
            // The launch info is rebuilt with the dispatch response so the game starts with this
            // queue result.
            task.enterGame(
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
) : (od.b_2) -> Unit {

    override fun invoke(holder: od.b_2) {
        findCachedView(holder, R.id.rootEnqueueFloating)?.background =
            ContextCompat.getDrawable(handler.context, R.drawable.bg_enqueue_floating_success)
        (findCachedView(holder, R.id.tvFloatingEnqueueTitle) as? TextView)?.text =
            LocaleManager.getText("queue_success")
        (findCachedView(holder, R.id.tvFloatingEnqueueContent) as? TextView)?.gone()
        // The default of 15 seconds applies when the key is not configured.
        val configured = Box.getInt("credit_alert_display_duration", 15)
        // A configured duration outside 5..99 seconds falls back to 15, so 3 or 120 become 15,
        // while 30 stays 30.
        val seconds = if (configured in 5..99) configured else 15
        val duration = seconds.toLong()
        // Both counters start at the same value before the countdown begins, so the countdown
        // starts from the full duration.
        handler.task.countdownSeconds = duration
        handler.task.remainingSeconds = duration
        val task = handler.task
        EnqueueTaskHelper.eventDisposable =
            task.startFloatingCountdown(task.countdownSeconds, holder, handler.info, resp)
        val enterGameView = findCachedView(holder, R.id.tvFloatingEnqueueEnterGame) as? TextView
        if (enterGameView != null) {
            enterGameView.show()
            enterGameView.onClick {
                val helper = EnqueueTaskHelper
                // The queue state is cleared first so later queue updates no longer treat this
                // task as enqueuing.
                helper.isEnqueuing = false
                handler.task.counting = false
                // The countdown is disposed only if it is still live, and before the floating view
                // is cancelled, so it stops before the game is entered by hand.
                helper.eventDisposable?.takeIf { !it.isDisposed }?.dispose()
                fd.b_2.b()?.cancel()
                ActionType.PLAYER_IN_LINE_FLOAT_VIEW_PAGE_END.track(
                    TrackPlayerInLineFloatViewPageEnd(handler.info.transNo, "hk4e_cn", type = 1)
                )
                handler.task.enterGame(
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
    private fun findCachedView(holder: od.b_2, id: Int): View? {
        // Only views that were found are cached, so a missing id is looked up again on every call.
        val cached = holder.f().get(id) as View?
        if (cached != null) {
            return cached
        }
        val view = holder.e().findViewById<View>(id)
        if (view != null) {
            holder.f().put(id, view)
        }
        return view
    }
}

/**
 * 页面回到前台时交给 EnqueueTaskHelper 处理
 */
internal class EnqueueActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    /**
     * Only the resumed event is forwarded; the other callbacks do nothing.
     */
    override fun onActivityResumed(activity: Activity) {
        EnqueueTaskHelper.onActivityResumed(activity)
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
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
