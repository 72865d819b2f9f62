package com.landaren.combo.account

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.LocalServer

/** The game's goods list (login_list_goods), after a player has logged in from the app's main screen: the goods platform lists the goods asked for. */
@RunWith(RobolectricTestRunner::class)
class ComboGoodsTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    private fun listGoods(index: Int, params: JSONObject) = ComboGame.call(index, "login_list_goods", params.toString())

    private fun goods(answer: JSONObject) = JSONArray(answer.get("data").toString()).let { list -> (0 until list.length()).map { list.getJSONObject(it) } }

    @Test
    fun theGameListsTheGoodsItAsksFor() {
        ComboGame.logIn("13800000023")

        val coins = goods(listGoods(1, JSONObject().put("auth_key", "key-1").put("currency", "CNY").put("goods_type_list", "[\"ITEM_TYPE_COIN\"]")))
        assertEquals(listOf("coin_60", "coin_680"), coins.map { it.getString("goods_id") })
        assertEquals(listOf(600, 6800), coins.map { it.getInt("price") })
        val card = goods(listGoods(2, JSONObject().put("auth_key", "key-1").put("currency", "USD").put("goods_id_list", "[\"card_30\"]"))).single()
        assertEquals("card_30", card.getString("goods_id"))
        assertEquals("USD", card.getString("currency"))
        // Without the game's auth key the goods platform lists nothing.
        assertEquals(-118, listGoods(3, JSONObject().put("currency", "CNY")).getInt("ret"))
    }
}
