/*
 * Runs a launch step that shows a cost notice before the launch goes on, and finishes the step
 * through one of two dialog callbacks. doAction first checks two skip conditions: the launch flag
 * and a saved "no longer show" preference. If either holds, the step succeeds at once. Otherwise
 * it picks a live activity, works out card availability and a cost method from launchInfo, and
 * shows CostNoticeDialog with a confirm and a cancel callback. Confirm calls succeed and cancel
 * calls failure; each also clears EnqueueManager.fallbackEnabled, may save the preference and
 * sends a COST_NOTICE_END tracking event.
 */
package app.badnetwork

import app.util4.putBoolean
import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import app.track2.TrackUtils
import com.landaren.zennorio.app.CloudApplication
import com.landaren.zennorio.bean.LaunchInfo
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.main.startup.Launcher
import com.landaren.zennorio.main.startup.task.CostNoticeDialog
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackCostNoticeEnd
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import launch.chain.LaunchTask
import com.landaren.hotfix.runtime.patch.EmptyArgs

class CostNoticeTask : LaunchTask() {
    companion object {
        /**
         * Preference key shared with both callbacks; once it is stored as true, every later run of
         * doAction skips the dialog.
         */
        const val NO_LONGER_SHOW_KEY = "no_longer_show"
        /**
         * When this is set and reports a redirect for a method's id and index, that method hands
         * its arguments to it and returns without running its own body; the same pattern recurs in
         * every class below.
         */
        private var runtimeDirector: RuntimeDirector? = null
    }

    override fun getTaskName(): String {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-370ca4c4", 0)) {
            return director.invocationDispatch("-370ca4c4", 0, this, EmptyArgs.EMPTY) as String
        }
        return "NoticeCostTask"
    }

    override fun doAction(context: Context, launchInfo: LaunchInfo) {
        val director = runtimeDirector
        if (director != null && director.isRedirect("-370ca4c4", 1)) {
            director.invocationDispatch("-370ca4c4", 1, this, context, launchInfo)
            return
        }
        // Both skip paths clear the fallback flag just as the callbacks do, so the flag ends up
        // false whether or not the dialog is shown.
        if (launchInfo.skipCostNotice) {
            EnqueueManager.fallbackEnabled = false
            succeed(launchInfo)
            return
        }
        if (SPUtils.getSharedPreferences().getBoolean(NO_LONGER_SHOW_KEY, false)) {
            EnqueueManager.fallbackEnabled = false
            succeed(launchInfo)
            return
        }
        val topActivity = CloudApplication.app.getTopActivity()
        // Fall back to the launching activity when the top one is gone or closing
        val activity: Activity = if (topActivity != null) {
            (if (topActivity.isFinishing() || topActivity.isDestroyed()) null else topActivity)
                ?: context as AppCompatActivity
        } else {
            // The cast throws ClassCastException if context is not an AppCompatActivity, so
            // callers must pass one whenever no usable top activity exists.
            context as AppCompatActivity
        }
        val walletInfo = launchInfo.walletInfo
        // A missing walletInfo counts as no card available.
        val cardAvailable = walletInfo?.cardAvailable() ?: false
        val dispatch = launchInfo.dispatch
        val finishResult = dispatch?.finish_result
        // The cost method defaults to 0 when dispatch or its finish_result is absent; for example,
        // a dispatch whose finish_result is null gives 0 rather than reading the field.
        val costMethod = if (dispatch == null || finishResult == null) 0 else finishResult.cost_method
        // The confirm callback is passed before the cancel callback, and the task stays pending
        // until the dialog invokes one of them.
        CostNoticeDialog(
            activity,
            CostNoticeConfirmCallback(this, launchInfo),
            cardAvailable,
            costMethod,
            CostNoticeCancelCallback(this, launchInfo),
            launchInfo.transNo
        ).show()
    }

    /**
     * Called by the dialog with (zennoRioOption, noLongerShow).
     */
    class CostNoticeCancelCallback(
        private val task: CostNoticeTask,
        private val launchInfo: LaunchInfo
    ) : Function2<Boolean, Boolean, Unit> {
        companion object {
            private var runtimeDirector: RuntimeDirector? = null
        }

        /**
         * invoke lets the dialog call this object as a two-Boolean function, and the arguments
         * pass through unchanged.
         */
        override fun invoke(zennoRioOption: Boolean, noLongerShow: Boolean) {
            onCostNoticeCancelled(zennoRioOption, noLongerShow)
        }

        fun onCostNoticeCancelled(zennoRioOption: Boolean, noLongerShow: Boolean) {
            val director = runtimeDirector
            if (director != null && director.isRedirect("6c412d57", 0)) {
                director.invocationDispatch("6c412d57", 0, this, zennoRioOption, noLongerShow)
                return
            }
            EnqueueManager.fallbackEnabled = false
            // The preference is only ever written as true, so leaving the option unticked never
            // clears an earlier saved choice.
            if (noLongerShow) {
                SPUtils.getSharedPreferences().putBoolean(CostNoticeTask.NO_LONGER_SHOW_KEY, true)
            }
            // Tracking is sent before the failure is reported, with result 3 when zennoRioOption
            // is true and 2 otherwise.
            TrackUtils.trackWithBody(
                ActionType.COST_NOTICE_END,
                TrackCostNoticeEnd(
                    this.launchInfo.transNo,
                    "hk4e_cn",
                    if (zennoRioOption) 3 else 2,
                    noLongerShow
                ),
                false
            )
            // The error code is the ordinal of COST_NOTICE_CANCEL, so reordering LauncherError
            // changes the number reported.
            this.task.failure(Launcher.LauncherError.COST_NOTICE_CANCEL.ordinal)
        }
    }

    class CostNoticeConfirmCallback(
        private val task: CostNoticeTask,
        private val launchInfo: LaunchInfo
    ) : Function2<Boolean, Boolean, Unit> {
        companion object {
            private var runtimeDirector: RuntimeDirector? = null
        }

        override fun invoke(zennoRioOption: Boolean, noLongerShow: Boolean) {
            onCostNoticeConfirmed(zennoRioOption, noLongerShow)
        }

        fun onCostNoticeConfirmed(zennoRioOption: Boolean, noLongerShow: Boolean) {
            val director = runtimeDirector
            if (director != null && director.isRedirect("6c412d56", 0)) {
                director.invocationDispatch("6c412d56", 0, this, zennoRioOption, noLongerShow)
                return
            }
            EnqueueManager.fallbackEnabled = false
            if (noLongerShow) {
                SPUtils.getSharedPreferences().putBoolean(CostNoticeTask.NO_LONGER_SHOW_KEY, true)
            }
            // Unlike the cancel path, succeed runs before the tracking event, which records 4 when
            // zennoRioOption is true and 1 otherwise.
            this.task.succeed(this.launchInfo)
            TrackUtils.trackWithBody(
                ActionType.COST_NOTICE_END,
                TrackCostNoticeEnd(
                    this.launchInfo.transNo,
                    "hk4e_cn",
                    if (zennoRioOption) 4 else 1,
                    noLongerShow
                ),
                false
            )
        }
    }
}
