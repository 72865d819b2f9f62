/*
 * Reports the fixed value "Android" under the key "os", the same text LibPiece reports under
 * "lib".
 */
package useragent

import android.content.Context
import com.landaren.aerial.processor.annotation.AerialPiece
import report2.InfoCollector

@AerialPiece(
    pieceName = "os"
)
class OsPiece : InfoCollector {
    override val name: String
        get() = "os"

    /** The system's name. */
    override fun collectValue(context: Context): String? = "Android"
}
