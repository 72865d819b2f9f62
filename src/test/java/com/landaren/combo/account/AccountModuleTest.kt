/*
 * Runs the account module end to end under Robolectric. Each test first initialises the SDK as the
 * splash screen does. The game's commands then go through TorviNorManager with a "login_" prefix
 * and an index, and every reply the manager sends back is captured as JSON in sent. answers
 * filters those replies by index and extracts each data object's ret code. So a test sends a
 * command, drives the page or confirm screen it opens, then checks the ret codes for that index.
 * The page helpers walk an activity window's view tree to find buttons by string resource and text
 * fields in layout order.
 */
package com.landaren.combo.account

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.h5log.WalletDataCenter
import app.text.RuntimeConfigLoader
import com.landaRen.cloudgames.ys.R
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.login.AccountPages
import com.landaRen.sdk.platform.module.login.NewAccountLoginActivity
import com.landaRen.sdk.platform.module.login.NewPhoneLoginActivity
import com.landaren.combo.ConfirmActivity
import com.landaren.combo.MHYCombo
import com.landaren.combo.framework.ModulesManager
import com.landaren.combo.interf.IAccountModule
import com.landaren.gamecloud.torvinor.TorviNorManager
import com.landaren.zennorio.app.CloudApplication
import com.landaren.zennorio.interfaces.ComboCompact
import com.landaren.zennorio.ui.AccountInitCallback
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import service.registry.ServiceRegistry
import testsupport.LocalServer

/**
 * The login module ("login") as the app loads it at its start (CloudApplication, through its base
 * ComboApplication) and the game drives it through its commands, with its channel handing on to
 * the account platform and its login pages. The passport API is
 * the stand-in server: a captcha it did not send and a password login are refused there.
 */
@RunWith(RobolectricTestRunner::class)
class AccountModuleTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            LocalServer.start()
            // Points the passport base at LocalServer's /passport/ path before any test;
            // clearPassport removes the property after the class.
            System.setProperty("sdk.passport.base", LocalServer.BASE + "/passport/")
        }

        @JvmStatic
        @AfterClass
        fun clearPassport() {
            System.clearProperty("sdk.passport.base")
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Replies in arrival order. JUnit creates a new instance for each test, so each test starts
     * with an empty list.
     */
    private val sent = mutableListOf<JSONObject>()
    private lateinit var host: Activity

    /** The splash screen's SDK start: its activity handed to the combo adapter, init, then the account module's init with its callback. */
    @Before
    fun startSdk() {
        MdkDomain.setEnv()
        // The observer is replaced for each test, so replies land in this instance's list,
        // including those to the init below.
        TorviNorManager.instance.setObserver(object : TorviNorManager.TorviNorObserver() {
            override fun onUnitySend(message: String) {
                sent += JSONObject(message)
            }
        })
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The adapter gets host before init, so pages the module starts are recorded on host,
        // where openPage reads them.
        ServiceRegistry.loadFirst(ComboCompact::class.java)!!.updateActivity(host)
        // A marker value: the wait below ends once the init callback overwrites it, which shows
        // the asynchronous account init has finished.
        WalletDataCenter.regionCode = "unset"
        MHYCombo.init(RuntimeConfigLoader.runtimeConfig.miHoYoSdkEnv, "hk4e_cn", "zh-cn")
        MHYCombo.accountModule()!!.realInit(AccountInitCallback())
        waitFor { WalletDataCenter.regionCode != "unset" }
    }

    /**
     * Idles before each check, so a condition met by pending tasks returns at once; the assertion
     * fails after 60 seconds.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
    }

    /**
     * The login_ prefix routes the command to the login module's dispatcher. The looper is idled
     * so synchronous replies are in sent on return.
     */
    private fun invoke(func: String, params: String, index: Int) {
        TorviNorManager.instance.invoke("login_$func", params, index)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The ret codes answered to the command with this index. */
    private fun answers(index: Int) =
        sent.filter { it.getInt("index") == index }.map { JSONObject(it.getString("data")).getInt("ret") }

    /**
     * Depth first, each group before its children, so inputs lists EditTexts in layout order, with
     * index 0 as the first field.
     */
    private fun views(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else listOf(view)

    /**
     * Takes the first Button whose text equals the given string resource; first throws
     * NoSuchElementException if none matches.
     */
    private fun button(page: Activity, text: Int) =
        views(page.window.decorView).filterIsInstance<Button>().first { it.text == app.getString(text) }

    private fun inputs(page: Activity) = views(page.window.decorView).filterIsInstance<EditText>()

    /** Opens the login page that the last start request of the host names. */
    private fun openPage(model: Class<*>): SdkActivity {
        // Checks that the host's last started intent targets SdkActivity and carries the page
        // class in its model extra, then builds that activity from the same intent.
        val started = shadowOf(host).nextStartedActivity
        assertEquals(SdkActivity::class.java.name, started.component!!.className)
        assertEquals(model.name, started.getStringExtra("model"))
        return Robolectric.buildActivity(SdkActivity::class.java, started).setup().get()
    }

    /** The "Common.Confirm" page the last confirm opened, showing message. */
    private fun confirm(message: Int): Activity {
        // The ConfirmActivity the module opened must show the given message string somewhere in
        // its view tree.
        val page = AccountPages.opened(ConfirmActivity::class.java)
        assertTrue(views(page.window.decorView).any { it is TextView && it.text == app.getString(message) })
        return page
    }

    @Test
    fun appStartLoadsTheLoginModuleAndItsInitReachesTheSplashCallback() {
        assertTrue(app is CloudApplication)
        // The module and its dispatcher are the same singletons the app start registered, the
        // latter under "login".
        assertSame(AccountModule, MHYCombo.accountModule())
        assertSame(AccountModuleDispatcher, ModulesManager.dispatchers()["login"])
        // AccountInitCallback.onSuccess hands the device id to the wallet.
        assertEquals(MHYCombo.info()!!.getDeviceId().orEmpty(), WalletDataCenter.regionCode)
        // The game's own init command takes the same way and answers success.
        invoke("init", "{}", 0)
        waitFor { answers(0).isNotEmpty() }
        assertEquals(listOf(0), answers(0))
    }

    @Test
    fun loginOpensThePlatformPagesAndTheRefusedLoginStaysOnThePage() {
        invoke("login", "{}", 1)
        val phonePage = openPage(NewPhoneLoginActivity::class.java)
        // Field 0 is the phone number and field 1 the captcha; after the refusal, the page stays
        // open and index 1 gets no success ret 0.
        inputs(phonePage)[0].setText("13800000000")
        inputs(phonePage)[1].setText("123456")
        button(phonePage, R.string.enter_game).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "captcha wrong or expired" }
        assertFalse(phonePage.isFinishing)
        assertFalse(answers(1).contains(0))

        // The account page: its login waits for the agreement, then goes to the passport.
        button(phonePage, R.string.account_login).performClick()
        // Switching to account login finishes the phone page, and the host starts the account page
        // next.
        assertTrue(phonePage.isFinishing)
        val accountPage = openPage(NewAccountLoginActivity::class.java)
        inputs(accountPage)[0].setText("player")
        inputs(accountPage)[1].setText("secret")
        // Clears the earlier toast, so the following wait sees only toasts from this login.
        ShadowToast.reset()
        button(accountPage, R.string.enter_game).performClick()
        button(confirm(R.string.agreement_alert), R.string.agree).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "no account has this phone or email" }
        assertFalse(accountPage.isFinishing)
        assertFalse(answers(1).contains(0))
    }

    @Test
    fun logoutAsksFirstThenForgetsTheRole() {
        // Index -1 records the role's server so the tests can see whether logout, switch_role or
        // exit clears it.
        invoke("set_server_id", "s1", -1)
        invoke("logout", "{}", 3)
        button(confirm(R.string.combo_account_ensure_logout), R.string.combo_platform_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Cancel answers LOGOUT_CANCEL and keeps the server id; confirming answers 0 and empties
        // it.
        assertEquals(listOf(IAccountModule.LOGOUT_CANCEL), answers(3))
        assertEquals("s1", AccountModule.serverId)

        invoke("logout", "{}", 4)
        button(confirm(R.string.combo_account_ensure_logout), R.string.combo_platform_ensure).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(0), answers(4))
        assertEquals("", AccountModule.serverId)
    }

    @Test
    fun switchRoleForgetsTheRole() {
        invoke("set_server_id", "s1", -1)
        invoke("switch_role", "{}", 10)
        assertEquals(listOf(0), answers(10))
        assertEquals("", AccountModule.serverId)
    }

    @Test
    fun exitAsksFirst() {
        invoke("set_server_id", "s1", -1)
        invoke("exit", "{}", 5)
        button(confirm(R.string.combo_platform_ensure_exit), R.string.combo_platform_cancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Cancelling the exit answers -112; only a confirmed exit answers 0 and forgets the role.
        assertEquals(listOf(-112), answers(5))

        invoke("exit", "{}", 6)
        button(confirm(R.string.combo_platform_ensure_exit), R.string.combo_platform_ensure).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(0), answers(6))
        assertEquals("", AccountModule.serverId)
    }

    @Test
    fun purchaseCallsAreRefusedAndUnknownCallsAnswerMinusTen() {
        invoke("pay", """{"amount":6,"product_id":"p1","currency":"CNY","price_tier":"Tier_1"}""", 7)
        invoke("get_price_tier", "{}", 8)
        // Both commands answer asynchronously, so the test waits until each index has a reply.
        waitFor { answers(7).isNotEmpty() && answers(8).isNotEmpty() }
        // The purchase is refused with some non-zero ret code; only its failure is checked, not
        // which code.
        assertNotEquals(0, answers(7).single())
        // The price tiers are no one's own: the combo server answers them without a login.
        assertEquals(listOf(0), answers(8))

        invoke("no_such", "{}", 9)
        invoke("no_such", "{}", -1)
        // An unknown command answers -10 to its index, while with index -1 no reply is sent at
        // all.
        assertEquals(listOf(-10), answers(9))
        assertEquals(0, answers(-1).size)
    }

    @Test
    fun scanCodeAsksForALoginFirst() {
        invoke("scan_code", "{}", -1)
        // Without a login, scan_code shows the login-first toast.
        assertEquals(app.getString(R.string.combo_login_first), ShadowToast.getTextOfLatestToast())
    }
}
