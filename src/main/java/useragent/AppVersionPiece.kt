/*
 * Reports the app's version name as the "app_version" piece by asking the package manager about
 * the app's own package.
 */
package useragent

import android.content.Context
import app.tracker2.TrackLog
import com.landaren.aerial.processor.annotation.AerialPiece
import report2.InfoCollector

@AerialPiece(
    pieceName = "app_version"
)
class AppVersionPiece : InfoCollector {
    override val name: String
        get() = "app_version"

    /** The app's version name. */
    override fun collectValue(context: Context): String? {
        var value: String? = null
        try {
            // Flags 0 requests no extra package details; if the lookup throws, the error is logged
            // and null stays the result.
            value = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            TrackLog.error("AppVersionPiece failed for exception: ${e.message}")
        }
        return value
    }
}
