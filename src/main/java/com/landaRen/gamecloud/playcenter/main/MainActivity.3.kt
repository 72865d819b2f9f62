/*
 * Hosts the play screen's main activity logic: it lays out the root view around a left-side
 * display cutout, shows notifications and notices, queues top tips, and chains dialogs through a
 * delayed view-model trigger. Every method first consults the shared m__m field; when it is set
 * and isRedirect accepts the method's key, the call goes to invocationDispatch and the body is
 * skipped. Top-tip state (pendingTips, countDownDuration, startTime, popupWindow and the two
 * subscriptions) is shared between showNextTopTips and hideTopTips. Several callbacks check
 * isFinishing and isDestroyed before touching the view model or UI, because they can run after the
 * activity is gone.
 */
package com.landaren.gamecloud.playcenter.main

import X8.B_2
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import base.BaseActivity
import base.NotificationCache
import com.landaren.zennorio.commonlib.utils.applySchedulers
import com.landaren.zennorio.commonlib.utils.dp2px
import com.landaren.zennorio.commonlib.view.dialog.ContentCountDownMessageDialog
import com.landaren.zennorio.interfaces.Notification
import com.landaren.zennorio.interfaces.NotificationMsg
import com.landaren.zennorio.interfaces.sdkholder.SdkHolderService
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackInGameBanner
import com.landaren.zennorio.track.TrackPlayerRecharge
import com.landaren.gamecloud.playcenter.view.GameInputView
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import common.EventDispatcher
import common.KeyboardUtils
import common.mainHandler
import databinding.MainBinding
import app.lifecycle.LifecycleHooks
import errors.ErrorHandlerConfig
import events.NotificationMsgEvent
import gamecore.GameController
import gamecore.LoadingDialog
import logging.Logger
import network.ApiClient
import network.NotificationApi
import notch.LiuhaiUtils
import s8.c_2
import services.ServiceLocator
import tracking.TrackReporter
import java.util.concurrent.TimeUnit

/**
 * Also typed as a function of an Int and a Configuration returning Unit, so the activity itself
 * can be passed where such a two-argument callback is expected.
 */
class MainActivity : BaseActivity(), Function2<Int, Configuration, Unit> {
    private var noticeDisposable: c_2? = null

    private var countdownSubscription: c_2? = null

    private lateinit var binding: MainBinding

    private var sdkHolderService: SdkHolderService? = null

    private var inputMethodManager: InputMethodManager? = null

    private var finishing: Boolean = false

    private var countDownStartTime: Long = 0L

    private var currentIndex: Int = 0

    private var gradientDrawable: GradientDrawable? = null

    private var loadingDialog: LoadingDialog? = null

    private var countDownDialog: ContentCountDownMessageDialog? = null

    private var dispatchCostMethod: Int? = null

    private var gameLoaded: Boolean = false

    private var popupWindow: PopupWindow? = null

    private var hasCard: Boolean = false

    private var gameController: GameController? = null

    private var gameInputView: GameInputView? = null

    private var isFirstLaunch: Boolean = true

    private var currentTab: Int = 1

    private val viewModel: MainViewModel by viewModels()

    // Top tips waiting to be shown once the current one is gone
    private val pendingTips: ArrayList<ToastConfig> = ArrayList()

    private var topTipsViewType: TopTipsViewType = TopTipsViewType.Normal

    // Remaining seconds of a postponed long-time-no-operation tip
    private var countDownDuration: Long = -1L

    /**
     * Wall-clock millis when the postponed countdown tip started; -1 means none. showNextTopTips
     * pairs it with countDownDuration and resets both to -1.
     */
    private var startTime: Long = -1L

    /**
     * m__m is static and shared by all instances; while it is null, every method runs its own
     * body.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Marker tip with tipsType 1; showNextTopTips spots it by type and resumes the
     * long-time-no-operation countdown instead of reading its fields.
     */
    inner class CountDownTips : ToastConfig(null, null, null, doActionWhenTimeout = null, tipsType = 1)

    /**
     * Marker tip with tipsType 15; showNextTopTips routes it to showActionTips.
     */
    inner class ActionTips : ToastConfig(null, null, null, doActionWhenTimeout = null, tipsType = 15)

    // Pads the root layout away from a display cutout on the left side
    private fun onLiuhaiRectChanged(rect: Rect?, rotation: Int, rootView: ConstraintLayout) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 101)) {
            director.invocationDispatch("-7f1f0795", 101, null, rect, rotation, this, rootView)
            return
        }
        if (rect != null && LiuhaiUtils.isLiuHaiLeft(rect, rotation)) {
            // Use the non-zero edge of the cutout rect
            var min = Math.min(rect.bottom, rect.right)
            // Example: rect right = 0 and bottom = 90 gives min 0, so bottom 90 is used; if both
            // are 0, min stays 0.
            if (min == 0) {
                min = rect.bottom
                if (min == 0) {
                    min = rect.right
                }
            }
            // Portrait adds the cutout to the top padding; landscape adds it to the start padding
            // and also shifts the quality-mode guide's 280dp margin by the same amount. The
            // padding checks skip re-layout when the value is already applied.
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
            // Resets to the default 16dp/12dp padding only if the current padding differs, so
            // repeated calls without a left cutout cost nothing.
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

    private fun postNextDialogTrigger() {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 85)) {
            director.invocationDispatch("-7f1f0795", 85, null, this)
            return
        }
        // Waits 3000 ms before firing the next dialog; the delayed runnable can outlive the
        // activity, which is why triggerNextDialog rechecks its state.
        mainHandler().postDelayed({ triggerNextDialog() }, 3000L)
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

    private fun focusGameInputView() {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 87)) {
            director.invocationDispatch("-7f1f0795", 87, null, this)
            return
        }
        // Precondition: gameInputView must be assigned before this runs, or the !! throws.
        val inputView: View = gameInputView!!
        inputView.requestFocus()
        KeyboardUtils.showSoftInput(this, gameInputView)
    }

    private fun onTopTipsClosed() {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 95)) {
            director.invocationDispatch("-7f1f0795", 95, null, this)
            return
        }
        hideTopTips()
        TrackReporter.report(ActionType.IN_GAME_BANNER, TrackInGameBanner(1, 2))
    }

    private fun adaptResources() {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 102)) {
            director.invocationDispatch("-7f1f0795", 102, null, this)
            return
        }
        // Applies density to the superclass's Resources directly rather than through this class's
        // getResources.
        LifecycleHooks.applyDensity(super.getResources())
    }

    private fun rechargeForLowCoin() {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 86)) {
            director.invocationDispatch("-7f1f0795", 86, null, this)
            return
        }
        val service = ServiceLocator.getPayService()
        // Both callbacks are empty; if no pay service is registered, nothing happens.
        service?.showRechargeDialog(this, {}, {}, source = TrackPlayerRecharge.Source.TopNoticeLowCoin)
    }

    private fun showNextTopTips() {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 94)) {
            director.invocationDispatch("-7f1f0795", 94, null, this)
            return
        }
        if (pendingTips.isNotEmpty()) {
            val tips = B_2.K0(pendingTips)
            if (tips != null) {
                if (tips is CountDownTips) {
                    // Shows what is left of the countdown. Example: countDownDuration 30 and
                    // startTime 12,500 ms ago gives toSeconds 12 (truncated), so 18 seconds are
                    // shown.
                    showLongTimeNoOperationTip(
                        countDownDuration - TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTime)
                    )
                    // Clears the postponed countdown so a later CountDownTips does not reuse stale
                    // values.
                    countDownDuration = -1L
                    startTime = -1L
                } else if (tips is ActionTips) {
                    showActionTips()
                } else {
                    // Any other tip is replayed with every stored field, so its text, action,
                    // countdown and callbacks match what was queued.
                    showTopTips(
                        tips.text, tips.actionText, tips.actionClickCallback, tips.countDownSeconds,
                        tips.doCallbackWhenDismiss, tips.doCallBackWhenTimeout, tips.doActionWhenTimeout,
                        tips.timeOutTips, tips.actionTextAppearance, tips.doActionWhenTimeoutTips,
                        tips.timeMillis, tips.tipsType
                    )
                }
            }
        }
    }

    private fun onNotificationClicked(notificationMsg: NotificationMsg, notification: Notification) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 89)) {
            director.invocationDispatch("-7f1f0795", 89, null, notificationMsg, notification)
            return
        }
        // The event is posted before the server call, so listeners react even if marking as read
        // fails. The id is sent as a string under the key "id"; the response is ignored.
        EventDispatcher.post(NotificationMsgEvent(notificationMsg))
        applySchedulers(
            ApiClient.getService(NotificationApi::class.java)
                .readNotification(mapOf("id" to notification.id.toString()))
        ).E5({ }, ErrorHandlerConfig())
    }

    private fun onResolutionLoadingTimeout() {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 65)) {
            director.invocationDispatch("-7f1f0795", 65, null, this)
            return
        }
        Logger.log("checkResolutionLoadingNoticeDialog timeoutCompleteAction")
        // The timeout can fire after the activity is closed, so the loading controller is only
        // told while the activity is alive.
        if (!isFinishing && !isDestroyed) {
            resolutionLoadingController().onLoadingTimeout()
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

    private fun onNoticeDialogDismissed(dialog: DialogInterface) {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 82)) {
            director.invocationDispatch("-7f1f0795", 82, null, this, dialog)
            return
        }
        val notifications = NotificationCache.getNotifications()
        // A null or empty notification cache means no notices remain, so the next dialog in the
        // chain is triggered; showNextNotice still runs either way.
        if (notifications == null || notifications.isEmpty()) {
            viewModel.nextDialogTrigger.postValue(true)
        }
        showNextNotice()
    }

    private fun consumeTouch(view: View, event: MotionEvent): Boolean {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 100)) {
            return director.invocationDispatch("-7f1f0795", 100, null, view, event) as Boolean
        }
        // Always reports the touch as handled, so it never reaches the views underneath.
        return true
    }

    fun hideTopTips() {
        val director = m__m
        if (director != null && director.isRedirect("-7f1f0795", 44)) {
            director.invocationDispatch("-7f1f0795", 44, this)
            return
        }
        // Both subscriptions are disposed on whichever thread calls this, before the main-thread
        // check, so their timers stop at once; the re-posted call then finds them already
        // disposed.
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
            mainHandler().post { hideTopTips() }
            return
        }
        val popup = popupWindow
        // Dismisses only a popup that is showing while the activity is alive, which avoids
        // touching a window whose activity is finishing or destroyed.
        if (popup != null && popup.isShowing && !isFinishing && !isDestroyed) {
            popupWindow?.dismiss()
        }
    }
}
