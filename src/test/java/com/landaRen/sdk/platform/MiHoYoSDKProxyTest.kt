/*
 * Runs the SDK proxy's init and pay entry points under Robolectric, against the local server
 * started once for the class. Before every test, initSdk builds a host activity and calls init. It
 * then spins the main looper through waitFor until the init callback fires. Each test then calls
 * pay or payWithPlat and reads the lines that the shared payCallback appends to results. Outcomes
 * that arrive later are awaited through waitFor, while the two refusals that pay gives before it
 * returns are asserted straight after the call.
 */
package com.landaRen.sdk.platform

import android.app.Activity
import android.os.Looper
import com.landaRen.sdk.platform.callback.CloudPayCallback
import com.landaRen.sdk.platform.callback.InitCallback
import com.landaRen.sdk.platform.callback.PayCallback
import com.landaRen.sdk.platform.config.GameConfig
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.torvinor.module.platform.data.SDKData
import com.torvinor.module.platform.data.UserData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.LocalServer

/**
 * The platform SDK's entry as the game calls it: init hands on to InitManager with the game's
 * activity and config; pays go through PayManager and end unpaid, as the pay service here never
 * takes money.
 */
@RunWith(RobolectricTestRunner::class)
class MiHoYoSDKProxyTest {

    /**
     * Started once before any test in the class, so that init and every pay request have a server
     * to reach.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    private lateinit var host: Activity
    /**
     * Each callback appends one line that starts with which callback fired and the pay type, so an
     * assertion checks both the outcome and that only one answer came.
     */
    private val results = mutableListOf<String>()

    /**
     * Shared by all tests; it implements every CloudPayCallback method, including the
     * WeChat-not-installed case, so no answer goes unrecorded.
     */
    private val payCallback = object : CloudPayCallback {
        override fun onSuccess(payType: Int, msg: String?, userData: Map<String, Any>?) { results += "success $payType" }
        override fun onFailed(payType: Int, msg: String?) { results += "failed $payType $msg" }
        override fun onCancel(payType: Int, msg: String?) { results += "cancel $payType $msg" }
        override fun onUnknown(msg: String?) { results += "unknown $msg" }
        override fun onWechatNotInstall() { results += "no wechat" }
    }

    /**
     * Runs all due main-looper tasks, then checks the condition. Posted callbacks only run inside
     * idle(), so a result delivered on the main thread would never show without it. Polls every 50
     * ms and fails after 60 seconds.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // Checked after the condition, so a condition met on the last poll before the deadline
            // still passes.
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
    }

    @Before
    fun initSdk() {
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Set from inside the callback's closure and read by waitFor's lambda on the same thread.
        var initialised = false
        MiHoYoSDKProxy.getInstance().init(host, GameConfig("hk4e_cn", "app-key", "1"), object : InitCallback {
            override fun onSuccess() { initialised = true }
        })
        waitFor { initialised }
    }

    @Test
    fun initStoresTheGameActivityAndConfig() {
        assertSame(host, MDKConfig.getInstance().activity)
        assertEquals("hk4e_cn", MDKConfig.getInstance().gameConfig.gameKey)
    }

    @Test
    fun cloudPayWithAlipayEndsUnpaid() {
        MiHoYoSDKProxy.getInstance().payWithPlat(host, 1, "order-info", false, payCallback)
        waitFor { results.isNotEmpty() }
        assertEquals(1, results.size)
        // Only the prefix is fixed, the failed callback with pay type 1; the message may be
        // anything, and it is printed if the assertion fails.
        assertTrue(results[0], results[0].startsWith("failed 1"))
    }

    @Test
    fun payNeedsALoggedInAccount() {
        // With no account the refusal comes back before pay returns, which is why no waitFor is
        // needed.
        MDKConfig.getInstance().currentAccount = null
        MiHoYoSDKProxy.getInstance().pay(600, "crystals", "", "6", "r1", "role", "s1", "", payCallback)
        assertEquals(listOf("failed 0 请先登录"), results)
    }

    @Test
    fun payOfAnotherAccountThanTheGameLoggedInIsRefused() {
        MDKConfig.getInstance().currentAccount = Account().apply { uid = "1001"; token = "t"; type = 1 }
        // The game's openId 2002 differs from the SDK account's uid 1001, and pay refuses this at
        // once with pay type 0.
        SDKData.instance.userData = UserData().apply { openId = "2002" }
        MiHoYoSDKProxy.getInstance().pay(600, "crystals", "", "6", "r1", "role", "s1", "", payCallback)
        assertEquals(listOf("failed 0 account id mismatch"), results)
    }

    @Test
    fun payWhoseAccountCheckFailsIsCancelled() {
        MDKConfig.getInstance().currentAccount = Account().apply { uid = "1001"; token = "t"; type = 1 }
        // This account passes the local checks, so pay goes on to a verify request; its failure
        // comes later as a cancel, hence the wait.
        MiHoYoSDKProxy.getInstance().pay(600, "crystals", "", "6", "r1", "role", "s1", "", payCallback)
        waitFor { results.isNotEmpty() }
        assertEquals(listOf("cancel 0 mdk pay cancel:check verify request error"), results)
    }
}
