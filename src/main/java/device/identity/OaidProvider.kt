/*
 * Supplies the OAID under the key "oaid". It prefers the live value from OaidHelper, falls back to
 * cachedOaid, and filters out error-marked values before returning.
 */
package device.identity

import android.content.Context
import app.oaid2.OaidHelper
import app.plugin2.Plugin

class OaidProvider : Plugin {

    /**
     * Public and volatile, so a write from another thread is seen by the next getValue call.
     */
    @Volatile
    @JvmField
    var cachedOaid: String = ""

    override fun init(context: Context) {}

    override fun getKey(): String {
        return "oaid"
    }

    override fun getValue(): String? {
        val current = OaidHelper.getOaid()
        // An empty live value selects the cache. For example, a live value of "error_x" is
        // returned as null by filterOaid and is never replaced by the cache.
        val oaid = if (current.isNotEmpty()) current else cachedOaid
        return filterOaid(oaid)
    }

    /**
     * 插件是否在白名单中
     */
    override fun isWhiteListEnable(): Boolean = super.isWhiteListEnable()

    // 以"error_"开头的值不作为有效的oaid返回
    private fun filterOaid(oaid: String?): String? {
        if (oaid == null) return null
        if (oaid.startsWith("error_")) return null
        return oaid
    }
}
