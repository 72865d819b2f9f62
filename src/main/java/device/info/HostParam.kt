/*
 * Returns Build.HOST and ignores the context; the shared instance provides hostname.
 */
package device.info

import android.content.Context
import android.os.Build

internal class HostParam : (Context) -> Any {
    override fun invoke(context: Context): String = Build.HOST

    companion object {
        val instance = HostParam()
    }
}
