/*
 * Returns Build.FINGERPRINT and ignores the context; the shared instance provides deviceInfo.
 */
package device.info

import android.content.Context
import android.os.Build

internal class FingerprintParam : (Context) -> Any {
    override fun invoke(context: Context): String = Build.FINGERPRINT

    companion object {
        val instance = FingerprintParam()
    }
}
