/*
 * Reports "istablet" from the screen-size class in the current configuration; any exception is
 * logged and gives null.
 */
package useragent

import android.content.Context
import android.content.res.Configuration
import app.tracker2.TrackLog
import com.landaren.aerial.processor.annotation.AerialPiece
import report2.InfoCollector

@AerialPiece(
    pieceName = "istablet"
)
class TabletPiece : InfoCollector {
    override val name: String
        get() = "istablet"

    /** "1" on a large or extra-large screen, else "0". */
    override fun collectValue(context: Context): String? {
        var value: String? = null
        try {
            // The mask keeps only the size bits, where normal is 2, large 3 and xlarge 4, so a
            // normal phone gives "0" and an xlarge tablet "1".
            value = if ((context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) "1" else "0"
        } catch (e: Exception) {
            TrackLog.error("TabletPiece failed for exception: ${e.message}")
        }
        return value
    }
}
