package com.torvinor.framework

import com.landaren.gamecloud.torvinor.TorviNorManager
import com.torvinor.openapi.ComboApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The "inner" game commands that read the SDK's settings back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ComboApplication::class)
class InnerModuleTest {

    @Test
    fun gameReadsTheUrlsOfTheCurrentEnvironment() {
        val traceUrl = TorviNorManager.instance.invokeReturn("inner_sdk_inner_get_url", "traceUrl")
        assertTrue(traceUrl!!.endsWith("/report/trace"))
        // An unknown key reads as "", an unknown function as the -10 answer.
        assertEquals("", TorviNorManager.instance.invokeReturn("inner_sdk_inner_get_url", "no_such_url"))
        assertTrue(TorviNorManager.instance.invokeReturn("inner_no_such", "")!!.contains("\"ret\":\"-10\""))
    }
}
