package com.landaren.combo.account

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.landaRen.cloudgames.ys.R
import com.landaRen.sdk.platform.MiHoYoSDKProxy
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.bind.NewBindSafePhoneActivity
import com.landaRen.sdk.platform.module.bind.NewGuestBindPhoneActivity
import com.landaRen.sdk.platform.module.bind.BindSuccessTipsActivity
import com.landaRen.sdk.platform.module.login.AccountPages
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.pay.PayActivity
import com.landaRen.sdk.platform.module.realname.NewRealNameActivity
import com.landaren.gamecloud.torvinor.TorviNorManager
import com.landaren.zennorio.main.LoginDriver
import com.torvinor.module.platform.data.SDKData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.LocalServer
import testsupport.WebEngine
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap

/** The game's side of the combo SDK: its commands go through the play screen's manager, its answers come back by index. */
object ComboGame {
    private val answers = ConcurrentHashMap<Int, JSONObject>()

    fun listen() {
        TorviNorManager.instance.setObserver(object : TorviNorManager.TorviNorObserver() {
            override fun onUnitySend(message: String) {
                val json = JSONObject(message)
                if (json.has("index")) answers[json.getInt("index")] = JSONObject(json.getString("data"))
            }
        })
    }

    fun logIn(phone: String) {
        val (main, page) = LoginDriver.openMainScreenAndLoginPage()
        LoginDriver.logIn(main, page, phone)
        listen()
    }

    fun send(index: Int, command: String, params: String) = TorviNorManager.instance.invoke(command, params, index)

    fun answer(index: Int): JSONObject {
        LoginDriver.waitFor { answers.containsKey(index) }
        return answers.getValue(index)
    }

    fun call(index: Int, command: String, params: String): JSONObject = send(index, command, params).let { answer(index) }

    /** Takes the answer to index, if one came, so that a later one stands alone. */
    fun take(index: Int): JSONObject? = answers.remove(index)

    /** Fills the real-name page the SDK opened and confirms it. */
    fun giveRealName(name: String, card: String, page: Activity = AccountPages.opened(SdkActivity::class.java, NewRealNameActivity::class.java)): Activity {
        val (nameInput, cardInput) = LoginDriver.inputs(page)
        nameInput.setText(name)
        cardInput.setText(card)
        LoginDriver.button(page, R.string.realname_button_finish).performClick()
        return page
    }
}

/**
 * A purchase as the game makes it, after a player has logged in from the app's main screen: it
 * gets its prices and an order from the combo server, and the SDK's cashier pays the order.
 */
@RunWith(RobolectricTestRunner::class)
class ComboPurchaseTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    /** The cashier the game's pay opened, as Android builds it; closing it ends the pay. */
    private fun closeCashier(product: String): String {
        var intent: Intent? = null
        LoginDriver.waitFor { intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.getStringExtra("model") == PayActivity::class.java.name }; intent != null }
        val cashier = Robolectric.buildActivity(SdkActivity::class.java, intent).setup()
        assertTrue(LoginDriver.views(cashier.get().window.decorView).any { it is TextView && it.text == product })
        val order = ((cashier.get().baseModel as PayActivity).gamePayEntity.orderId)!!
        cashier.pause().stop().destroy()
        return order
    }

    @Test
    fun aPurchaseGetsPricesAndTheCashierAnswersForItsOrder() {
        ComboGame.logIn("13800000022")
        val products = """[{"product_id":"crystal_60","price_tier":"tier_6"},{"product_id":"crystal_300","price_tier":"tier_30"}]"""
        val list = ComboGame.call(1, "login_get_product_list", JSONObject().put("currency", "CNY").put("data", products).toString())
        assertEquals(0, list.getInt("ret"))
        val prices = list.getJSONArray("data")
        assertEquals("crystal_60", prices.getJSONObject(0).getString("productIdentifier"))
        assertEquals("¥6.00", prices.getJSONObject(0).getString("showPrice"))
        assertEquals("crystal_300", prices.getJSONObject(1).getString("productIdentifier"))
        assertEquals("¥30.00", prices.getJSONObject(1).getString("showPrice"))
        val tiers = ComboGame.call(5, "login_get_price_tier", """{"currency":"CNY"}""").getJSONArray("data")
        assertTrue((0 until tiers.length()).any { tiers.getJSONObject(it).getString("tierid") == "tier_30" })

        // A list of no products asks the server nothing.
        assertEquals(-118, ComboGame.call(4, "login_get_product_list", """{"currency":"CNY","data":"[]"}""").getInt("ret"))

        // The first pay asks for the real name, then the cashier shows the product; closing it leaves the order unpaid.
        val pay = JSONObject().put("amount", 600).put("product_id", "crystal_60").put("product_name", "60 crystals").put("currency", "CNY").put("price_tier", "tier_6")
        ComboGame.send(2, "login_pay", pay.toString())
        ComboGame.giveRealName("Li Lei", "11010519491231002X")
        val order = closeCashier("60 crystals")
        assertEquals("支付取消", ComboGame.answer(2).getString("msg"))
        assertTrue(LocalServer.post("/cloud-order/api/checkOrder", """{"order_no":"$order"}""").contains("UNPAID"))

        val bigger = JSONObject().put("amount", 3000).put("product_id", "crystal_300").put("product_name", "300 crystals").put("currency", "CNY").put("price_tier", "tier_30")
        ComboGame.send(6, "login_pay", bigger.toString())
        assertFalse(order == closeCashier("300 crystals"))
        assertEquals(-107, ComboGame.answer(6).getInt("ret"))

        // The cashier checks the product's name; a tier the server does not hold creates no order.
        val unnamed = ComboGame.call(7, "login_pay", pay.put("product_name", "").toString())
        assertTrue(unnamed.getString("msg"), unnamed.getString("msg").contains("productName"))
        val wrong = ComboGame.call(3, "login_pay", pay.put("price_tier", "tier_0").toString())
        assertEquals(-107, wrong.getInt("ret"))
        assertTrue(wrong.getString("msg"), wrong.getString("msg").contains("unknown price tier"))
    }
}

/**
 * The game's bind calls open the SDK's own pages, and each answers with how the page ended: the
 * real name a player gives (the passport refuses a malformed number), the safety phone closed unbound;
 * the email is bound on the passport's page for the account.
 */
@RunWith(RobolectricTestRunner::class)
class ComboBindTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun theBindCallsOpenTheSdkPagesAndAnswerWithTheirEnd() {
        ComboGame.logIn("13800000024")
        ComboGame.send(1, "login_bind_real_name", "{}")
        val page = ComboGame.giveRealName("Han Meimei", "1101051949123")
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(100) }
        assertFalse(MiHoYoSDKProxy.getInstance().isCurrentAccountRealName)
        ComboGame.giveRealName("Han Meimei", "110105194912310021", page)
        assertEquals(0, ComboGame.answer(1).getInt("ret"))
        assertTrue(MiHoYoSDKProxy.getInstance().isCurrentAccountRealName)
        // The game's own queries see it at once.
        assertEquals("true", TorviNorManager.instance.invokeReturn("login_is_account_real_name", ""))
        assertTrue(JSONObject(TorviNorManager.instance.invokeReturn("login_get_bind_state", "")).getBoolean("realname"))

        ComboGame.send(2, "login_bind_mobile", "{}")
        val phone = AccountPages.opened(SdkActivity::class.java, NewBindSafePhoneActivity::class.java)
        // Its back control (a button with no words) leaves the page unbound.
        LoginDriver.views(phone.window.decorView).filterIsInstance<Button>().first { it.isShown && it.text.isEmpty() }.performClick()
        assertEquals("bind mobile failed", ComboGame.answer(2).getString("msg"))

        // The email is bound on the passport's page for this account.
        ComboGame.send(3, "login_bind_email", "{}")
        val account = MDKAccountManager.getCurrentAccount()!!
        assertTrue(shadowOf(AccountPages.shownWebPage()).lastLoadedUrl.endsWith("bind_email?uid=${account.uid}&token=${account.token}"))
    }
}

/**
 * The game's email check opens the passport's page for the account's bound email: closed with no
 * email bound, it answers the check failed; a mistyped code keeps the page, the code sent to the
 * email passes the check, and the page closed then answers nothing more.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WebEngine::class])
class ComboVerifyEmailTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun theEmailCheckPagePassesTheCodeSentToTheBoundEmail() {
        ComboGame.logIn("13800000026")
        ComboGame.send(3, "login_verify_email", "{}")
        assertTrue(Shadow.extract<WebEngine>(AccountPages.shownWebPage()).page.contains("No email is bound to this account"))
        ShadowDialog.getLatestDialog().onBackPressed()
        assertEquals(-1, ComboGame.answer(3).getInt("ret"))

        ComboGame.send(1, "login_bind_email", "{}")
        Shadow.extract<WebEngine>(AccountPages.shownWebPage()).submit("email" to "lily@example.com")
        assertEquals("lily@example.com", ComboGame.answer(1).getJSONObject("data").getString("result"))

        ComboGame.send(2, "login_verify_email", "{}")
        val page = Shadow.extract<WebEngine>(AccountPages.shownWebPage())
        val code = JSONObject(LocalServer.post("/stub/captcha", """{"email":"lily@example.com"}""")).getJSONObject("data").getString("captcha")
        page.submit("captcha" to code.dropLast(1))
        assertTrue(page.page, page.page.contains("Wrong verification code"))
        page.submit("captcha" to code)
        val checked = ComboGame.answer(2)
        assertEquals(0, checked.getInt("ret"))
        assertEquals("1", checked.getJSONObject("data").getString("result"))
        ComboGame.take(2)
        ShadowDialog.getLatestDialog().onBackPressed()
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(100) }
        assertEquals(null, ComboGame.take(2))
    }
}

/** A guest's bind call binds a phone on the SDK's page; the game plays on as the phone's account. */
@RunWith(RobolectricTestRunner::class)
class ComboGuestBindTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun aGuestBindsAPhoneAndTheGameHearsItsAccount() {
        AccountPages.playingAsGuest()
        ComboGame.listen()
        val guest = MDKAccountManager.getCurrentAccount()!!.uid
        ComboGame.send(1, "login_bind", "{}")
        val bind = AccountPages.opened(SdkActivity::class.java, NewGuestBindPhoneActivity::class.java)
        val (phone, captcha) = LoginDriver.inputs(bind)
        phone.setText("13800000025")
        LoginDriver.views(bind.window.decorView).filterIsInstance<TextView>().first { it.isShown && it.text == bind.getString(R.string.get_code) }.performClick()
        var code = ""
        LoginDriver.waitFor {
            code = JSONObject(LocalServer.post("/stub/captcha", """{"mobile":"13800000025"}""")).optJSONObject("data")?.optString("captcha").orEmpty()
            code.isNotEmpty()
        }
        LoginDriver.waitFor { ShadowToast.getTextOfLatestToast() == bind.getString(R.string.captcha_success) }
        captcha.setText(code)
        LoginDriver.button(bind, R.string.bind).performClick()
        val tips = AccountPages.opened(SdkActivity::class.java, BindSuccessTipsActivity::class.java)
        LoginDriver.views(tips.window.decorView).filterIsInstance<TextView>().first { it.text == tips.getString(R.string.tips_ok) }.performClick()

        val bound = ComboGame.answer(1)
        assertEquals(0, bound.getInt("ret"))
        assertEquals(MDKAccountManager.getCurrentAccount()!!.uid, bound.getString("msg"))
        assertFalse(guest == bound.getString("msg"))
        assertEquals(bound.getString("msg"), SDKData.instance.userData?.openId)
    }
}
