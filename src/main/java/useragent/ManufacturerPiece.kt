package useragent

import android.content.Context
import android.os.Build
import com.landaren.aerial.processor.annotation.AerialPiece
import report2.InfoCollector

@AerialPiece(
    pieceName = "manufacturer"
)
class ManufacturerPiece : InfoCollector {
    override val name: String
        get() = "manufacturer"

    /** The device maker's name, as the system gives it. */
    override fun collectValue(context: Context): String? = Build.MANUFACTURER
}
