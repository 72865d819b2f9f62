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
import patch.AppContextHolder
import app.tools.Result
import common.ServiceHub
import events.CloseEvent
import events.PaymentDialog
import com.landaren.zennorio.commonlib.utils.appendWithSpans
import com.landaren.zennorio.commonlib.utils.colorToHex
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackNetworkNoticeEnd
import com.landaren.zennorio.track.TrackNetworkNoticeStart
import com.landaren.gamecloud.playcenter.bean.LaunchInfo
import com.landaren.gamecloud.playcenter.dispatch.LauncherError
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import res.R
import launcher.task.LaunchTask
import dialog.BaseDialog
import theme.ThemeColors
import rx.autoDispose
import text.HtmlText
import strings.LocalStrings
import tracker.TrackManager

class CheckNetworkTypeTask : LaunchTask() {
    companion object {
        // Hotfix hook, checked before each method runs
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun run(context: Context, info: LaunchInfo) {
        // When the hook redirects, the patched code runs and this body, including succeed or fail,
        // is skipped.
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("-5fcfda29", 1)) {
                runtimeDirector.invocationDispatch(
                    "-5fcfda29",
                    1,
                    this,
                    *arrayOf(context, info)
                )
                return@run
            }
        }
        // The dialog appears only when the info has not opted out and Result.checkSysSwitch() is
        // false; otherwise the task succeeds straight away.
        if (!info.skipCheckNetworkType && !Result.checkSysSwitch()) {
            // The context must be an AppCompatActivity, or this cast throws ClassCastException.
            CheckNetworkTypeDialog(context as AppCompatActivity, info, {
                succeed(info)
            }) {
                fail(LauncherError.NOT_ALLOW_USE_MOBILE.value)
            }.show()
        } else {
            succeed(info)
        }
    }

    override fun getTaskName(): String {
        // Falls back to the plain task name when no hook is set or it does not redirect.
        return m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("-5fcfda29", 0)) {
                runtimeDirector.invocationDispatch(
                    "-5fcfda29",
                    0,
                    this,
                    *AppContextHolder.EMPTY_ARGS
                ) as String
            } else {
                "CheckNetworkTypeTask"
            }
        } ?: "CheckNetworkTypeTask"
    }

    /**
     * Also a (Boolean, Boolean) -> Unit, so it can register itself with Result at creation; invoke
     * below is that callback.
     */
    class CheckNetworkTypeDialog(
        private val activityCompat: AppCompatActivity,
        private val info: LaunchInfo?,
        private val onConfirm: (() -> Unit),
        private val onCancel: (() -> Unit)
    ) : BaseDialog(activityCompat), LifecycleObserver, (Boolean, Boolean) -> Unit {
        companion object {
            // Hotfix hook, checked before each method runs
            @JvmField
            var m__m: RuntimeDirector? = null

            const val TIMEOUT_SECONDS = 90L
        }

        override fun onAttachedToWindow() {
            m__m?.let { runtimeDirector ->
                if (runtimeDirector.isRedirect("42b7f755", 0)) {
                    runtimeDirector.invocationDispatch(
                        "42b7f755",
                        0,
                        this,
                        *AppContextHolder.EMPTY_ARGS
                    )
                    return
                }
            }
            super.onAttachedToWindow()
            // Tracks the start each time the window attaches; a null info sends an empty transNo.
            TrackManager.track(
                ActionType.NETWORK_NOTICE_START,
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

            activityCompat.lifecycle.addObserver(this)

            // The brand colour is passed as hex into the formatted HTML string.
            val content = HtmlText.fromHtml(
                LocalStrings.getFormatted(
                    "dispatch_cellular_network_dialog_content",
                    ContextCompat.getColor(context, R.color.text_brand_1).colorToHex()
                )
            )
            // Tip sits after a blank line, at 12 dp (the true flag) in gray.
            val spannableStringBuilder = SpannableStringBuilder(content).apply {
                append("\n\n")
                appendWithSpans(
                    this,
                    LocalStrings.getString("zennorio_mobile_network_tip"),
                    AbsoluteSizeSpan(12, true),
                    ForegroundColorSpan(ThemeColors.resolve(R.color.gray_gray04))
                )
            }
            setTitle(LocalStrings.getString("launcher_title_network_tip"))
            setMessage(spannableStringBuilder)
            setPositiveText(LocalStrings.getString("zennorio_net_exception_choose_ok"))
            setNegativeText(LocalStrings.getString("dispatch_cellular_network_dialog_exit_game"))
            setOutsideCancelable(true)
            setCancelable(false)
            setPositiveClickListener {
                // The end event carries code 2 here, 1 from the negative button.
                TrackManager.track(
                    ActionType.NETWORK_NOTICE_END,
                    TrackNetworkNoticeEnd(
                        info?.transNo ?: "",
                        "hk4e_cn",
                        1,
                        2
                    )
                )
                onCancel.invoke()
            }
            setNegativeClickListener {
                TrackManager.track(
                    ActionType.NETWORK_NOTICE_END,
                    TrackNetworkNoticeEnd(
                        info?.transNo ?: "",
                        "hk4e_cn",
                        1,
                        1
                    )
                )
                // Setting this flag makes a later run() for the same info skip the dialog and
                // succeed at once.
                info?.skipCheckNetworkType = true
                onConfirm.invoke()
            }
            // Paired with the unregister on dismiss, so the callback never outlives the dialog.
            Result.register(this)
            setOnDismissListener {
                Result.unregister(this)
            }
            // Close the dialog when either bus event arrives
            val paymentDialogObservable = ServiceHub.observe(PaymentDialog::class.java)
            // Both bus subscriptions are disposed with the context through autoDispose.
            paymentDialogObservable.subscribe({
                try {
                    // The isShowing check means an event after dismissal does nothing; exceptions
                    // from dismiss are swallowed.
                    if (isShowing){
                        dismiss()
                    }
                } catch (e: Exception) {
                    // Failures while dismissing are ignored
                }
            }).autoDispose(context)
            val closeEventObservable = ServiceHub.observe(CloseEvent::class.java)
            closeEventObservable.subscribe({
                try {
                    if (isShowing){
                        dismiss()
                    }
                } catch (e: Exception) {
                    // Failures while dismissing are ignored
                }
            }).autoDispose(context)
        }

        override fun onStart() {
            m__m?.let { runtimeDirector ->
                if (runtimeDirector.isRedirect("42b7f755", 2)) {
                    runtimeDirector.invocationDispatch(
                        "42b7f755",
                        2,
                        this,
                        *AppContextHolder.EMPTY_ARGS
                    )
                    return
                }
            }
            super.onStart()
            // Set after super.onStart so the base class start logic runs before this gravity is
            // applied.
            setGravity(Gravity.START)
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
                    return@invoke
                }
            }

            // All three must hold: the callback confirms, asks not to show again, and the dialog
            // is still up. It dismisses, tracks end code 4, then calls onConfirm.
            if (confirm && notShow && isShowing) {
                dismiss()
                TrackManager.track(
                    ActionType.NETWORK_NOTICE_END,
                    TrackNetworkNoticeEnd(
                        info?.transNo ?: "",
                        "hk4e_cn",
                        1,
                        4
                    )
                )
                onConfirm.invoke()
            }
        }
    }
}
