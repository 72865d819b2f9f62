package com.landaren.oaidkit

import app.oaid2.OaidHelper
import com.landaren.combo.attribution.AttributionStartTest
import com.landaren.gamecloud.torvinor.TorviNorManager
import com.landaren.zennorio.app.AppTour
import com.landaren.zennorio.main.LoginDriver
import com.torvinor.support.base.getMd5
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import android.provider.Settings
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Base64
import testsupport.LocalServer

/**
 * The device id (OAID) from the app's start: the combo client config that the splash pulls turns
 * the OAID module on, which asks the device for its ids and fetches the id SDK's cert for the app's
 * package into files/oaid. The device refuses the damaged cert the first init finds; the next
 * start's init reads the fetched cert, and the device's id is stored, and sent in the attribution report.
 */
@RunWith(RobolectricTestRunner::class)
class OAIDModuleStartTest {


    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private val cert get() = File(app.filesDir, "oaid/${OAIDModule.CERT_NAME}")

    private fun certNamesThisPackage() =
        cert.exists() && cert.readText().contains(Base64.getEncoder().encodeToString("oaid:${app.packageName}".toByteArray()))

    // One start per test class: the combo SDK's modules and its config stay with the first app.
    @Test
    fun theStartReplacesADamagedCertSoTheNextInitStoresAndSendsTheDeviceId() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071")
        cert.parentFile!!.mkdirs()
        cert.writeText("-----BEGIN CERTIFICATE-----\ncut off")
        val damaged = cert.getMd5()
        AppTour.run(maxScreens = 3, pictures = File("target/screens-oaid"))
        LoginDriver.waitFor { certNamesThisPackage() }
        assertNotEquals(damaged, cert.getMd5())
        // The device refused the damaged cert: its "not supported" code is the id, kept and sent nowhere.
        LoginDriver.waitFor { OaidHelper.getOaid().isNotEmpty() }
        assertEquals("error_1008005", OaidHelper.getOaid())
        assertTrue(app.getSharedPreferences("SDK_OAIDKIT", 0).all.isEmpty())
        // The next start (a new process, so the init runs again) gives the device the fetched cert.
        OaidHelper::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(null, false)
        OAIDModule.initOAID(app)
        val stored = app.getSharedPreferences("SDK_OAIDKIT", 0)
        LoginDriver.waitFor { stored.getString("aaid_key", "")!!.isNotEmpty() }
        val oaid = stored.getString("oaid_key", "")!!
        assertTrue(oaid.isNotEmpty() && !oaid.startsWith("error_"))
        // The game's init starts attribution, whose first-launch report carries the id as the device's.
        TorviNorManager.instance.invoke("all_game_init", "", -1)
        LoginDriver.waitFor { AttributionStartTest.sent().isNotEmpty() }
        val report = AttributionStartTest.sent().single()
        assertEquals(oaid, report.getString("oaid"))
        assertEquals(oaid, report.getString("deviceid"))
    }
}
