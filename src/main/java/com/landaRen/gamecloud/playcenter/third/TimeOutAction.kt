/*
 * Runs as a no-argument callback when the user picks the timeout dialog's choice. It sets exit
 * code 2, tracks the choice, closes the dialog and finishes the activity, which must be a
 * MainActivity or the cast throws.
 */
package com.landaren.gamecloud.playcenter.third

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackOpWithProvider
import com.landaren.gamecloud.playcenter.main.MainActivity
import app.track2.TrackUtils

class TimeOutAction(
    val dialog: BaseSdkHolder.TimeOutDialog,
    val holder: BaseSdkHolder,
    val title: String,
    val msg: String,
    val activity: AppCompatActivity
) : Function0<Unit> {

    override fun invoke() {
        (activity as MainActivity).setExitCode(2)
        TrackUtils.track(
            ActionType.TIME_OUT_CHOICE,
            TrackOpWithProvider(1),
            false
        )
        dialog.dismiss()
        // Result code 10 is set only when the config does not shield this function key; otherwise
        // the activity finishes without it.
        if (!CloudConfig.isFunctionShielded(dialog.context, "cg.key_function_charge")) {
            activity.setResult(10, Intent())
        }
        activity.finish()
    }
}
