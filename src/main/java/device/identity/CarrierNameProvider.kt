/*
 * Supplies the SIM carrier's name as a plugin value under the key "carrier". init must store a
 * Context first; until then getValue returns null without touching telephony.
 */
package device.identity

import android.content.Context
import android.telephony.TelephonyManager
import app.plugin2.Plugin

class CarrierNameProvider : Plugin {

    @JvmField
    var context: Context? = null

    override fun init(context: Context) {
        this.context = context
    }

    override fun getKey(): String {
        return "carrier"
    }

    override fun getValue(): String? {
        return context?.let { resolveCarrier(it) }
    }

    // 根据SIM卡的运营商代码（MCC+MNC）映射运营商名称，未知代码返回null
    private fun resolveCarrier(context: Context): String? {
        // A missing telephony service or an absent SIM operator code falls through to the else
        // branch, so the result is null rather than an exception.
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val operator = tm?.simOperator
        return when (operator) {
            "46000", "46002", "46004", "46007" -> "中国移动"
            "46001", "46006", "46009" -> "中国联通"
            "46003", "46005", "46011" -> "中国电信"
            else -> null
        }
    }

    override fun isWhiteListEnable(): Boolean = true
}
