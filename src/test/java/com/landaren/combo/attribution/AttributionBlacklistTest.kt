package com.landaren.combo.attribution

import app.bridge.AgentBridge
import com.landaren.combo.attribution.AttributionStartTest.Companion.sent
import com.landaren.combo.attribution.AttributionStartTest.Companion.startOn
import com.landaren.zennorio.main.LoginDriver
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.LocalServer

/** A device whose model the attribution config's blacklist names starts the SDK and sends nothing. */
@RunWith(RobolectricTestRunner::class)
class AttributionBlacklistTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun aBlacklistedDeviceSendsNoReport() {
        LocalServer.post("/stub/attributionBlacklist", """{"device_model":"Mi Pad 5","os_version":"*"}""")
        startOn("Mi Pad 5", "1b2c3d4e5f6a7b8c")
        LoginDriver.waitFor { AgentBridge.started }
        // Time for the config request, the collection and an upload, which the first-launch report would take.
        val until = System.currentTimeMillis() + 6_000
        LoginDriver.waitFor { System.currentTimeMillis() > until }
        assertEquals(emptyList<Any>(), sent())
    }
}
