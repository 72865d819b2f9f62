/*
 * Reports the system API level as the "android_version" piece; it reads a build constant, so it
 * needs no error handling and never yields null.
 */
package useragent

import android.content.Context
import android.os.Build
import com.landaren.aerial.processor.annotation.AerialPiece
import report2.InfoCollector

@AerialPiece(
    pieceName = "android_version"
)
class AndroidVersionPiece : InfoCollector {
    override val name: String
        get() = "android_version"

    /** The system's API level, e.g. "35". */
    override fun collectValue(context: Context): String? = Build.VERSION.SDK_INT.toString()
}
