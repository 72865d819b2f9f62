/*
 * Supplies the androidId value by reading the "android_id" entry from system settings through the
 * context's content resolver.
 */
package device.info

import android.content.Context
import android.provider.Settings

internal class AndroidIdParam : (Context) -> Any {
    override fun invoke(context: Context): String {
        val contentResolver = context.contentResolver
        return Settings.System.getString(contentResolver, "android_id")
    }

    companion object {
        val instance: AndroidIdParam = AndroidIdParam()
    }
}
