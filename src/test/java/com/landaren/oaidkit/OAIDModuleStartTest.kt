package com.landaren.oaidkit

import app.oaid2.OaidHelper
import com.landaren.zennorio.app.AppTour
import com.landaren.zennorio.main.LoginDriver
import com.torvinor.support.base.getMd5
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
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
 * package into files/oaid.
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
    fun theStartReplacesADamagedCertWithTheOneForThePackageAndAsksTheDeviceForItsIds() {
        cert.parentFile!!.mkdirs()
        cert.writeText("-----BEGIN CERTIFICATE-----\ncut off")
        val damaged = cert.getMd5()
        AppTour.run(maxScreens = 3, pictures = File("target/screens-oaid"))
        LoginDriver.waitFor { certNamesThisPackage() }
        assertNotEquals(damaged, cert.getMd5())
        // The device stand-in has no id service: the SDK's "not supported" code is the id, and the
        // code keeps no such id and sends none.
        LoginDriver.waitFor { OaidHelper.getOaid().isNotEmpty() }
        assertEquals("error_1008005", OaidHelper.getOaid())
        assertTrue(app.getSharedPreferences("SDK_OAIDKIT", 0).all.isEmpty())
        assertEquals(null, device.identity.OaidProvider().getValue())
    }
}
