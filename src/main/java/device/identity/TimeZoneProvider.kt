/*
 * Plugin reporting the key "tz" with a fixed offset, whatever the device's own zone is.
 */
package device.identity

import android.content.Context
import app.plugin2.Plugin

class TimeZoneProvider : Plugin {
    override fun getKey(): String = "tz"

    override fun getValue(): String? = "+08:00"

    override fun init(context: Context) {}

    override fun isWhiteListEnable(): Boolean = true
}
