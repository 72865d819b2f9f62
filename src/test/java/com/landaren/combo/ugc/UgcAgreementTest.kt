package com.landaren.combo.ugc

import android.widget.Button
import com.landaren.combo.language.MultiLangManager
import com.landaren.gamecloud.torvinor.TorviNorManager
import com.landaren.zennorio.app.AppTour
import com.landaren.zennorio.main.LoginDriver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.LocalServer
import java.io.File

/**
 * The forum agreement as the game asks for it once a role has entered: the forum gateway on this
 * machine says whether that role agreed; a role that has not sees the dialog and agrees there.
 */
@RunWith(RobolectricTestRunner::class)
class UgcAgreementTest {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() = LocalServer.start()
    }

    private val answers = mutableMapOf<Int, JSONObject>()

    private fun ask(index: Int, role: String, token: String): JSONObject {
        TorviNorManager.instance.invoke("all_enter_game", """{"role_id":"$role","server_id":"cn_gf01"}""", -1)
        TorviNorManager.instance.invoke("ugc_set_token", token, -1)
        TorviNorManager.instance.invoke("ugc_show_bbs_agreement", """{"scheme_domain":"${LocalServer.BASE}/?from=game"}""", index)
        return answers.getOrPut(index) {
            LoginDriver.waitFor { answers.containsKey(index) || AppTour.showing() is UgcAgreementDialog }
            if (!answers.containsKey(index)) {
                val dialog = AppTour.showing()!!
                LoginDriver.views(dialog.window!!.decorView).filterIsInstance<Button>()
                    .first { it.text == MultiLangManager.getString("accept") }.performClick()
                LoginDriver.waitFor { answers.containsKey(index) }
            }
            answers.getValue(index)
        }
    }

    private fun token(role: String) = JSONObject(LocalServer.post("/stub/ugcToken", """{"uid":"$role"}""")).getJSONObject("data").getString("token")

    @Test
    fun aRoleAgreesOnceAndIsNotAskedAgain() {
        AppTour.run(maxScreens = 3, pictures = File("target/screens-ugc"))
        TorviNorManager.instance.setObserver(object : TorviNorManager.TorviNorObserver() {
            override fun onUnitySend(message: String) {
                val json = JSONObject(message)
                answers[json.getInt("index")] = JSONObject(json.getString("data"))
            }
        })
        val token = token("r1001")
        assertEquals(0, ask(1, "r1001", token).getInt("ret"))
        assertEquals(1, ask(2, "r1001", token).getInt("ret"))
        // A token the forum did not issue to that role is refused before any dialog.
        assertEquals(-2, ask(3, "r1002", token).getInt("ret"))
    }
}
