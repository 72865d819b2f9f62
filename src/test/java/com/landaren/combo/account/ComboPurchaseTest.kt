package com.landaren.combo.account

import com.landaren.gamecloud.torvinor.TorviNorManager
import com.landaren.zennorio.main.LoginDriver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.LocalServer

/**
 * A purchase as the game makes it, after a player has logged in from the app's main screen: it
 * gets its prices and an order from the combo server, and the order stays unpaid.
 */
@RunWith(RobolectricTestRunner::class)
class ComboPurchaseTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    private val answers = mutableMapOf<Int, JSONObject>()

    private fun logIn(phone: String) {
        val (main, page) = LoginDriver.openMainScreenAndLoginPage()
        LoginDriver.logIn(main, page, phone)
        TorviNorManager.instance.setObserver(object : TorviNorManager.TorviNorObserver() {
            override fun onUnitySend(message: String) {
                val json = JSONObject(message)
                answers[json.getInt("index")] = JSONObject(json.getString("data"))
            }
        })
    }

    private fun call(index: Int, command: String, params: String): JSONObject {
        TorviNorManager.instance.invoke(command, params, index)
        LoginDriver.waitFor { answers.containsKey(index) }
        return answers.getValue(index)
    }

    @Test
    fun aPurchaseGetsPricesAndAnUnpaidOrder() {
        logIn("13800000022")
        val products = """[{"product_id":"crystal_60","price_tier":"tier_6"},{"product_id":"crystal_300","price_tier":"tier_30"}]"""
        val list = call(1, "login_get_product_list", JSONObject().put("currency", "CNY").put("data", products).toString())
        assertEquals(0, list.getInt("ret"))
        val prices = list.get("data").toString()
        assertTrue(prices, prices.contains("crystal_60") && prices.contains("¥6.00") && prices.contains("crystal_300") && prices.contains("¥30.00"))

        // A list of no products asks the server nothing.
        assertEquals(-118, call(4, "login_get_product_list", """{"currency":"CNY","data":"[]"}""").getInt("ret"))

        val pay = JSONObject().put("amount", 600).put("product_id", "crystal_60").put("currency", "CNY").put("price_tier", "tier_6")
        val paid = call(2, "login_pay", pay.toString())
        assertEquals(-107, paid.getInt("ret"))
        val order = Regex("order (co\\d+)").find(paid.getString("msg"))!!.groupValues[1]
        assertTrue(LocalServer.post("/cloud-order/api/checkOrder", """{"order_no":"$order"}""").contains("UNPAID"))

        // A tier the server does not hold creates no order.
        val wrong = call(3, "login_pay", pay.put("price_tier", "tier_0").toString())
        assertEquals(-107, wrong.getInt("ret"))
        assertTrue(wrong.getString("msg"), wrong.getString("msg").contains("unknown price tier"))
    }
}
