/*
 * Reports the default locale as a BCP 47 language tag under "language"; the context is not read.
 */
package useragent

import android.content.Context
import app.tracker2.TrackLog
import com.landaren.aerial.processor.annotation.AerialPiece
import java.util.Locale
import report2.InfoCollector

@AerialPiece(
    pieceName = "language"
)
class LanguagePiece : InfoCollector {
    override val name: String
        get() = "language"

    /** The device's language, e.g. "zh-CN". */
    override fun collectValue(context: Context): String? {
        var value: String? = null
        try {
            // Locale.getDefault() is the process-wide default, so a locale set in the app through
            // Locale.setDefault changes this value.
            value = Locale.getDefault().toLanguageTag()
        } catch (e: Exception) {
            TrackLog.error("LanguagePiece failed for exception: ${e.message}")
        }
        return value
    }
}
