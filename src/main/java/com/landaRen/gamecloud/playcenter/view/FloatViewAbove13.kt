/*
 * Builds the play screen's floating settings panel and the callbacks that its quality-mode radio
 * group, recharge buttons and super resolution toggle call. The companion reads where the panel
 * was opened from off the shared FloatViewManager instance. Each listener or action is a small
 * callable class that keeps a reference to its FloatViewPanel. Through that panel it reaches the
 * host view model, the panel's views and the per-opening tracking number. First-time explanation
 * dialogs are gated by boolean preference flags, and each flag is written as soon as its dialog is
 * shown, so a tip appears at most once per stored preferences.
 */
package com.landaren.gamecloud.playcenter.view

import app.util4.putInt
import app.util4.putBoolean
import android.graphics.Paint
import android.view.MotionEvent
import android.widget.RadioButton
import android.widget.RadioGroup
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.commonlib.view.ToggleView
import com.landaren.zennorio.interfaces.pay.PayResult
import com.landaren.zennorio.interfaces.pay.PayService
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackGameSettingState
import com.landaren.zennorio.track.TrackPlayerRecharge
import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import app.dialog2.MessageRemarkDialog
import app.dialog2.SuperResolutionDialog
import app.h5log.WalletDataCenter
import app.language.LocaleManager
import app.track2.TrackUtils
import app.util4.AppUtils
import app.util4.SettingsStore
import com.landaren.gamecloud.playcenter.main.MainViewModel
import log.Logger
import resources.R
import app.dialog.SdkHolderLocator
import service.registry.ServiceRegistry

class FloatViewAbove13 {

    companion object {
        /**
         * Where the float panel was last opened from, as the play screen tracks it.
         */
        @JvmStatic
        fun getTrackSource(): Int = FloatViewManager.instance.openType

        /**
         * Returns the same openType value as getTrackSource, read live from the manager on each
         * call rather than cached.
         */
        @JvmStatic
        fun currentType(): Int = FloatViewManager.instance.openType
    }

    object RoundPaintProvider : () -> Paint {

        /**
         * Creates a new Paint on every call with round stroke caps and joins, so callers never
         * share or mutate one instance.
         */
        override fun invoke(): Paint {
            val paint = Paint(1)
            paint.strokeCap = Paint.Cap.ROUND
            paint.strokeJoin = Paint.Join.ROUND
            return paint
        }
    }

    /**
     * The float panel of the play screen. host is the play screen's view model.
     */
    class FloatViewPanel(context: Context, val host: MainViewModel) : ConstraintLayout(context) {

        /**
         * Shared by the tracking events of one panel opening.
         */
        var settingStartNo: String = ""

        /**
         * Whether super resolution is on, as the panel shows it.
         */
        var superResolutionEnabled: Boolean = false
            /**
             * Only updateSuperResolutionState writes this, so outside code changes the flag
             * through that method and the toggle listener's calls to it.
             */
            private set

        fun updateSuperResolutionState(enabled: Boolean) {
            superResolutionEnabled = enabled
        }

        /**
         * Explains super resolution before it is switched on; onConfirm runs when the player
         * confirms.
         */
        fun showSuperResolutionTip(show: Boolean, onConfirm: () -> Unit) {
            // Passing false shows nothing, and onConfirm is then never run.
            if (!show) return
            val dialog = SuperResolutionDialog(host.activity)
            dialog.setOnConfirmClickListener(onConfirm)
            dialog.show()
        }

        /**
         * Maps the radio group's checked button to a stored quality mode, and may show a one-time
         * explanation dialog before switching to fluency priority.
         */
        class QualityModeChangeListener(private val panel: FloatViewPanel) : RadioGroup.OnCheckedChangeListener {

            class QualityModeCancelAction(
                private val listener: QualityModeChangeListener,
                private val selectQualityModeBlock: () -> Unit
            ) : () -> Unit {

                /**
                 * Applies the pending mode change by running the save action it was given.
                 */
                override fun invoke() {
                    selectQualityModeBlock.invoke()
                }
            }

            class QualityModeConfirmAction(
                private val listener: QualityModeChangeListener,
                private val selectQualityModeBlock: () -> Unit
            ) : () -> Unit {

                /**
                 * Does not run the pending save; it re-checks the quality priority button. That
                 * fires onCheckedChanged again with mode 1, which returns early when the stored
                 * mode is still 1, so the stored mode stays unchanged.
                 */
                override fun invoke() {
                    val mBtnQualityPriority = R.id.mBtnQualityPriority
                    val button = listener.panel.findViewById<RadioButton>(mBtnQualityPriority)
                    button.setChecked(true)
                    listener.panel.findViewById<RadioGroup>(R.id.mSelectQualityModeGroup).check(mBtnQualityPriority)
                }
            }

            class QualityModeSaveAction(
                private val listener: QualityModeChangeListener,
                private val qualityMode: Int
            ) : () -> Unit {

                /**
                 * If no SDK service is available, setting the QoS policy is skipped, but the mode
                 * is still saved and tracked.
                 */
                override fun invoke() {
                    WalletDataCenter.startIndex = qualityMode
                    // The policy index is the mode minus one: quality priority 1 gives 0, fluency
                    // priority 2 gives 1.
                    SdkHolderLocator.getService()?.setQosPolicy(qualityMode - 1)
                    SettingsStore.putInt(
                        listener.panel.context,
                        "mihoyo_app_last_select_quality_mode",
                        qualityMode
                    )
                    // Tags the event with the panel's current settingStartNo, which is an empty
                    // string until something sets it.
                    TrackUtils.track(
                        ActionType.GAME_BALL_SETTING,
                        TrackGameSettingState(settingno = listener.panel.settingStartNo),
                        false
                    )
                }
            }

            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // 1 = quality priority, 2 = fluency priority
                val qualityMode = if (checkedId == R.id.mBtnQualityPriority) 1 else 2
                // The stored mode defaults to 1, so with nothing saved yet, checking quality
                // priority changes nothing. Re-selecting the stored mode also returns before
                // anything is saved or tracked.
                if (qualityMode == SettingsStore.getInt(panel.context, "mihoyo_app_last_select_quality_mode", 1)) {
                    return
                }
                val selectQualityModeBlock: () -> Unit = QualityModeSaveAction(this, qualityMode)
                val tipHasShown = SPUtils.getSharedPreferences()
                    .getBoolean("key_first_select_fluency_priority_tip_has_shown", false)
                // The dialog appears only the first time fluency priority is chosen. Later
                // choices, or any choice of quality priority, save at once through the block
                // below.
                if (qualityMode == 2 && !tipHasShown) {
                    val dialog = MessageRemarkDialog(panel.host.activity)
                    dialog.showClose = true
                    // The dialog cannot be dismissed with back, so the player leaves it through
                    // close, cancel or confirm.
                    dialog.setCancelable(false)
                    dialog.title = LocaleManager.getText("title_game_smooth_prior_tips")
                    dialog.message = LocaleManager.getText("content_game_smooth_prior_tips")
                    dialog.cancelText = LocaleManager.getText("fluency_priority_mode_dialog_cancel")
                    dialog.confirmText = LocaleManager.getText("fluency_priority_mode_dialog_confirm")
                    dialog.onCancel = QualityModeCancelAction(this, selectQualityModeBlock)
                    dialog.onConfirm = QualityModeConfirmAction(this, selectQualityModeBlock)
                    dialog.show()
                    // The flag is written when the dialog is shown, not when it is answered, so
                    // closing it still counts as having seen the tip.
                    SPUtils.getSharedPreferences().putBoolean("key_first_select_fluency_priority_tip_has_shown", true)
                    return
                }
                selectQualityModeBlock.invoke()
            }
        }

        /**
         * Starts a recharge from the panel's play-card label and wires the payment and tap
         * callbacks back to this panel's host.
         */
        class RechargeAction(private val panel: FloatViewPanel) : () -> Unit {

            class RechargePayCallback(private val action: RechargeAction) : (PayResult) -> Unit {

                override fun invoke(result: PayResult) {
                    onPayResult(result)
                }

                fun onPayResult(result: PayResult) {
                    // Only result code 0 refreshes the wallet; every other code is ignored.
                    if (result.code == 0) {
                        action.panel.host.refreshWallet()
                    }
                }
            }

            class RechargeTapCallback(private val action: RechargeAction) : (MotionEvent) -> Unit {

                override fun invoke(event: MotionEvent) {
                    onTap(event)
                }

                fun onTap(event: MotionEvent) {
                    // A missing SDK service skips the simulated tap, but the no-operation tip
                    // state is still reset.
                    SdkHolderLocator.getService()?.simulateTap()
                    action.panel.host.noOperationTipData.postValue(Pair(false, 0))
                }
            }

            override fun invoke() {
                // When the charge function is shielded by config, the tap does nothing and no
                // payment service is looked up.
                if (CloudConfig.isFunctionShielded(panel.context, "cg.key_function_charge")) {
                    return
                }
                // If no PayService is registered, loadFirst yields null and the safe call skips
                // the payment entirely.
                val service = ServiceRegistry.loadFirst(PayService::class.java)
                service?.pay(
                    panel.host.activity,
                    RechargePayCallback(this),
                    RechargeTapCallback(this),
                    source = TrackPlayerRecharge.Source.FloatViewPlayCardLabel
                )
            }
        }

        /**
         * Starts a recharge whose tracking source depends on the button's type argument.
         */
        class RechargeTypeAction(private val panel: FloatViewPanel) : (Int) -> Unit {

            class RechargeTypePayCallback(
                private val action: RechargeTypeAction,
                private val type: Int
            ) : (PayResult) -> Unit {

                override fun invoke(result: PayResult) {
                    onPayResult(result)
                }

                fun onPayResult(result: PayResult) {
                    if (result.code == 0) {
                        action.panel.host.refreshWallet()
                    }
                }
            }

            class RechargeTypeTapCallback(
                private val action: RechargeTypeAction,
                private val type: Int
            ) : (MotionEvent) -> Unit {

                override fun invoke(event: MotionEvent) {
                    onTap(event)
                }

                fun onTap(event: MotionEvent) {
                    SdkHolderLocator.getService()?.simulateTap()
                    action.panel.host.noOperationTipData.postValue(Pair(false, 0))
                }
            }

            /**
             * The type picks the tracking source. For example, 0 reports the play-card button,
             * while 1 or any other value reports the cloud-coin button.
             */
            override fun invoke(type: Int) {
                val service = ServiceRegistry.loadFirst(PayService::class.java)
                service?.pay(
                    panel.host.activity,
                    RechargeTypePayCallback(this, type),
                    RechargeTypeTapCallback(this, type),
                    source = if (type == 0) TrackPlayerRecharge.Source.FloatViewPlayCardButton
                    else TrackPlayerRecharge.Source.FloatViewCloudCoinButton
                )
            }
        }

        /**
         * Handles the super resolution toggle. Turning it on the first time waits for the tip's
         * confirmation, later turns take effect at once, and turning it off is always immediate.
         */
        class SuperResolutionToggleListener(private val panel: FloatViewPanel) : (ToggleView, Boolean, Boolean) -> Unit {

            class SuperResolutionEnableAction(
                private val listener: SuperResolutionToggleListener,
                private val toggleView: ToggleView
            ) : () -> Unit {

                /**
                 * Runs only when the player confirms the tip, and then applies the same steps as
                 * an immediate enable.
                 */
                override fun invoke() {
                    SdkHolderLocator.getService()?.openSuperResolution(true)
                    listener.panel.updateSuperResolutionState(true)
                    toggleView.setChecked(true)
                    AppUtils.showToast(LocaleManager.getText("tip_video_enhance_enable"))
                }
            }

            override fun invoke(toggleView: ToggleView, fromUser: Boolean, checked: Boolean) {
                onSuperResolutionToggled(toggleView, fromUser, checked)
            }

            fun onSuperResolutionToggled(toggleView: ToggleView, fromUser: Boolean, checked: Boolean) {
                if (checked) {
                    // The flag defaults to true, so a device with nothing stored counts as a first
                    // open.
                    val firstOpen = SPUtils.getSharedPreferences().getBoolean("key_super_resolution_first_tip", true)
                    Logger.log("swSuperResolution setOnCheckedChangeListener : firstOpen = $firstOpen, compoundButton = $toggleView")
                    if (firstOpen) {
                        // The first time, show the tip and only enable once it is confirmed
                        panel.showSuperResolutionTip(true, SuperResolutionEnableAction(this, toggleView))
                        // The flag is cleared right after the tip is shown, so the next switch-on
                        // skips the tip even if this one was never confirmed.
                        SPUtils.getSharedPreferences().putBoolean("key_super_resolution_first_tip", false)
                    } else {
                        toggleView.setChecked(true)
                        SdkHolderLocator.getService()?.openSuperResolution(true)
                        panel.updateSuperResolutionState(true)
                        AppUtils.showToast(LocaleManager.getText("tip_video_enhance_enable"))
                    }
                } else {
                    // Turning off needs no confirmation: it unchecks the toggle, tells the SDK
                    // service if one exists and updates the panel's flag.
                    toggleView.setChecked(false)
                    SdkHolderLocator.getService()?.openSuperResolution(false)
                    panel.updateSuperResolutionState(false)
                }
            }
        }

        /**
         * A stateless singleton, so it can be passed wherever a () -> Unit callback is needed
         * without creating a new object.
         */
        object NoOpAction : () -> Unit {

            // Intentionally does nothing.
            override fun invoke() {
            }
        }

        object NoOpDelayedAction : () -> Unit {

            // Intentionally does nothing.
            override fun invoke() {
            }
        }
    }
}
