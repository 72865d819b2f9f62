/*
 * Drives whole account, bind, pay and link flows of the app under Robolectric, against
 * LocalServer. The AccountPages object holds the shared steps. It finds and builds the next
 * started screen of a given class and model. It chains a login, a logout, guest play and a pay
 * through the real-name page to the cashier. Each test class starts the server once and runs one
 * flow through these steps. The tests wait through LoginDriver.waitFor. They read or cause
 * server-side events, such as a sent captcha or a paid order, with LocalServer.post on /stub
 * paths.
 */
package com.landaRen.sdk.platform.module.login

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.h5log.LoginManager2
import com.landaRen.cloudgames.ys.R
import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaRen.sdk.platform.SchemeActivity
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.PayCallback
import com.landaRen.sdk.platform.callback.WebBindCallback
import com.landaRen.sdk.platform.module.login.auth.AuthLoginManager
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.pay.PayActivity
import com.landaRen.sdk.platform.module.pay.view.PayLoadingBtn
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.support.utils.StringUtils
import com.landaRen.sdk.platform.module.realname.NewRealNameActivity
import com.landaren.combo.AlertActivity
import com.landaren.combo.ConfirmActivity
import com.landaren.combo.MHYCombo
import com.landaren.gamecloud.torvinor.TorviNorManager
import com.landaren.zennorio.main.LoginDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import testsupport.LocalServer
import testsupport.WebEngine
import java.time.Duration

/** The account pages' shared steps: screens the app opens, a login and a logout from the main screen. */
object AccountPages {
    /**
     * The app's own starts are recorded on the application's shadow, not on any single activity's.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The next screen of the given kind the app opens, built as Android would. */
    fun opened(type: Class<out Activity>, model: Class<*>? = null): Activity = openedScreen(type, model).get()

    /** The same, with the screen's controller, for a test that leaves the screen and comes back or closes it. */
    fun <T : Activity> openedScreen(type: Class<T>, model: Class<*>? = null): org.robolectric.android.controller.ActivityController<T> {
        // Assigned inside the waitFor lambda and read after it returns.
        var intent: Intent? = null
        LoginDriver.waitFor {
            // Pops recorded starts until one matches or none are left. Starts that don't match are
            // consumed, so a later call can't find them.
            intent = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull {
                // With a model, the intent's "model" extra must also name it; SdkActivity hosts
                // many pages, and only the model tells them apart.
                it.component?.className == type.name && (model == null || it.getStringExtra("model") == model.name)
            }
            intent != null
        }
        // setup() runs the screen through create, start and resume, so it is live before the
        // caller touches it.
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** A player signed in with a phone pays, gives a real name on the pay's real-name page and reaches the cashier. */
    fun atTheCashier(phone: String): Pair<org.robolectric.android.controller.ActivityController<SdkActivity>, List<String>> {
        loggedIn(phone)
        // The list is returned empty and fills only as the pay's callbacks fire later.
        val results = pay()
        val realName = opened(SdkActivity::class.java, NewRealNameActivity::class.java)
        val (name, card) = LoginDriver.inputs(realName)
        name.setText("Han Meimei")
        // A card number this flow expects to be accepted, so the pay goes on to the cashier.
        card.setText("110105199001011234")
        LoginDriver.button(realName, R.string.realname_button_finish).performClick()
        // The controller comes back with the results, so a caller can pause, resume or destroy the
        // cashier.
        return openedScreen(SdkActivity::class.java, PayActivity::class.java) to results
    }

    /** Taps the cashier's pay button (Alipay, the way offered first) and answers the order it makes. */
    fun placeOrder(cashier: SdkActivity): String {
        // Read before the tap, so the wait below needs an id that is new and not empty. A second
        // call after an earlier order therefore waits for a different order.
        val before = MiHoYoSDKProxy.getInstance().lastOrderId
        LoginDriver.views(cashier.window.decorView).filterIsInstance<PayLoadingBtn>().single().performClick()
        LoginDriver.waitFor { MiHoYoSDKProxy.getInstance().lastOrderId.let { it != before && it.isNotEmpty() } }
        return MiHoYoSDKProxy.getInstance().lastOrderId
    }

    /** Once the cashier shows the pay paid, with nothing told the game yet, its back-to-game button closes it. */
    fun backToTheGameOncePaid(controller: org.robolectric.android.controller.ActivityController<SdkActivity>, results: List<String>) {
        val cashier = controller.get()
        // The pay counts as done only when a shown TextView reads the pay_success text.
        LoginDriver.waitFor { LoginDriver.views(cashier.window.decorView).any { it is android.widget.TextView && it.isShown && it.text == MDKTools.getString("pay_success") } }
        // Nothing may be told to the game while the cashier still shows the paid state.
        assertTrue(results.toString(), results.isEmpty())
        // The button's text is pay_back_game formatted with an empty argument, so it must be
        // formatted the same way here to match.
        LoginDriver.views(cashier.window.decorView).first { it is Button && it.text == StringUtils.safeFormat(MDKTools.getString("pay_back_game"), "") }.performClick()
        // Runs the cashier's lifecycle down to destroy. Callers then expect exactly one success,
        // so the game hears of the pay during the tap or this teardown.
        controller.pause().stop().destroy()
    }

    fun loggedIn(phone: String): Activity {
        val (main, page) = LoginDriver.openMainScreenAndLoginPage()
        LoginDriver.logIn(main, page, phone)
        return main
    }

    /** The game pays for 60 crystals at 6 yuan; the pay's answers are collected. */
    fun pay(): List<String> {
        // Filled by the callbacks below. The caller reads it only after later steps, when it is
        // expected to be empty while the pay is still open.
        val results = mutableListOf<String>()
        MiHoYoSDKProxy.getInstance().pay(60, "60 crystals", "crystals for the game", "6", "r1", "role", "s1", "", object : PayCallback {
            override fun onSuccess(payType: Int, msg: String?, userData: Map<String, Any>?) { results += "success" }
            override fun onFailed(payType: Int, msg: String?) { results += "failed $msg" }
            override fun onCancel(payType: Int, msg: String?) { results += "cancel $msg" }
            override fun onUnknown(msg: String?) { results += "unknown $msg" }
        })
        return results
    }

    /** The app from its start to its main screen, where the player plays as a guest. */
    fun playingAsGuest(): Activity {
        val (main, page) = LoginDriver.openMainScreenAndLoginPage()
        // The login page's only checkbox is ticked before the guest button; single() fails if the
        // page has any other number of checkboxes.
        LoginDriver.views(page.window.decorView).filterIsInstance<CheckBox>().single().performClick()
        LoginDriver.button(page, R.string.fast_game).performClick()
        LoginDriver.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The user-info layout shown on the main screen marks the login as done.
        LoginDriver.waitFor { LoginDriver.shown(main, R.id.userInfoLayout) }
        return main
    }

    fun logOut(main: Activity) {
        main.findViewById<View>(R.id.btnLogout).performClick()
        // The logout is confirmed on ConfirmActivity by the button with the combo_platform_ensure
        // text.
        LoginDriver.views(opened(ConfirmActivity::class.java).window.decorView).first { it is Button && it.text == app.getString(R.string.combo_platform_ensure) }.performClick()
        // The login button showing again marks the logout as done.
        LoginDriver.waitFor { LoginDriver.shown(main, R.id.btnLogin) }
    }

    /** The web page the SDK shows over the app. */
    fun shownWebPage(): WebView {
        var web: WebView? = null
        LoginDriver.waitFor {
            // Takes the first WebView inside the latest dialog, and only while that dialog is
            // showing.
            web = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { d -> LoginDriver.views(d.window!!.decorView).filterIsInstance<WebView>().firstOrNull() }
            web != null
        }
        return web!!
    }
}

/** After a logout, the main screen offers the saved account, which signs in again. */
@RunWith(RobolectricTestRunner::class)
class AccountListLoginTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun afterALogoutATapOnTheMainScreenOffersTheSavedAccountWhichSignsInAgain() {
        val main = AccountPages.loggedIn("13800000011")
        // Kept so that the login after the logout can be shown to bring back the same user.
        val uid = LoginManager2.getUserId()
        AccountPages.logOut(main)

        // Tapping the mask on the logged-out main screen opens the saved-account list.
        main.findViewById<View>(R.id.homePageMask).performClick()
        val list = AccountPages.opened(SdkActivity::class.java, SelectUiActivity::class.java)
        LoginDriver.button(list, R.string.enter_game).performClick()

        LoginDriver.waitFor { LoginDriver.shown(main, R.id.userInfoLayout) }
        assertEquals(uid, LoginManager2.getUserId())
        // The list closes itself once its account is in.
        assertTrue(list.isFinishing)
    }
}

/** A guest plays from the login page. */
@RunWith(RobolectricTestRunner::class)
class AccountGuestTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun aGuestPlaysFromTheLoginPage() {
        AccountPages.playingAsGuest()
        // A guest login yields account type 3, and its uid is also the user id the app holds.
        assertEquals(3, MDKAccountManager.getCurrentAccount()!!.type)
        assertEquals(MDKAccountManager.getCurrentAccount()!!.uid, LoginManager2.getUserId())
    }
}

/** A guest's pay binds a phone first; the phone's account then goes on with the pay. */
@RunWith(RobolectricTestRunner::class)
class AccountGuestPayTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun aGuestBindsAPhoneBeforeAPay() {
        AccountPages.playingAsGuest()
        // Kept to show that the bind switches the current account to a different uid.
        val guest = MDKAccountManager.getCurrentAccount()!!.uid
        val results = AccountPages.pay()

        val bind = AccountPages.opened(SdkActivity::class.java, com.landaRen.sdk.platform.module.bind.NewGuestBindPhoneActivity::class.java)
        val (phone, captcha) = LoginDriver.inputs(bind)
        phone.setText("13800000016")
        LoginDriver.views(bind.window.decorView).filterIsInstance<android.widget.TextView>().first { it.isShown && it.text == bind.getString(R.string.get_code) }.performClick()
        var code = ""
        // Polls the server for the captcha it issued to this phone, which stays empty until the
        // code request has reached the server.
        LoginDriver.waitFor {
            code = org.json.JSONObject(LocalServer.post("/stub/captcha", """{"mobile":"13800000016"}""")).optJSONObject("data")?.optString("captcha").orEmpty()
            code.isNotEmpty()
        }
        // Waits for the captcha_success toast, so the code request has finished before the bind
        // uses the code.
        LoginDriver.waitFor { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == bind.getString(R.string.captcha_success) }
        captcha.setText(code)
        LoginDriver.button(bind, R.string.bind).performClick()
        // A successful bind shows a tips page, and its OK button lets the pay go on.
        val tips = AccountPages.opened(SdkActivity::class.java, com.landaRen.sdk.platform.module.bind.BindSuccessTipsActivity::class.java)
        LoginDriver.views(tips.window.decorView).filterIsInstance<android.widget.TextView>().first { it.text == tips.getString(R.string.tips_ok) }.performClick()

        // The pay resumes with the bound account and stops at the real-name page, so it has not
        // answered yet.
        AccountPages.opened(SdkActivity::class.java, NewRealNameActivity::class.java)
        // Type 1 with a new uid shows that the phone's account replaced the guest.
        assertEquals(1, MDKAccountManager.getCurrentAccount()!!.type)
        assertFalse(guest == MDKAccountManager.getCurrentAccount()!!.uid)
        assertTrue(results.toString(), results.isEmpty())
    }
}

/** A pay checks the real name with the passport and reaches the cashier once one is given. */
@RunWith(RobolectricTestRunner::class)
class AccountPayRealNameTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun aPayAsksForTheRealNameOnceAndThenReachesTheCashier() {
        AccountPages.loggedIn("13800000013")
        val proxy = MiHoYoSDKProxy.getInstance()
        // A fresh phone login starts without a real name, so pay must ask for one.
        assertFalse(proxy.isCurrentAccountRealName)
        val results = AccountPages.pay()

        val realName = AccountPages.opened(SdkActivity::class.java, NewRealNameActivity::class.java) as SdkActivity
        val (name, card) = LoginDriver.inputs(realName)
        name.setText("Li Lei")
        // The passport refuses this card number.
        card.setText("1101051949123")
        LoginDriver.button(realName, R.string.realname_button_finish).performClick()
        // A refusal gives nothing to wait on, so the test gives the request time instead: ten
        // rounds of 200 ms of looper time plus 100 ms of real sleep.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(100) }
        assertFalse(proxy.isCurrentAccountRealName)

        // The passport takes this card number, and the pay moves on to the cashier.
        card.setText("11010519491231002X")
        LoginDriver.button(realName, R.string.realname_button_finish).performClick()
        val cashier = AccountPages.opened(SdkActivity::class.java, PayActivity::class.java) as SdkActivity
        // SdkActivity hosts the cashier as its baseModel, chosen by the intent's model.
        assertTrue(cashier.baseModel is PayActivity)
        assertTrue(proxy.isCurrentAccountRealName)
        // The pay is still open at the cashier, so the game has heard nothing yet.
        assertTrue(results.toString(), results.isEmpty())
    }
}

/** The personal page shows the account that the login's cookie token names. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WebEngine::class])
class AccountPersonalPageTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun thePersonalPageShowsTheAccountItsCookieTokenNames() {
        AccountPages.loggedIn("13800000014")
        MiHoYoSDKProxy.getInstance().openPersonalInfo()

        val web = AccountPages.shownWebPage()
        // The dialog's WebView was loaded with the personal_info page.
        assertTrue(shadowOf(web).lastLoadedUrl.contains("personal_info"))
        // The WebEngine shadow keeps the text of the page it rendered.
        val page = Shadow.extract<WebEngine>(web).page
        // The page names the current account's uid and shows the login phone with its middle
        // digits masked.
        assertTrue(page, page.contains("Account ${MDKAccountManager.getCurrentAccount()!!.uid}, phone 138******14"))
    }
}

/** A bind page does the bind from its form, and the link it ends on brings the result to the game. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WebEngine::class])
class AccountBindWebTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun aBindPageBindsFromItsFormAndItsLinkReachesTheGame() {
        AccountPages.loggedIn("13800000015")
        val account = MDKAccountManager.getCurrentAccount()!!
        val results = mutableListOf<String?>()
        val callback = object : WebBindCallback {
            override fun onResult(data: String?) { results += data }
        }
        MiHoYoSDKProxy.getInstance().openBindEmailWeb(callback)
        val email = AccountPages.shownWebPage()
        // The bind page's URL carries the current account's uid and token as its query.
        assertTrue(shadowOf(email).lastLoadedUrl.endsWith("bind_email?uid=${account.uid}&token=${account.token}"))
        // Fills and submits the page's form; the bind's result reaches the callback later.
        Shadow.extract<WebEngine>(email).submit("email" to "ann@example.com")
        LoginDriver.waitFor { results.isNotEmpty() }
        assertEquals(listOf<String?>("ann@example.com"), results)

        // A real name the passport refuses ends on a failed link: the game hears the account's ID card as it was.
        MiHoYoSDKProxy.getInstance().openRealNameWeb(callback)
        Shadow.extract<WebEngine>(AccountPages.shownWebPage()).submit("realname" to "Li Lei", "identity_card" to "1101051949123")
        // Asserted without waiting: after the refused real name, the callback has already received
        // the account's unchanged identityCard.
        assertEquals(listOf("ann@example.com", account.identityCard), results)

        // One it takes: the game hears the ID card the passport now holds, and its queries see the real name at once.
        MiHoYoSDKProxy.getInstance().openRealNameWeb(callback)
        Shadow.extract<WebEngine>(AccountPages.shownWebPage()).submit("realname" to "Li Lei", "identity_card" to "11010519491231002X")
        // Waits for the third answer, which comes from the accepted real name.
        LoginDriver.waitFor { results.size == 3 }
        // The answer masks all but the first and last characters: 18 characters leave 1, then 16
        // asterisks, then X.
        assertEquals("1****************X", results[2])
        // The query answers from state that the web bind has just updated, with no new login
        // needed.
        assertEquals("true", TorviNorManager.instance.invokeReturn("login_is_account_real_name", ""))
        assertTrue(org.json.JSONObject(TorviNorManager.instance.invokeReturn("login_get_bind_state", "")).getBoolean("realname"))
    }
}

/** The device id of the SDK reaches the platform. */
@RunWith(RobolectricTestRunner::class)
class AccountDeviceIdTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun theDeviceIdOfTheSdkReachesThePlatform() {
        LoginDriver.openMainScreenAndLoginPage()
        // Read after the main screen and login page are open, when the id is expected to be set.
        val id = MiHoYoSDKProxy.getInstance().deviceID
        assertTrue(id.isNotEmpty())
        // The SDK proxy and MHYCombo report the same device id.
        assertEquals(MHYCombo.info()!!.getDeviceId(), id)
    }
}

/** The companion app's auth link comes back to the SDK. */
@RunWith(RobolectricTestRunner::class)
class AccountAuthLinkTest {

    private val app get() = RuntimeEnvironment.getApplication()

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun anAuthLinkComesBackToTheSdkAndOnlyAnAuthLink() {
        val received = mutableListOf<Intent>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received += intent }
        }, IntentFilter(AuthLoginManager.AUTH_BROADCAST_ACTION))
        fun open(link: String): Activity {
            // setClassName aims the link at SchemeActivity, and resolveActivity shows that the
            // package manager has the activity registered.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(app, SchemeActivity::class.java.name)
            assertNotNull(app.packageManager.resolveActivity(intent, 0))
            // Idles so that the broadcast and the finish posted by SchemeActivity have run before
            // the test looks.
            return Robolectric.buildActivity(SchemeActivity::class.java, intent).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
        }

        // A successful auth link finishes the scheme screen after handing its ticket on.
        assertTrue(open("game://auth?result_code=0&ticket=T1&nick_name=Ann").isFinishing)
        open("game://auth?result_code=-1")
        // A link with a host other than auth sends no broadcast.
        open("game://other?ticket=T3")

        // Two broadcasts come, one per auth link: the first carries ticket T1, and the failed one
        // has no ticket.
        assertEquals(listOf("T1", null), received.map { it.getStringExtra("ticket") })
        assertEquals("-1", received[1].getStringExtra("result_code"))
    }
}

/** The cashier's WeChat order opens WeChat; once paid (the test's own call), the order check finds it paid and the game hears of it. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(shadows = [testsupport.WebEngine::class])
class AccountCashierOrderTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun aWeChatOrderPaidInWeChatEndsThePayPaid() {
        val (controller, results) = AccountPages.atTheCashier("13800000021")
        val cashier = controller.get()
        val wechat = LoginDriver.views(cashier.window.decorView).first { it is android.widget.TextView && it.text == MDKTools.getString("pay_wechat") }
        // The WeChat label has no click listener itself, so the tap goes to its nearest ancestor
        // that has one.
        generateSequence(wechat) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        LoginDriver.views(cashier.window.decorView).filterIsInstance<PayLoadingBtn>().single().performClick()
        var weChat: Intent? = null
        // Pops recorded starts until a VIEW intent appears; starts of any other kind are dropped.
        LoginDriver.waitFor { weChat = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }; weChat != null }
        assertTrue(weChat!!.dataString, weChat!!.dataString!!.startsWith("weixin://wap/pay?order_no="))

        // Marks the order paid on the server, using the order_no taken from the WeChat link.
        LocalServer.post("/stub/pay", """{"order_no":"${weChat!!.dataString!!.substringAfter("order_no=")}"}""")
        // Pausing and resuming stands for coming back from WeChat, which lets the cashier check
        // the order.
        controller.pause().resume()
        AccountPages.backToTheGameOncePaid(controller, results)
        assertEquals(listOf("success"), results)
    }
}

/** The cashier's Alipay order: Alipay answers from the order's state, so one left unpaid pays nothing, and one paid while Alipay waits (the test's own call) ends the pay paid. */
@RunWith(RobolectricTestRunner::class)
class AccountCashierAlipayTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun anAlipayOrderLeftUnpaidPaysNothingAndOnePaidInAlipayEndsThePayPaid() {
        val (controller, results) = AccountPages.atTheCashier("13800000023")
        val cashier = controller.get()
        val pay = LoginDriver.views(cashier.window.decorView).filterIsInstance<PayLoadingBtn>().single()
        // The first order is left unpaid. The pay button becoming clickable again marks Alipay's
        // answer, and the cashier must not show pay_success.
        AccountPages.placeOrder(cashier)
        LoginDriver.waitFor { pay.isClickable }
        assertFalse(LoginDriver.views(cashier.window.decorView).any { it.isShown && (it as? android.widget.TextView)?.text == MDKTools.getString("pay_success") })

        // A second order gets a new id from placeOrder, and the server marks it paid while Alipay
        // waits.
        LocalServer.post("/stub/pay", """{"order_no":"${AccountPages.placeOrder(cashier)}"}""")
        AccountPages.backToTheGameOncePaid(controller, results)
        assertEquals(listOf("success"), results)
    }
}

/** Back at the cashier asks first: "Continue to pay" stays, "Cancel payment" cancels the pay. */
@RunWith(RobolectricTestRunner::class)
class AccountCashierCancelTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun continueToPayStaysAndCancelPaymentCancels() {
        val (controller, results) = AccountPages.atTheCashier("13800000022")
        val cashier = controller.get()
        // Alipay, the way offered first: an order is made, which nothing pays.
        AccountPages.placeOrder(cashier)
        fun notice(choice: String) {
            // The first shown ImageView with a click listener is the cashier's back control, which
            // opens the notice dialog.
            LoginDriver.views(cashier.window.decorView).first { it is android.widget.ImageView && it.isShown && it.hasOnClickListeners() }.performClick()
            val dialog = ShadowDialog.getLatestDialog()
            LoginDriver.views(dialog.window!!.decorView).first { it is Button && it.text == MDKTools.getString(choice) }.performClick()
        }

        notice("continue_pay")
        // Choosing to continue closes the dialog and keeps the cashier open.
        assertFalse(cashier.isFinishing)
        notice("cancel_pay")
        // Cancel closes the cashier, and destroying it completes the lifecycle before the result
        // is checked.
        assertTrue(cashier.isFinishing)
        controller.pause().stop().destroy()
        // The order made above was never paid, so the game hears only the cancel.
        assertEquals(listOf("cancel 用户取消支付"), results)
    }
}
