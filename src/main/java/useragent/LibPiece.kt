package useragent

import android.content.Context
import com.landaren.aerial.processor.annotation.AerialPiece
import report2.InfoCollector

@AerialPiece(
    pieceName = "lib"
)
class LibPiece : InfoCollector {
    override val name: String
        get() = "lib"

    /** The kind of library that reports: this Android one. */
    override fun collectValue(context: Context): String? = "Android"
}
