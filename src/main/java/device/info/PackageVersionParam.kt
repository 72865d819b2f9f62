/*
 * Supplies packageVersion by returning FingerprintRequester.extraInfo as it stands; the context is
 * ignored.
 */
package device.info

import android.content.Context

internal class PackageVersionParam : (Context) -> Any {
    override fun invoke(context: Context): String {
        return FingerprintRequester.extraInfo
    }

    companion object {
        val instance = PackageVersionParam()
    }
}
