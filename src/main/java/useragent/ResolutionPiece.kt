/*
 * Reports the display size from the context's resources under "resolution", as width and height in
 * pixels joined by "x".
 */
package useragent

import android.content.Context
import app.tracker2.TrackLog
import com.landaren.aerial.processor.annotation.AerialPiece
import report2.InfoCollector

@AerialPiece(
    pieceName = "resolution"
)
class ResolutionPiece : InfoCollector {
    override val name: String
        get() = "resolution"

    /** The screen's size in pixels, width x height. */
    override fun collectValue(context: Context): String? {
        var value: String? = null
        try {
            // The metrics follow the current orientation, so a screen of 1080 by 2400 in portrait
            // gives "2400x1080" in landscape.
            value = context.resources.displayMetrics.let { "${it.widthPixels}x${it.heightPixels}" }
        } catch (e: Exception) {
            TrackLog.error("ResolutionPiece failed for exception: ${e.message}")
        }
        return value
    }
}
