/*
 * Returns Build.HARDWARE unchanged and ignores the context; the shared instance provides hardware.
 */
package device.info

import android.content.Context
import android.os.Build

internal class HardwareParam : (Context) -> Any {
    override fun invoke(context: Context): String = Build.HARDWARE

    companion object {
        val instance = HardwareParam()
    }
}
