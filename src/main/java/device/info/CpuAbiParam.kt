/*
 * Returns Build.CPU_ABI and ignores the context; the shared instance provides cpuType.
 */
package device.info

import android.content.Context
import android.os.Build

internal class CpuAbiParam : (Context) -> Any {
    override fun invoke(context: Context): String = Build.CPU_ABI

    companion object {
        val instance = CpuAbiParam()
    }
}
