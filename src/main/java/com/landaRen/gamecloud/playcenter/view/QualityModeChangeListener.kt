/*
 * Responds to changes in the quality-mode radio group by applying and saving the chosen mode. If
 * the new mode equals the stored last mode, it returns. The first time mode 2 is picked, it shows
 * a non-cancelable tip dialog. Confirming applies the mode. Cancelling re-checks the
 * quality-priority button, and the stored mode stays unchanged. The tip's shown-flag is saved
 * right after show(), so the dialog appears at most once, whatever the user chooses.
 */
package com.landaren.gamecloud.playcenter.view

import app.util4.putInt
import app.util4.putBoolean
import android.widget.RadioButton
import android.widget.RadioGroup

import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackGameSettingState
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import app.dialog2.MessageRemarkDialog

import app.h5log.WalletDataCenter

import app.language.LocaleManager

import app.track2.TrackUtils

import app.util4.SettingsStore

import android.view.View

import res.R

import app.dialog.SdkHolderLocator

/**
 * 流畅度优先提示
 */
class QualityModeChangeListener(private val owner: FloatView.FloatClickView) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        val runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("5ec7e3bf", 0)) {
            runtimeDirector.invocationDispatch("5ec7e3bf", 0, this, group, checkedId)
            return
        }
        // The quality-priority button maps to 1, and any other checked id maps to 2.
        val qualityMode =
            if (checkedId == R.id.mBtnQualityPriority) {
                1
            } else {
                2
            }
        // The stored value defaults to 1, so on a fresh install, selecting quality priority
        // returns early without applying anything.
        val lastQualityMode = SettingsStore.getInt(
            owner.context,
            "mihoyo_app_last_select_quality_mode", 1
        )
        // 相同无需响应
        if (qualityMode == lastQualityMode) {
            return
        }
        // Applies the mode by setting WalletDataCenter.startIndex, passing qualityMode - 1 to
        // setQosPolicy (1 becomes 0, 2 becomes 1), saving it as the last mode and tracking the
        // setting. Only this block updates the stored mode.
        val selectQualityModeBlock = {
            WalletDataCenter.startIndex = qualityMode
            SdkHolderLocator.getService()?.setQosPolicy(qualityMode - 1)
            SettingsStore.putInt(
                owner.context,
                "mihoyo_app_last_select_quality_mode", qualityMode
            )
            TrackUtils.track(
                ActionType.GAME_BALL_SETTING,
                TrackGameSettingState(
                    settingno = owner.settingStartNo
                )
            )
        }
        val tipHasShown = SPUtils.getSharedPreferences()
            .getBoolean("key_first_select_fluency_priority_tip_has_shown", false)
        //第一次选中流畅度优先时 单独弹出提示
        if (qualityMode == 2 && !tipHasShown) {
            MessageRemarkDialog(owner.viewModel.activity).apply {
                dismissOnAction = true
                setCancelable(false)
                title = LocaleManager.getText("title_game_smooth_prior_tips")
                message = LocaleManager.getText("content_game_smooth_prior_tips")

                cancelText = LocaleManager.getText("fluency_priority_mode_dialog_cancel")
                confirmText = LocaleManager.getText("fluency_priority_mode_dialog_confirm")
                onConfirm = {
                    selectQualityModeBlock()
                }
                // Re-checking the priority button fires this listener again with mode 1. That call
                // returns early when the stored mode is still 1, so nothing is reapplied.
                onCancel = {
                    (owner.findViewById<View>(R.id.mBtnQualityPriority) as RadioButton)
                        .isChecked = true
                    (owner.findViewById<View>(R.id.mSelectQualityModeGroup) as RadioGroup)
                        .check(R.id.mBtnQualityPriority)
                }
                show()
            }
            // The flag is written before the user answers, so a cancel still counts as shown. The
            // next selection of mode 2 then applies directly.
            SPUtils.getSharedPreferences().putBoolean(
                "key_first_select_fluency_priority_tip_has_shown", true
            )
        } else {
            selectQualityModeBlock()
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
