/*
 * Pays with WeChat through the pay dialog against LocalServer, with WebEngine installed as a
 * shadow for the order's pay page. orderInWeChat clicks through the pay way choice and picks up
 * the view intent that opens WeChat. Posting an order number to /stub/pay marks that order paid on
 * the server. The first test follows an unpaid order until its check times out. The second starts
 * on a logged-in main screen, buys three times with one pay cancelled and two paid, and reads the
 * new wallet there.
 */
package com.landaren.gamecloud.pay

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.dialog2.ImageNoticeDialog
import app.dialog2.MessageRemarkDialog
import app.language.LocaleManager
import app.pay.PayViewModel
import app.util4.AppUtils
import com.landaRen.cloudgames.ys.R
import com.landaren.gamecloud.pay.module.Type
import com.landaren.gamecloud.torvinor.SdkLoginManager
import com.landaren.zennorio.interfaces.pay.PayService
import com.landaren.zennorio.main.LoginDriver
import com.landaren.zennorio.track.TrackPlayerRecharge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import pay.selectdialog.PaySelectDialog
import service.registry.ServiceRegistry
import testsupport.LocalServer
import testsupport.WebEngine
import java.time.Duration

/** A WeChat pay opens WeChat from the order's pay page; back in the app, the order's answer reaches the pay dialog, and a paid order's goods the wallet. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WebEngine::class])
class WeChatPayTest {
    companion object {
        /**
         * The server starts once, before any test of the class.
         */
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
    }

    /** Waits for the condition, moving the app's clock [step] ms a turn (0: the main screen's timed wallet refresh never comes due). */
    private fun waitFor(what: String, step: Long = 200, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
            // idleFor moves the looper's clock by step ms, running delayed tasks that come due;
            // with step 0 only tasks already due run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            Thread.sleep(50)
        }
    }

    private inline fun <reified T> shown(): T? = ShadowDialog.getShownDialogs().lastOrNull { it is T && it.isShowing } as T?

    /** Pays the pay dialog's chosen goods with WeChat: the pay way choice, and the link WeChat is opened with (the order's pay page). */
    private fun orderInWeChat(dialog: paydialog.PayDialog): Pair<PaySelectDialog, String> {
        dialog.findViewById<View>(R.id.tv_pay)!!.performClick()
        waitFor("the pay way choice") { shown<PaySelectDialog>() != null }
        val select = shown<PaySelectDialog>()!!
        // WeChat is chosen first, then the choice's pay button places the order.
        select.findViewById<View>(R.id.pv_wechat)!!.performClick()
        select.findViewById<TextView>(R.id.tv_pay)!!.performClick()
        var weChat: Intent? = null
        // Drains every started activity and keeps the last view intent, the one that opens WeChat.
        waitFor("WeChat") { weChat = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.lastOrNull { it.action == Intent.ACTION_VIEW }; weChat != null }
        shadowOf(Looper.getMainLooper()).idle()
        // Returns the choice dialog, which later gets the focus back or the back click, along with
        // the link WeChat was opened with.
        return select to weChat!!.dataString!!
    }

    @Test
    fun aWeChatPayOpensWeChatAndTheUnpaidOrderReachesThePayDialog() {
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName).versionName = "1.0.0"
        AppUtils.setApplication(application)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        SdkLoginManager.instance.onCreate(activity)

        ServiceRegistry.loadFirst(PayService::class.java)!!.pay(activity, source = TrackPlayerRecharge.Source.LaunchCheckGameTimeTaskDialog)
        waitFor("the pay dialog") { shown<paydialog.PayDialog>() != null }
        val dialog = shown<paydialog.PayDialog>()!!
        dialog.findViewById<RadioGroup>(R.id.mGoodsTabGroup)!!.check(R.id.mTabPlayCard)
        // Waits until the tab switch has selected card_30.
        waitFor("the play card") { dialog.selectedItem?.productId == "card_30" }
        val viewModel = ViewModelProvider(activity).get(PayViewModel::class.java)
        val (select, weChat) = orderInWeChat(dialog)

        waitFor("the pay's answer") { viewModel.clientPayResultData.value != null }
        val order = viewModel.clientPayResultData.value!!.orderNo
        // Right after WeChat opens, the result is UNKNOWN, since nothing yet says whether the
        // order was paid.
        assertEquals(Type.UNKNOWN, viewModel.clientPayResultData.value!!.type)
        // The link carries the same order number that the result reports.
        assertEquals("weixin://wap/pay?order_no=$order", weChat)

        // Back from WeChat, the pay window has the focus again and checks the order until it times out.
        select.onWindowFocusChanged(true)
        waitFor("the order check") { viewModel.checkPayResultData.value != null }
        // Nothing pays this order, so the check ends in TIME_OUT for the same order, and a notice
        // dialog shows the pay_time_out text.
        assertEquals(Type.TIME_OUT, viewModel.checkPayResultData.value!!.type)
        assertEquals(order, viewModel.checkPayResultData.value!!.orderNo)
        val notice = shown<ImageNoticeDialog>()!!
        assertTrue(LoginDriver.views(notice.window!!.decorView).any { it is TextView && it.text == LocaleManager.getText("pay_time_out") })
    }

    @Test
    fun fromTheMainScreenAPaidOrderAddsItsGoodsToTheWalletOnceAndOneLeftUnpaidNothing() {
        // Starts from the logged-in main screen, whose charge button opens the pay dialog.
        val main = LoginDriver.mainScreenLoggedIn("13800000051").get() as AppCompatActivity
        main.findViewById<View>(R.id.btnCharge).performClick()
        waitFor("the pay dialog") { shown<paydialog.PayDialog>() != null }
        val dialog = shown<paydialog.PayDialog>()!!
        // The order check's result data, watched for each paid order's number.
        val checked = ViewModelProvider(main).get(PayViewModel::class.java).checkPayResultData
        fun buy(tab: Int, goods: String, pay: Boolean) {
            dialog.findViewById<RadioGroup>(R.id.mGoodsTabGroup)!!.check(tab)
            waitFor(goods) { dialog.selectedItem?.productId == goods }
            val (select, weChat) = orderInWeChat(dialog)
            if (pay) {
                // The order number is cut from the WeChat link and posted as paid before the pay
                // window gets the focus back and checks it.
                val order = weChat.substringAfter("order_no=")
                LocalServer.post("/stub/pay", """{"order_no":"$order"}""")
                select.onWindowFocusChanged(true)
                waitFor("the paid $goods") { checked.value?.orderNo == order }
                // A paid order ends in a notice dialog with the pay_success text.
                assertTrue(LoginDriver.views(shown<ImageNoticeDialog>()!!.window!!.decorView).any { it is TextView && it.text == LocaleManager.getText("pay_success") })
            } else { // back from WeChat unpaid, the player cancels the pay
                // Backing out of the pay way choice shows a message dialog, whose cancel button is
                // then pressed.
                select.findViewById<View>(R.id.iv_back)!!.performClick()
                shown<MessageRemarkDialog>()!!.findViewById<View>(R.id.cancelTv)!!.performClick()
            }
        }
        // The unpaid coin order adds nothing, so the wallet ends with one card and a single 60
        // coin purchase.
        buy(R.id.mTabCloudCoint, "coin_60", pay = false)
        buy(R.id.mTabPlayCard, "card_30", pay = true)
        buy(R.id.mTabCloudCoint, "coin_60", pay = true)

        // The pay dialog closed, the main screen shows the new wallet: 60 coins at 10 a minute, the 30 days' card.
        dialog.findViewById<View>(R.id.iv_close)!!.performClick()
        // With step 0 the clock stands still, so the main screen's timed wallet refresh does not
        // fire while this waits.
        waitFor("the main screen's wallet", step = 0) { main.findViewById<TextView>(R.id.tvMiCoinDuration).text.toString() == "6 min" }
        assertEquals("30 days left", main.findViewById<TextView>(R.id.tvCardStatus).text.trim().toString())
    }
}
