/*
 * Returns Build.DISPLAY unchanged and ignores the context; the shared instance provides display.
 */
package device.info

import android.content.Context
import android.os.Build

internal class DisplayParam : (Context) -> Any {
    override fun invoke(context: Context): String = Build.DISPLAY

    companion object {
        val instance = DisplayParam()
    }
}
