/*
 * Returns Build.SERIAL as the serialNumber value and ignores the context; one shared instance is
 * registered.
 */
package device.info

import android.content.Context
import android.os.Build

internal class SerialNumberParam : (Context) -> Any {
    override fun invoke(context: Context): String {
        return Build.SERIAL
    }

    companion object {
        val instance: SerialNumberParam = SerialNumberParam()
    }
}
