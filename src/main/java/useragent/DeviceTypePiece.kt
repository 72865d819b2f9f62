/*
 * Reports Build.DEVICE, the device's codename, under the key "devicetype", which the annotation's
 * pieceName repeats; the context is not read.
 */
package useragent

import android.content.Context
import android.os.Build
import com.landaren.aerial.processor.annotation.AerialPiece
import report2.InfoCollector

@AerialPiece(
    pieceName = "devicetype"
)
class DeviceTypePiece : InfoCollector {
    override val name: String
        get() = "devicetype"

    /** The device's industrial design name. */
    override fun collectValue(context: Context): String? = Build.DEVICE
}
