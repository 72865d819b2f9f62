package com.landaRen.sdk.platform.module.login

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import app.h5log.LoginManager2
import com.landaRen.cloudgames.ys.R
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.bind.TaptapBindPhoneActivity
import com.landaren.zennorio.app.AppTour
import com.landaren.zennorio.main.LoginDriver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import testsupport.LocalServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** The login pages' steps that the password and TapTap logins share. */
object LoginPages {

    /** The phone page (or the account page, as the login config has it) after a logout: the main screen offers the saved account list, whose "another account" opens it. */
    fun phonePageAfterLogout(main: Activity, page: Class<*> = NewPhoneLoginActivity::class.java): ActivityController<SdkActivity> {
        AccountPages.logOut(main)
        main.findViewById<View>(R.id.homePageMask).performClick()
        val list = AccountPages.opened(SdkActivity::class.java, SelectUiActivity::class.java)
        LoginDriver.views(list.window.decorView).first { it is TextView && it.text == list.getString(R.string.another_account) }.performClick()
        return AccountPages.openedScreen(SdkActivity::class.java, page)
    }

    /** The TapTap entry of a login page, with [user] signed in to TapTap on the device (none: null). */
    fun tapTap(page: Activity, user: String?) {
        taplogin.LoginManager.getInstance().tapTapUser = user
        tick(page)
        // The login config turns TapTap on: the page shows its button.
        LoginDriver.button(page, R.string.tap_tap).also { assertTrue(it.isShown) }.performClick()
    }

    fun tick(page: Activity) = LoginDriver.views(page.window.decorView).filterIsInstance<CheckBox>().single().let { if (!it.isChecked) it.performClick() }

    /** A captcha the passport sent to a phone (its SMS), once the page asked for one. */
    fun captchaSent(phone: String): String {
        var code = ""
        LoginDriver.waitFor {
            code = JSONObject(LocalServer.post("/stub/captcha", """{"mobile":"$phone"}""")).optJSONObject("data")?.optString("captcha").orEmpty()
            code.isNotEmpty()
        }
        return code
    }
}

/**
 * The account page's password login: the passport stand-in signs in the account whose phone or email the
 * name is, and refuses a name it doesn't know with its error.
 */
@RunWith(RobolectricTestRunner::class)
class AccountPasswordLoginTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    /** An account that signed up elsewhere with its phone (and bound an email on the web page): its uid. */
    private fun signedUp(phone: String, email: String? = null): String {
        LocalServer.post("/account/login_captcha", """{"mobile":"$phone"}""")
        val account = JSONObject(LocalServer.post("/account/phone_login", """{"mobile":"$phone","captcha":"${LoginPages.captchaSent(phone)}"}""")).getJSONObject("data").getJSONObject("account")
        val uid = account.getString("uid")
        if (email != null) {
            val bind = URL("${LocalServer.BASE}/user/bind_email?uid=$uid&token=${account.getString("token")}&email=$email").openConnection() as HttpURLConnection
            bind.instanceFollowRedirects = false
            assertEquals(302, bind.responseCode)
        }
        return uid
    }

    private fun logIn(phonePage: Activity, name: String): Activity {
        LoginDriver.button(phonePage, R.string.account_login).performClick()
        val page = AccountPages.opened(SdkActivity::class.java, NewAccountLoginActivity::class.java)
        LoginPages.tick(page)
        val (account, password) = LoginDriver.inputs(page)
        account.setText(name)
        password.setText("secret")
        LoginDriver.button(page, R.string.enter_game).performClick()
        return page
    }

    @Test
    fun aPhoneOrEmailThePassportKnowsSignsInAndAnUnknownNameIsRefused() {
        val phoneUid = signedUp("13800000031")
        val emailUid = signedUp("13800000032", "bea@example.com")
        val (main, phonePage) = LoginDriver.openMainScreenAndLoginPage()

        val page = logIn(phonePage, "nobody@example.com")
        LoginDriver.waitFor { ShadowToast.getTextOfLatestToast() == "no account has this phone or email" }
        assertFalse(page.isFinishing)
        assertFalse(LoginManager2.isLoggedIn())

        LoginDriver.inputs(page)[0].setText("13800000031")
        LoginDriver.button(page, R.string.enter_game).performClick()
        LoginDriver.waitFor { LoginDriver.shown(main, R.id.userInfoLayout) }
        assertEquals(phoneUid, LoginManager2.getUserId())

        logIn(LoginPages.phonePageAfterLogout(main).get(), "bea@example.com")
        LoginDriver.waitFor { LoginDriver.shown(main, R.id.userInfoLayout) }
        assertEquals(emailUid, LoginManager2.getUserId())
    }
}

/**
 * TapTap login from the phone page: a TapTap user with no account binds a phone (captcha and bind) and
 * plays as that phone's account, which the user's next TapTap login signs in; after a logout the saved
 * list offers that TapTap login under the user's TapTap name and signs it in again.
 */
@RunWith(RobolectricTestRunner::class)
class TapTapLoginTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    /** The TapTap login of [user] from the phone page; after a logout, the saved list's entry of that name: the uid it signs in. */
    private fun tapTapAndFromSavedList(main: Activity, user: String): String {
        val page = LoginPages.phonePageAfterLogout(main)
        LoginPages.tapTap(page.get(), user)
        LoginDriver.waitFor { LoginDriver.shown(main, R.id.userInfoLayout) }
        val uid = LoginManager2.getUserId()
        AccountPages.logOut(main)
        main.findViewById<View>(R.id.homePageMask).performClick()
        val list = AccountPages.opened(SdkActivity::class.java, SelectUiActivity::class.java)
        // The login finished the phone page; under the list, Android destroys it.
        page.pause().stop().destroy()
        assertTrue(LoginDriver.views(list.window.decorView).any { it is TextView && it.isShown && it.text == user })
        LoginDriver.button(list, R.string.enter_game).performClick()
        LoginDriver.waitFor { LoginDriver.shown(main, R.id.userInfoLayout) }
        assertEquals(uid, LoginManager2.getUserId())
        return uid
    }

    /** The TapTap user, with no account yet, binds the phone on the page the login opens: the account it plays as. */
    private fun bindsPhone(main: Activity, page: ActivityController<out Activity>, user: String, phone: String): String {
        LoginPages.tapTap(page.get(), user)
        val bind = AccountPages.opened(SdkActivity::class.java, TaptapBindPhoneActivity::class.java)
        // The bind page is opened with CLEAR_TOP, which closes the phone page under it, as Android does.
        page.pause().stop().destroy()
        val (phoneInput, captcha) = LoginDriver.inputs(bind)
        phoneInput.setText(phone)
        ShadowToast.reset()
        LoginDriver.views(bind.window.decorView).first { it is TextView && it.isShown && it.text == bind.getString(R.string.get_code) }.performClick()
        val code = LoginPages.captchaSent(phone)
        LoginDriver.waitFor { ShadowToast.getTextOfLatestToast() == bind.getString(R.string.captcha_success) }
        captcha.setText(code)
        LoginDriver.button(bind, R.string.enter_game).performClick()
        LoginDriver.waitFor { LoginDriver.shown(main, R.id.userInfoLayout) }
        return LoginManager2.getUserId()
    }

    @Test
    fun aNewTapTapUserBindsAPhoneAndItsNextTapTapLoginSignsThatAccountInAgainFromTheSavedList() {
        val screens = AppTour.run(maxScreens = 4, pictures = File("target/screens-login"))
        val (main, page) = screens[2].activity to screens[3].controller
        LoginPages.tapTap(page.get(), null)
        LoginDriver.waitFor { ShadowToast.getTextOfLatestToast() == main.getString(R.string.login_failed) }
        assertFalse(LoginManager2.isLoggedIn())

        val ann = bindsPhone(main, page, "ann", "13800000033")
        val bob = bindsPhone(main, LoginPages.phonePageAfterLogout(main), "bob", "13800000034")
        assertNotEquals(ann, bob)

        assertEquals(ann, tapTapAndFromSavedList(main, "ann"))
        assertEquals(bob, tapTapAndFromSavedList(main, "bob"))
    }
}

/**
 * A login config of the account type opens the account page first: its TapTap entry signs each TapTap user
 * in to an account of its own, and fails while no TapTap user is signed in.
 */
@RunWith(RobolectricTestRunner::class)
class AccountPageTapTapLoginTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun theAccountPageOpensFirstAndItsTapTapEntrySignsEachTapTapUserIn() {
        LocalServer.post("/stub/config", """{"key":"login_type","value":"account"}""")
        val screens = AppTour.run(maxScreens = 4, pictures = File("target/screens-account-login"))
        val (main, page) = screens[2].activity to screens[3].activity
        assertEquals(NewAccountLoginActivity::class.java.name, page.intent.getStringExtra("model"))
        LoginPages.tapTap(page, null)
        LoginDriver.waitFor { ShadowToast.getTextOfLatestToast() == main.getString(R.string.login_failed) }
        assertFalse(LoginManager2.isLoggedIn())

        LoginPages.tapTap(page, "cal")
        LoginDriver.waitFor { LoginDriver.shown(main, R.id.userInfoLayout) }
        val cal = LoginManager2.getUserId()
        LoginPages.tapTap(LoginPages.phonePageAfterLogout(main, NewAccountLoginActivity::class.java).get(), "dee")
        LoginDriver.waitFor { LoginDriver.shown(main, R.id.userInfoLayout) }
        assertNotEquals(cal, LoginManager2.getUserId())
    }
}
