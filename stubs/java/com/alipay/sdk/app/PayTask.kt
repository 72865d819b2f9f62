// Stand-in for the Alipay SDK's pay task (an outside payment SDK this app does not hold; Alipay's
// cashier is not rebuilt). The player pays the order in Alipay while payV2 waits: the order string
// (Base64 of "order_no=...&...") names its order, whose state the stand-in asks of the stand-in
// server's Alipay service (/alipay/query, under the "cloud.api.base" setting) until it is paid or
// WAIT_MS has passed. No order is paid here: only a test's POST /stub/pay pays one. A paid order
// answers "9000"; one still unpaid then, or one the server does not know (at once), answers "4000".
package com.alipay.sdk.app

import android.app.Activity
import android.util.Base64
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class PayTask(private val activity: Activity) {

    /** Runs the pay of one order string; answers resultStatus, memo and result. */
    fun payV2(orderInfo: String?, showLoading: Boolean): Map<String, String> {
        val order = runCatching { String(Base64.decode(orderInfo, Base64.DEFAULT)) }.getOrDefault("")
            .split('&').firstOrNull { it.startsWith("order_no=") }?.substringAfter('=').orEmpty()
        val deadline = System.currentTimeMillis() + WAIT_MS
        while (true) {
            val paid = paid(order) ?: break
            if (paid) return mapOf("resultStatus" to "9000", "memo" to "", "result" to "order_no=$order")
            if (System.currentTimeMillis() > deadline) break
            Thread.sleep(200)
        }
        return mapOf("resultStatus" to "4000", "memo" to "the order was not paid", "result" to "")
    }

    /** Whether the server holds the order paid; null for an order it does not know or no answer. */
    private fun paid(order: String): Boolean? = runCatching {
        val connection = URL("$BASE/alipay/query").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(JSONObject().put("order_no", order).toString().toByteArray()) }
        val answer = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        answer.optJSONObject("data")?.optBoolean("paid")
    }.getOrNull()

    companion object {
        private const val WAIT_MS = 5_000L
        private val BASE = System.getProperty("cloud.api.base", "http://localhost:18421").trimEnd('/')
    }
}
