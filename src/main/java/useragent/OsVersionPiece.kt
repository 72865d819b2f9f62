/*
 * Reports Build.VERSION.RELEASE, the user-visible release string, under "osversion"; it can hold
 * more than one number, such as "8.1.0".
 */
package useragent

import android.content.Context
import android.os.Build
import com.landaren.aerial.processor.annotation.AerialPiece
import report2.InfoCollector

@AerialPiece(
    pieceName = "osversion"
)
class OsVersionPiece : InfoCollector {
    override val name: String
        get() = "osversion"

    /** The system's release, e.g. "15" (the blacklist's os_version). */
    override fun collectValue(context: Context): String? = Build.VERSION.RELEASE
}
