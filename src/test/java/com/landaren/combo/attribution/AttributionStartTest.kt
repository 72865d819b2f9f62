package com.landaren.combo.attribution

import android.provider.Settings
import android.telephony.TelephonyManager
import com.landaren.gamecloud.torvinor.TorviNorManager
import com.landaren.zennorio.app.AppTour
import com.landaren.zennorio.main.LoginDriver
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import testsupport.LocalServer
import java.io.File

/**
 * Attribution from the app's start: the combo client config turns attribution on, and once the
 * game reports its init the combo module loads the attribution bridge by name, which fetches its
 * report config from the stand-in, collects the device's fields and sends the first-launch report
 * with the device's time zone, carrier and id.
 */
@RunWith(RobolectricTestRunner::class)
class AttributionStartTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()

        /** What the app's attribution reports carried, as the stand-in keeps them. */
        fun sent(): List<JSONObject> {
            val bodies = JSONObject(LocalServer.post("/stub/uploads", """{"path":"/adsdk/dataUpload"}""")).getJSONArray("data")
            return (0 until bodies.length()).map {
                JSONArray(bodies.getString(it)).getJSONObject(0).getJSONObject("uploadContent").getJSONObject("attributionInfo")
            }
        }

        /** A start on a device of the test's own, then the game's init call into the combo SDK. */
        fun startOn(model: String, androidId: String) {
            val app = RuntimeEnvironment.getApplication()
            ShadowBuild.setModel(model)
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, androidId)
            shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimOperator("46001")
            AppTour.run(maxScreens = 3, pictures = File("target/screens-attribution"))
            TorviNorManager.instance.invoke("all_game_init", "", -1)
        }
    }

    @Test
    fun theFirstLaunchReportCarriesTheDeviceToTheStandIn() {
        startOn("Tab A7", "0a1b2c3d4e5f6a7b")
        LoginDriver.waitFor { sent().isNotEmpty() }
        val report = sent().single()
        assertEquals("active", report.getString("event_name"))
        assertEquals("Tab A7", report.getString("model"))
        assertEquals("0a1b2c3d4e5f6a7b", report.getString("androidid"))
        assertEquals("+08:00", report.getString("tz"))
        assertEquals("中国联通", report.getString("carrier"))
        val oaid = report.getString("oaid")
        assertEquals(if (oaid.isEmpty()) "0a1b2c3d4e5f6a7b" else oaid, report.getString("deviceid"))
        // A field the config does not ask for is sent empty.
        assertTrue(report.getString("screen_brightness").isEmpty())
    }
}
