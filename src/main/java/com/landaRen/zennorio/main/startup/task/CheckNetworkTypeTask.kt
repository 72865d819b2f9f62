/*
 * Runs a launch-chain step that, when the launch info has not opted out and NetworkMonitor reports
 * connected but not available, shows a dialog before the launch may continue; otherwise it
 * succeeds at once. doAction builds CheckNetworkTypeDialog with two callbacks that lead to the
 * task's succeed and failure. Once created, the dialog listens to NetworkMonitor and to two
 * EventBus types, and tracks a start event and end events with different codes. On confirm it
 * marks the LaunchInfo so a later check skips the dialog. Every method first asks its class's m__m
 * director whether to redirect and, if so, hands the call over and returns without running its own
 * body.
 */
package com.landaren.zennorio.main.startup.task

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleObserver
import app.dialog2.MessageRemarkDialog
import app.h5log.EmptyReportHookE
import app.language.LocaleManager
import app.page.lifecycle.disposeOnDestroyByContext
import app.text.HtmlStyleConverter
import app.track2.TrackUtils.trackWithBody
import app.util4.AppUtils
import app.util4.EventBus
import app.util4.NetworkMonitor
import com.landaren.zennorio.bean.LaunchInfo
import com.landaren.zennorio.main.startup.Launcher.LauncherError
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackNetworkNoticeEnd
import com.landaren.zennorio.track.TrackNetworkNoticeStart
import com.landaren.hotfix.runtime.patch.EmptyArgs
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import launch.chain.LaunchTask
import res.R
import zennorio.bridge.EmptyBridge

/**
 * The result reaches the chain only through succeed or failure; on the dialog path neither is
 * called until the user, a NetworkMonitor callback or a bus event acts.
 */
class CheckNetworkTypeTask : LaunchTask() {
    companion object {
        // Hotfix hook, checked before each method runs
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun doAction(context: Context, info: LaunchInfo) {
        // When m__m is null or isRedirect is false for index 1, the normal body below runs;
        // context and info are forwarded as the dispatched arguments.
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("-5fcfda29", 1)) {
                runtimeDirector.invocationDispatch(
                    "-5fcfda29",
                    1,
                    this,
                    *arrayOf(context, info)
                )
                return
            }
        }
        // The dialog appears only when the info has not opted out and the device is connected but
        // not on WiFi; otherwise the task succeeds straight away.
        if (!info.skipCheckNetworkType && NetworkMonitor.isConnected() && !NetworkMonitor.isAvailable()) {
            // context must be an AppCompatActivity here, or the cast throws ClassCastException;
            // the first lambda becomes confirmAction and the trailing one cancelAction.
            CheckNetworkTypeDialog(context as AppCompatActivity, info, {
                succeed(info)
            }) {
                failure(LauncherError.NOT_ALLOW_USE_MOBILE.value)
            }.show()
        } else {
            succeed(info)
        }
    }

    override fun getTaskName(): String {
        // When redirected, returns the director's result cast to String; the elvis covers a null
        // m__m, so the literal name is returned in both non-redirected cases.
        return m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("-5fcfda29", 0)) {
                runtimeDirector.invocationDispatch(
                    "-5fcfda29",
                    0,
                    this,
                    *EmptyArgs.EMPTY
                ) as String
            } else {
                "CheckNetworkTypeTask"
            }
        } ?: "CheckNetworkTypeTask"
    }

    /**
     * Also a (Boolean, Boolean) -> Unit, so it can register itself with NetworkMonitor at creation;
     * invoke below is that callback (connected, on WiFi).
     */
    class CheckNetworkTypeDialog(
        private val activityCompat: AppCompatActivity,
        private val info: LaunchInfo?,
        private val confirmAction: (() -> Unit),
        private val cancelAction: (() -> Unit)
    ) : MessageRemarkDialog(activityCompat), LifecycleObserver, (Boolean, Boolean) -> Unit {
        companion object {
            // Hotfix hook, checked before each method runs
            @JvmField
            var m__m: RuntimeDirector? = null

            const val TIMEOUT_SECONDS = 90L
        }

        override fun onAttachedToWindow() {
            // Each override passes its own index (0 to 3) under the same class key; a redirect
            // also skips the super call, so base dialog behaviour is then left to the director.
            m__m?.let { runtimeDirector ->
                if (runtimeDirector.isRedirect("42b7f755", 0)) {
                    runtimeDirector.invocationDispatch(
                        "42b7f755",
                        0,
                        this,
                        *EmptyArgs.EMPTY
                    )
                    return
                }
            }
            super.onAttachedToWindow()
            // Runs each time the dialog window is attached, after super; a null info sends an
            // empty transNo.
            ActionType.NETWORK_NOTICE_START.trackWithBody(
                TrackNetworkNoticeStart(info?.transNo ?: "", "hk4e_cn", 1)
            )
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            m__m?.let { runtimeDirector ->
                if (runtimeDirector.isRedirect("42b7f755", 1)) {
                    runtimeDirector.invocationDispatch(
                        "42b7f755",
                        1,
                        this,
                        *arrayOf(savedInstanceState)
                    )
                    return
                }
            }
            super.onCreate(savedInstanceState)

            // Registers the dialog as an observer of the host activity's lifecycle.
            activityCompat.lifecycle.addObserver(this)

            // The brand text color is turned into a hex string and passed as the format argument
            // of the localized content, which HtmlStyleConverter then converts into styled text.
            val content = HtmlStyleConverter.convert(
                LocaleManager.format(
                    "dispatch_cellular_network_dialog_content",
                    AppUtils.colorToHex(ContextCompat.getColor(context, R.color.text_brand_1))
                )
            )
            val spannableStringBuilder = SpannableStringBuilder(content).apply {
                append("\n\n")
                // The tip follows a blank line, at 12dp (the true flag selects dip units) in the
                // gray04 color.
                AppUtils.appendMultiSpan(
                    this,
                    LocaleManager.getText("zennorio_mobile_network_tip"),
                    AbsoluteSizeSpan(12, true),
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray_gray04))
                )
            }
            title = LocaleManager.getText("launcher_title_network_tip")
            message = spannableStringBuilder
            confirmText = LocaleManager.getText("zennorio_net_exception_choose_ok")
            cancelText = LocaleManager.getText("dispatch_cellular_network_dialog_exit_game")
            setCanceledOnTouchOutside(true)
            setCancelable(false)
            // End code 2. Setting skipCheckNetworkType means that if doAction runs again with the
            // same info, its first condition is false and succeed is called with no dialog.
            onConfirm = {
                ActionType.NETWORK_NOTICE_END.trackWithBody(
                    TrackNetworkNoticeEnd(
                        info?.transNo ?: "",
                        "hk4e_cn",
                        1,
                        2
                    )
                )
                info?.skipCheckNetworkType = true
                confirmAction.invoke()
            }
            // End code 1. skipCheckNetworkType is left unchanged, so the dialog can show again for
            // the same info.
            onCancel = {
                ActionType.NETWORK_NOTICE_END.trackWithBody(
                    TrackNetworkNoticeEnd(
                        info?.transNo ?: "",
                        "hk4e_cn",
                        1,
                        1
                    )
                )
                cancelAction.invoke()
            }
            // The dialog itself is the listener, so NetworkMonitor calls invoke. Removing it in
            // the dismiss listener stops callbacks after any dismissal, including the one inside
            // invoke.
            NetworkMonitor.addListener(this)
            setOnDismissListener {
                NetworkMonitor.removeListener(this)
            }
            // Close the dialog when either bus event arrives
            val paymentDialogObservable = EventBus.observeType(EmptyReportHookE::class.java)
            // Both bus subscriptions (logout, and the game having started) are disposed with the context.
            paymentDialogObservable.subscribe({
                try {
                    // isShowing keeps dismiss from running on a dialog that is no longer on
                    // screen.
                    if (isShowing){
                        dismiss()
                    }
                } catch (e: Exception) {
                    // Failures while dismissing are ignored
                }
            }).disposeOnDestroyByContext(context)
            // Same handling as the first subscription, for EmptyBridge events.
            val closeEventObservable = EventBus.observeType(EmptyBridge::class.java)
            closeEventObservable.subscribe({
                try {
                    if (isShowing){
                        dismiss()
                    }
                } catch (e: Exception) {
                    // Failures while dismissing are ignored
                }
            }).disposeOnDestroyByContext(context)
        }

        override fun onStart() {
            m__m?.let { runtimeDirector ->
                if (runtimeDirector.isRedirect("42b7f755", 2)) {
                    runtimeDirector.invocationDispatch(
                        "42b7f755",
                        2,
                        this,
                        *EmptyArgs.EMPTY
                    )
                    return
                }
            }
            super.onStart()
            // Set after super.onStart so the base class start logic runs before this gravity is
            // applied to the message.
            messageGravity = Gravity.START
        }

        override fun invoke(confirm: Boolean, notShow: Boolean) {
            m__m?.let { runtimeDirector ->
                if (runtimeDirector.isRedirect("42b7f755", 3)) {
                    runtimeDirector.invocationDispatch(
                        "42b7f755",
                        3,
                        this,
                        *arrayOf(confirm, notShow)
                    )
                    return
                }
            }

            // All three must hold: the callback confirms, asks not to show again, and the dialog
            // is still up. It dismisses, tracks end code 4, then calls confirmAction.
            if (confirm && notShow && isShowing) {
                // dismiss runs first, which fires the dismiss listener and unregisters from
                // NetworkMonitor; isShowing is then false, so a repeated callback does nothing.
                // Unlike the confirm button, this path does not set skipCheckNetworkType.
                dismiss()
                ActionType.NETWORK_NOTICE_END.trackWithBody(
                    TrackNetworkNoticeEnd(
                        info?.transNo ?: "",
                        "hk4e_cn",
                        1,
                        4
                    )
                )
                // Reports success to the launch task through the same callback as the confirm
                // button, after the end code 4 is tracked.
                confirmAction.invoke()
            }
        }
    }
}
