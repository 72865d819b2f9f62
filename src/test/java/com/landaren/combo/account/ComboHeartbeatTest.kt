package com.landaren.combo.account

import com.landaren.gamecloud.torvinor.TorviNorManager
import com.landaren.zennorio.main.LoginDriver
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.LocalServer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A minor's play time: after a login from the app's main screen, the game enters with its role,
 * the heartbeat reports the time played, and the combo server ends it at the account's limit.
 */
@RunWith(RobolectricTestRunner::class)
class ComboHeartbeatTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun theHeartbeatOfAMinorEndsAtItsPlayLimit() {
        LocalServer.post("/stub/playLimit", """{"mobile":"13800000023","limit":"300"}""")
        val (main, page) = LoginDriver.openMainScreenAndLoginPage()
        LoginDriver.logIn(main, page, "13800000023")
        val notices = CopyOnWriteArrayList<String>()
        TorviNorManager.instance.setObserver(object : TorviNorManager.TorviNorObserver() {
            override fun onUnitySend(message: String) {
                JSONObject(message).takeIf { it.optString("event") == "anti_addiction" }?.let { notices += it.getString("params") }
            }
        })
        TorviNorManager.instance.invoke("login_will_enter_game", """{"server_id":"cn_gf01","role_id":"100023"}""", 1)
        LoginDriver.waitFor { notices.isNotEmpty() }
        assertTrue(notices[0], notices[0].contains("300 s played of the 300 s allowed"))
    }
}
