/*
 * Runs two Robolectric tests against the local passport server; each first posts its phone to the
 * server's deactivate stub, so a later login or bind of that phone is expected to stop at the
 * reactivation page. The first test drives a phone login to that page, backs out to a fresh phone
 * login page, then logs in again and confirms. The second test plays as a guest, opens the guest
 * bind page through a payment, binds the deactivated phone and confirms there. The two tests
 * deactivate different phone numbers.
 */
package com.landaRen.sdk.platform.module.login.reactive

import android.widget.TextView
import app.h5log.LoginManager2
import com.landaRen.cloudgames.ys.R
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.bind.BindSuccessTipsActivity
import com.landaRen.sdk.platform.module.bind.NewGuestBindPhoneActivity
import com.landaRen.sdk.platform.module.login.AccountPages
import com.landaRen.sdk.platform.module.login.NewPhoneLoginActivity
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaren.zennorio.main.LoginDriver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testsupport.LocalServer

/** A deactivated account's phone login opens the reactivation page; back leads to the phone login, and reactivating logs it in. */
@RunWith(RobolectricTestRunner::class)
class ReactivateAccountTest {

    /**
     * The server is started once per class, before any test posts to its stubs; JvmStatic turns
     * the companion function into the static method that JUnit 4's BeforeClass needs.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    /**
     * Fills the captcha field (input index 1) with the captcha that LoginDriver gets for the phone
     * through the button labelled by the getCode string resource. It then taps enter game and
     * returns the reactivation page that opens; the cast throws if that page is not an
     * SdkActivity.
     */
    private fun logInTo(page: SdkActivity, phone: String, getCode: Int): SdkActivity {
        LoginDriver.inputs(page)[1].setText(LoginDriver.captchaFor(page, phone, getCode))
        LoginDriver.button(page, R.string.enter_game).performClick()
        return AccountPages.opened(SdkActivity::class.java, NewReactivateActivity::class.java) as SdkActivity
    }

    @Test
    fun aDeactivatedAccountLogsInOnceReactivated() {
        val phone = "13800000031"
        LocalServer.post("/stub/deactivate", """{"mobile":"$phone"}""")
        val (main, login) = LoginDriver.openMainScreenAndLoginPage()

        // A first login of the deactivated phone must stop at the reactivation page. Pressing back
        // there must not sign in, and it leads to a new phone login page.
        val reactivate = logInTo(login, phone, R.string.input_get_code)
        reactivate.onBackPressed()
        assertFalse(LoginDriver.shown(main, R.id.userInfoLayout))
        val again = AccountPages.opened(SdkActivity::class.java, NewPhoneLoginActivity::class.java) as SdkActivity

        // The second login reaches the reactivation page again, this time through the re-get-code
        // label. Its confirm button reactivates the account, which then shows on the main screen.
        LoginDriver.button(logInTo(again, phone, R.string.input_re_get_code), R.string.reactivate_confirm).performClick()
        LoginDriver.waitFor { LoginDriver.shown(main, R.id.userInfoLayout) }
        // The account the passport manager holds must be the one LoginManager2 reports as signed
        // in.
        assertEquals(MDKAccountManager.getCurrentAccount()!!.uid, LoginManager2.getUserId())
    }

}

/** A guest's phone bind of a deactivated account goes on once the reactivation page reactivates it. */
@RunWith(RobolectricTestRunner::class)
class ReactivateGuestBindTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun aGuestBindsADeactivatedPhoneOnceItIsReactivated() {
        val phone = "13800000032"
        LocalServer.post("/stub/deactivate", """{"mobile":"$phone"}""")
        // Paying as a guest is what opens the guest phone bind page.
        AccountPages.playingAsGuest()
        val guest = MDKAccountManager.getCurrentAccount()!!.uid
        AccountPages.pay()
        val bind = AccountPages.opened(SdkActivity::class.java, NewGuestBindPhoneActivity::class.java)
        LoginDriver.inputs(bind)[0].setText(phone)
        // Only a visible TextView with the get-code text matches, so a hidden copy with the same
        // label cannot be tapped.
        LoginDriver.views(bind.window.decorView).filterIsInstance<TextView>().first { it.isShown && it.text == bind.getString(R.string.get_code) }.performClick()
        var code = ""
        // Polls the captcha stub until data.captcha comes back non-empty. Because optJSONObject
        // and optString are used, a reply without the field gives an empty string and another
        // round instead of an exception.
        LoginDriver.waitFor {
            code = JSONObject(LocalServer.post("/stub/captcha", """{"mobile":"$phone"}""")).optJSONObject("data")?.optString("captcha").orEmpty()
            code.isNotEmpty()
        }
        // Waits for the success toast, so the page has handled the send before the code is typed.
        LoginDriver.waitFor { ShadowToast.getTextOfLatestToast() == bind.getString(R.string.captcha_success) }
        LoginDriver.inputs(bind)[1].setText(code)
        LoginDriver.button(bind, R.string.bind).performClick()

        // Binding a deactivated phone opens the reactivation page; confirming there goes on to the
        // bind success tips. The current account's type is then 1 and its uid is no longer the
        // guest's.
        val reactivate = AccountPages.opened(SdkActivity::class.java, NewReactivateActivity::class.java)
        LoginDriver.button(reactivate, R.string.reactivate_confirm).performClick()
        AccountPages.opened(SdkActivity::class.java, BindSuccessTipsActivity::class.java)
        assertEquals(1, MDKAccountManager.getCurrentAccount()!!.type)
        assertNotEquals(guest, MDKAccountManager.getCurrentAccount()!!.uid)
    }
}
