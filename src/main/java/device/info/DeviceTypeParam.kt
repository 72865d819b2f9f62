/*
 * Returns Build.DEVICE and ignores the context; the shared instance provides deviceType.
 */
package device.info

import android.content.Context
import android.os.Build

internal class DeviceTypeParam : (Context) -> Any {
    override fun invoke(context: Context): String = Build.DEVICE

    companion object {
        val instance = DeviceTypeParam()
    }
}
