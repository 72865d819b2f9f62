/*
 * Returns Build.TYPE unchanged and ignores the context; the shared instance provides buildType.
 */
package device.info

import android.content.Context
import android.os.Build

internal class BuildTypeParam : (Context) -> Any {
    override fun invoke(context: Context): String = Build.TYPE

    companion object {
        val instance = BuildTypeParam()
    }
}
