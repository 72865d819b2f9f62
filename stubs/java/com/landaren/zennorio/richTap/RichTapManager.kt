// Stand-in for the RichTap haptics SDK (an outside vendor library): it plays effects on the
// device's vibrator; here it only records the chosen strength and plays nothing.
package com.landaren.zennorio.richTap

import android.app.Application

object RichTapManager {

    enum class VibrationType {
        VibrationTypeClose,
        VibrationTypeWeak,
        VibrationTypeStrong,
    }

    var vibrationType: VibrationType = VibrationType.VibrationTypeStrong
        private set

    fun init(application: Application) {
    }

    fun vibrate(type: VibrationType) {
        vibrationType = type
    }

    fun playEffect(type: Int, param: String?) {
    }

    fun play(eventName: String) {
    }

    fun pause() {
    }

    fun stop() {
    }

    fun release() {
    }
}
