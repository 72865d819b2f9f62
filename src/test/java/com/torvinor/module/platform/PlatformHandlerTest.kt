/*
 * Tests the combo login check against the stub passport in `LocalServer`, which starts once for
 * the class. Both tests first set `SDKConfig.instance.activity` to a new host activity. Each then
 * calls one of the two `loginVerify` overloads and polls a local flag. The polling loop idles the
 * main looper so that callbacks posted there run. The first test expects the refusal code and
 * toast and no stored user. The second logs in through the stub to get a real uid and token, then
 * resets the stored user in `finally`.
 */
package com.torvinor.module.platform

import android.app.Activity
import android.os.Looper
import com.torvinor.framework.base.SDKConfig
import com.torvinor.module.platform.data.SDKData
import com.landaren.combo.interf.IAccountModule
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.LocalServer

/** The combo login verify: a channel login whose token the passport did not issue is refused, a verified one tells its listener. */
@RunWith(RobolectricTestRunner::class)
class PlatformHandlerTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun aLoginWithATokenThePassportDidNotIssueIsRefused() {
        // Sets the activity the SDK uses while verifying; this test later expects a toast.
        SDKConfig.instance.activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var failed: Int? = null
        PlatformHandler.getInstance().loginVerify(null, JSONObject().put("uid", "1001").put("token", "forged"), null, null,
            object : IAccountModule.ILoginCallback {
                // Both of the other callbacks throw, so only onFailed can end the wait without
                // failing the test.
                override fun onSuccess(message: String, entity: IAccountModule.ComboLoginResponseEntity) = error("verified")
                override fun onFailed(code: Int, e: Exception) { failed = code }
                override fun onCancel() = error("cancelled")
            })
        // The loop ends once onFailed has set `failed`; it fails through the assertion once the
        // deadline passes.
        val deadline = System.currentTimeMillis() + 60_000
        while (failed == null) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep gives the request threads time between passes of the looper.
            Thread.sleep(50)
        }
        assertEquals(-106, failed)
        assertEquals("login token invalid", ShadowToast.getTextOfLatestToast())
        // A refused login leaves the stored user empty.
        assertNull(SDKData.instance.userData)
    }

    @Test
    fun aLoginVerifiedWithAListenerTellsIt() {
        SDKConfig.instance.activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The stub requests a captcha and hands it back through its own endpoint; the phone login
        // with that captcha then yields a uid and token that the passport issued.
        LocalServer.post("/account/login_captcha", """{"mobile":"13800000049"}""")
        val captcha = JSONObject(LocalServer.post("/stub/captcha", """{"mobile":"13800000049"}""")).getJSONObject("data").getString("captcha")
        val account = JSONObject(LocalServer.post("/account/phone_login", """{"mobile":"13800000049","captcha":"$captcha"}"""))
            .getJSONObject("data").getJSONObject("account")
        var told = false
        try {
            PlatformHandler.getInstance().loginVerify(JSONObject().put("uid", account.getString("uid")).put("token", account.getString("token")),
                object : PlatformHandler.LoginListener {
                    override fun onSuccess() { told = true }
                })
            val deadline = System.currentTimeMillis() + 60_000
            while (!told) {
                assertTrue("listener not told", System.currentTimeMillis() < deadline)
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
        } finally {
            // Resetting the stored user keeps this login from carrying over into later tests in
            // the same process.
            SDKData.instance.userData = null
        }
    }
}
