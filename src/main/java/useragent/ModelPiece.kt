/*
 * Reports Build.MODEL, the end-user-visible model name, under the key "model"; the context is not
 * read.
 */
package useragent

import android.content.Context
import android.os.Build
import com.landaren.aerial.processor.annotation.AerialPiece
import report2.InfoCollector

@AerialPiece(
    pieceName = "model"
)
class ModelPiece : InfoCollector {
    override val name: String
        get() = "model"

    /** The device model (the blacklist's device_model). */
    override fun collectValue(context: Context): String? = Build.MODEL
}
