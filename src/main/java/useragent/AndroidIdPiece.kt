/*
 * Reports the device's ANDROID_ID under the piece name "androidid"; if the lookup fails, the
 * failure is logged and the piece yields null instead of throwing.
 */
package useragent

import android.content.Context
import android.provider.Settings
import app.tracker2.TrackLog
import com.landaren.aerial.processor.annotation.AerialPiece
import report2.InfoCollector

@AerialPiece(
    pieceName = "androidid"
)
class AndroidIdPiece : InfoCollector {
    override val name: String
        get() = "androidid"

    /** The device's ANDROID_ID. */
    override fun collectValue(context: Context): String? {
        var value: String? = null
        try {
            value = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            // Only the exception message is logged, so the stack trace is dropped.
            TrackLog.error("AndroidIdPiece failed for exception: ${e.message}")
        }
        return value
    }
}
