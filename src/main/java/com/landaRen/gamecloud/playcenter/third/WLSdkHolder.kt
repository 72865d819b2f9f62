package com.landaren.gamecloud.playcenter.third

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import ui.CommonDialog
import ui.PopupDialog
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.manager.ObrevoStep
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackOpWithProvider
import com.landaren.combo.interf.IAccountModule
import com.landaren.gamecloud.playcenter.entity.FloatMlRecyclerViewBean
import com.landaren.gamecloud.playcenter.main.MainActivity
import com.sytarix.gamesdk.WLCGGameService
import gc.a_2
import model.DataHolder
import logging.Logger
import kotlin.jvm.internal.Lambda
import game.GameSettings
import game.Tracking
import track.TrackUtil

class WLSdkHolder(
    // Screen that is closed when a dialog action finishes
    private val activity: AppCompatActivity,
    // Supplies the main activity whose tab and error code are updated
    private val mainViewModel: MainViewModel
) {

    object ObjectFactory : Lambda<DataHolder>(0), () -> DataHolder {
        override operator fun invoke(): DataHolder {
            return DataHolder()
        }
    }

    object BitrateObserver : Observer<Int> {
        /**
         * Each change is reported, logged and persisted before being applied to the running game
         * service.
         */
        override fun onChanged(newSettings: Int) {
            Tracking.instance.report(mutableMapOf(), ObrevoStep.CHOICE_BITRATE, newSettings.toString())
            Logger.debug("设置码率：$newSettings")
            GameSettings.saveBitrate(newSettings)
            WLCGGameService.getInstance().setBitrate(newSettings)
        }
    }

    /**
     * The bean carries two values: top is saved and applied as the bitrate, and bottom goes to
     * autoBitrateAdjust.
     */
    object BitrateRangeObserver : Observer<FloatMlRecyclerViewBean> {
        override fun onChanged(it: FloatMlRecyclerViewBean) {
            Tracking.instance.report(mutableMapOf(), ObrevoStep.CHOICE_BITRATE, it.toString())
            Logger.debug("设置码率：$it")
            // The saved value is top, the same value applied to the service on the next line.
            GameSettings.saveBitrate(it.top)
            WLCGGameService.getInstance().setBitrate(it.top)
            WLCGGameService.getInstance().autoBitrateAdjust(it.bottom)
        }
    }

    object SimulateTapAction : Lambda<Unit>(0), () -> Unit {
        override operator fun invoke() {
            Logger.debug("simulateTap inner")
            // Keeps the game session alive through the service.
            WLCGGameService.getInstance().keepAliveForGame()
        }
    }

    object EmptyAction : Lambda<Unit>(0), () -> Unit {
        override operator fun invoke() {
        }
    }

    class DismissDialogAction(private var dialog: PopupDialog) : Lambda<Unit>(0), () -> Unit {
        override operator fun invoke() {
            dialog.dismiss()
        }
    }

    object IdleAction : Lambda<Unit>(0), () -> Unit {

        override fun invoke() {
        }
    }

    class ReasonDismissAction(
        private var dialog: CommonDialog, private var holder: WLSdkHolder,
        private var type: Int, private var code: Int
    ) : Lambda<Unit>(0), () -> Unit {
        /**
         * Each cast throws ClassCastException if getActivity() is not a MainActivity.
         */
        override operator fun invoke() {
            (holder.mainViewModel.getActivity() as MainActivity).selectTab(4)
            (holder.mainViewModel.getActivity() as MainActivity)
                .showErrorCode(code)
            dialog.dismiss()
            holder.activity.finish()
        }
    }

    class ChargeConfirmAction(
        private var dialog: CommonDialog, private var holder: WLSdkHolder,
        private var type: Int, private var code: Int
    ) : Lambda<Unit>(0), () -> Unit {
        override operator fun invoke() {
            (holder.mainViewModel.getActivity() as MainActivity).selectTab(2)
            // Both time-out choices report TIME_OUT_CHOICE: 1 here, 2 in TimeoutChoiceAction.
            TrackUtil.track(ActionType.TIME_OUT_CHOICE, TrackOpWithProvider(1), false)
            dialog.dismiss()
            // The result code 10 is set only when the "cg.key_function_charge" flag is off, and it
            // must be set before finish() so the caller receives it.
            if (!CloudConfig.isEnabled(dialog.getContext(), "cg.key_function_charge")) {
                holder.activity.setResult(10, Intent())
            }
            holder.activity.finish()

        }
    }

    class TimeoutChoiceAction(
        private var dialog: CommonDialog,
        private var holder: WLSdkHolder, private var type: Int, private var code: Int
    ) : Lambda<Unit>(0), () -> Unit {
        override operator fun invoke() {
            (holder.mainViewModel.getActivity() as MainActivity).selectTab(2)
            dialog.dismiss()
            TrackUtil.track(ActionType.TIME_OUT_CHOICE, TrackOpWithProvider(2), false)
            holder.activity.finish()
        }
    }

    class ConfirmAndExitAction(
        private var dialog: CommonDialog, private var holder: WLSdkHolder,
        private var onConfirmClickBlock: Function0<Unit>, private var reason: Int, private var code: Int
    ) : Lambda<Unit>(0), () -> Unit {
        override operator fun invoke() {
            // The caller's block runs before any tab change, dialog dismissal or finish, and
            // reason is used directly as the tab index.
            onConfirmClickBlock.invoke()
            (holder.mainViewModel.getActivity() as MainActivity).selectTab(reason)
            (holder.mainViewModel.getActivity() as MainActivity)
                .showErrorCode(code)
            dialog.dismiss()
            holder.activity.finish()
        }
    }

    object BadNetworkTipEnabledProvider : Lambda<Boolean>(0), () -> Boolean {
        override operator fun invoke(): Boolean {
            // The tip stays off unless Box holds true for this key.
            return Box.getBoolean("enable_bad_network_tip", false)
        }
    }

    object BadNetworkTipRatioProvider : Lambda<Float>(0), () -> Float {
        override operator fun invoke(): Float {
            // 0.6f is the fallback passed to Box when the key holds no value.
            return Box.getFloat("ratio_show_bad_network_tip", 0.6f)
        }
    }

    object KeepAliveCancelRunnable : a_2 {
        override fun run() {
            Logger.debug("keepAlive has been canceled")
        }
    }

    class ExitResultCallbackB : IAccountModule.IExitCallback {
        override fun onSuccess(message: String) {
        }

        override fun onFailed(code: Int, e: Exception) {
        }
    }

    class ExitResultCallbackAlt : IAccountModule.IExitCallback {
        override fun onSuccess(message: String) {
        }

        override fun onFailed(code: Int, e: Exception) {
        }
    }

    class ExitResultCallback : IAccountModule.IExitCallback {
        override fun onSuccess(message: String) {
        }

        override fun onFailed(code: Int, e: Exception) {
        }
    }

    object NoOpAction : Lambda<Unit>(0), () -> Unit {
        override operator fun invoke() {
        }
    }

    object DoNothingAction : Lambda<Unit>(0), () -> Unit {
        override operator fun invoke() {
        }
    }

}
