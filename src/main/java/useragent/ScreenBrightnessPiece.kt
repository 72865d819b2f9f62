/*
 * Reports the system brightness setting under "screen_brightness" as decimal text, so a setting of
 * 128 becomes "128".
 */
package useragent

import android.content.Context
import android.provider.Settings
import app.tracker2.TrackLog
import com.landaren.aerial.processor.annotation.AerialPiece
import report2.InfoCollector

@AerialPiece(
    pieceName = "screen_brightness"
)
class ScreenBrightnessPiece : InfoCollector {
    override val name: String
        get() = "screen_brightness"

    /** The screen brightness setting (0 to 255). */
    override fun collectValue(context: Context): String? {
        var value: String? = null
        try {
            // getInt without a default throws SettingNotFoundException when the setting is absent;
            // the catch logs it and the result stays null.
            value = Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS).toString()
        } catch (e: Exception) {
            TrackLog.error("ScreenBrightnessPiece failed for exception: ${e.message}")
        }
        return value
    }
}
