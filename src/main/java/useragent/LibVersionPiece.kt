package useragent

import android.content.Context
import com.landaren.aerial.processor.annotation.AerialPiece
import report2.InfoCollector

@AerialPiece(
    pieceName = "lib_version"
)
class LibVersionPiece : InfoCollector {
    override val name: String
        get() = "lib_version"

    /** The library's version; this build carries none, so it is reported as unknown. */
    override fun collectValue(context: Context): String? = null
}
