/*
 * Returns Build.VERSION.CODENAME and ignores the context; the shared instance is registered under
 * devId.
 */
package device.info

import android.content.Context
import android.os.Build

internal class CodenameParam : (Context) -> Any {
    override fun invoke(context: Context): String = Build.VERSION.CODENAME

    companion object {
        val instance = CodenameParam()
    }
}
