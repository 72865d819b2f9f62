/*
 * Returns Build.USER unchanged and ignores the context; the shared instance provides buildUser.
 */
package device.info

import android.content.Context
import android.os.Build

internal class BuildUserParam : (Context) -> Any {
    override fun invoke(context: Context): String = Build.USER

    companion object {
        val instance = BuildUserParam()
    }
}
