package com.landaren.zennorio.main

import android.widget.TextView
import com.landaRen.cloudgames.ys.R
import com.landaren.combo.info.SDKInfo
import com.torvinor.module.platform.zxing.android.CaptureActivity
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.LocalServer

/** Scan QR on the home page: the scanner screen opens, a code that is no login code is refused, and a device's login code is confirmed with the player's account. */
@RunWith(RobolectricTestRunner::class)
class ScanQrLoginTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun aLoggedInPlayerScansADevicesLoginCodeAndConfirmsIt() {
        val app = RuntimeEnvironment.getApplication()
        val (main, page) = LoginDriver.openMainScreenAndLoginPage()
        LoginDriver.logIn(main, page, "13800000016")
        // The combo config turns QR login on for this channel: the home page shows its scan button.
        LoginDriver.waitFor { LoginDriver.shown(main, R.id.btnScanQrcode) }

        main.findViewById<android.view.View>(R.id.btnScanQrcode).performClick()
        var intent: android.content.Intent? = null
        LoginDriver.waitFor {
            intent = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == CaptureActivity::class.java.name }
            intent != null
        }
        val scanner = Robolectric.buildActivity(CaptureActivity::class.java, intent).setup().get()
        assertTrue(LoginDriver.views(scanner.window.decorView).any { (it as? TextView)?.text == "Scan QR code" })

        // A code that is no login code: refused, and the scanner stays for another.
        scanner.onCodeRead("https://example.invalid/hello")
        val refused = "This QR code is not valid."
        LoginDriver.waitFor {
            ShadowToast.getTextOfLatestToast() == refused ||
                ShadowDialog.getLatestDialog()?.let { d -> LoginDriver.views(d.window!!.decorView).any { (it as? TextView)?.text == refused } } == true
        }
        assertFalse(scanner.isFinishing)

        // A device shows its login code; the scanner reads it, the stand-in takes the scan, the player confirms.
        val shown = JSONObject(LocalServer.post("/stub/qrTicket", """{"app_id":${SDKInfo.envInfo.appId}}""")).getJSONObject("data")
        scanner.onCodeRead(shown.getString("url"))
        LoginDriver.waitFor { scanner.isFinishing }
        val confirm = ShadowDialog.getLatestDialog()
        LoginDriver.views(confirm.window!!.decorView).first { (it as? TextView)?.text == "Log in" }.performClick()
        LoginDriver.waitFor {
            JSONObject(LocalServer.post("/stub/qrStatus", """{"ticket":"${shown.getString("ticket")}"}""")).getJSONObject("data").getString("stat") == "Confirmed"
        }
    }
}
