/*
 * Drives the pay flow through the PayService found in ServiceRegistry, against LocalServer, whose
 * goods and wallet answers a test can change by posting to its stub paths. The tests cover three
 * cases. With no goods on sale, a toast shows and no pay dialog opens. On the normal path, the
 * goods tabs lead through the pay way choice to an order whose result lands in PayViewModel. With
 * the coin balance at its limit, buying coins is refused before a pay way is offered. waitFor
 * pumps the main looper while server answers arrive, and shown returns the newest dialog of a type
 * that is still showing.
 */
package com.landaren.gamecloud.pay

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.dialog2.LoadingDialog
import app.util4.AppUtils
import com.landaren.zennorio.interfaces.pay.PayService
import com.landaren.zennorio.track.TrackPlayerRecharge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import com.landaren.gamecloud.pay.module.Type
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
import app.util4.LanguageManager
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.pay.PayViewModel
import com.landaren.gamecloud.torvinor.SdkLoginManager
import com.landaRen.cloudgames.ys.R
import pay.selectdialog.PaySelectDialog
import service.registry.ServiceRegistry
import testsupport.LocalServer

/** Pay as its callers reach it: the PayService found through the service registry. */
@RunWith(RobolectricTestRunner::class)
class PayServiceImplTest {
    companion object {
        /**
         * The server starts once, before any test of the class, since every test talks to it.
         */
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
    }

    @Test
    fun withNoGoodsOnSalePayOpensNoPayDialogAndSaysSo() {
        val application = RuntimeEnvironment.getApplication()
        // The installed app's version (the manifest names none; tracking init refuses a blank one).
        shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName).versionName = "1.0.0"
        AppUtils.setApplication(application)
        // As the app does once the user agreement is accepted (AppInitializer.initAfterAgreement).
        LanguageManager.initMultiLanguage(application)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The goods path answers nothing on sale for this test only; finally puts goods back for
        // the tests after it.
        LocalServer.post("/stub/goods", """{"on_sale":"false"}""")
        try {
            val service = ServiceRegistry.loadFirst(PayService::class.java)
            // The registry must give this module's own implementation.
            assertTrue(service is PayServiceImpl)
            service!!.pay(activity, source = TrackPlayerRecharge.Source.LaunchCheckGameTimeTaskDialog)

            // The spinner shows while wallet and goods load, and goes when the (empty) goods answer is in.
            waitFor("the goods answer") { ShadowToast.getLatestToast() != null }
            assertEquals("Could not load the goods. Please try again later.", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.mToastTv)!!.text)
            // Every dialog shown so far is a loading dialog that no longer shows, so no pay dialog
            // was opened.
            assertTrue(ShadowDialog.getShownDialogs().all { it is LoadingDialog && !it.isShowing })
        } finally {
            LocalServer.post("/stub/goods", """{"on_sale":"true"}""")
        }
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        // Allows sixty seconds of wall time, since the answers come from a local server off the
        // main thread.
        val deadline = System.currentTimeMillis() + 60_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what; dialogs " + ShadowDialog.getShownDialogs().map { it.javaClass.simpleName + "/" + it.isShowing })
            // Each turn runs what has been posted to the main looper, then sleeps so other threads
            // can deliver their answers.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /**
     * Gives the last dialog of type T that is still showing, or null.
     */
    private inline fun <reified T> shown(): T? = ShadowDialog.getShownDialogs().lastOrNull { it is T && it.isShowing } as T?

    @Test
    fun payDialogListsTheServedGoodsAndItsOrderEndsUnpaid() {
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName).versionName = "1.0.0"
        AppUtils.setApplication(application)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // As the splash screen does once the client config is in: the login manager takes the SDK's sign key, which orders are signed with.
        SdkLoginManager.instance.onCreate(activity)

        ServiceRegistry.loadFirst(PayService::class.java)!!.pay(activity, source = TrackPlayerRecharge.Source.LaunchCheckGameTimeTaskDialog)
        waitFor("the pay dialog") { shown<paydialog.PayDialog>() != null }
        val dialog = shown<paydialog.PayDialog>()!!
        // It opens on the coin tab with the stand-in's two coin goods; the play card tab lists its one play card, at its tier's price.
        waitFor("the goods") { (dialog.findViewById<RecyclerView>(R.id.ps_select)!!.adapter?.itemCount ?: 0) > 0 }
        assertEquals(2, dialog.findViewById<RecyclerView>(R.id.ps_select)!!.adapter!!.itemCount)
        dialog.findViewById<RadioGroup>(R.id.mGoodsTabGroup)!!.check(R.id.mTabPlayCard)
        // Idling lets the tab change refill the list before its count is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, dialog.findViewById<RecyclerView>(R.id.ps_select)!!.adapter!!.itemCount)
        assertEquals("card_30", dialog.selectedItem!!.productId)
        assertEquals(30f, dialog.selectedItem!!.amount)

        // This pay button opens the pay way choice; the choice's own pay button places the order.
        dialog.findViewById<View>(R.id.tv_pay)!!.performClick()
        waitFor("the pay way choice") { shown<PaySelectDialog>() != null }
        // The view model scoped to this activity is the one that receives the order's result.
        val viewModel = ViewModelProvider(activity).get(PayViewModel::class.java)
        shown<PaySelectDialog>()!!.findViewById<TextView>(R.id.tv_pay)!!.performClick()
        waitFor("the order") { viewModel.clientPayResultData.value != null }
        // The pay SDK (a stand-in here) pays nothing: the order's pay ends failed.
        assertEquals(Type.FAILED, viewModel.clientPayResultData.value!!.type)
        // An order number is filled in even though the pay failed.
        assertTrue(viewModel.clientPayResultData.value!!.orderNo.isNotEmpty())
    }

    @Test
    fun withCoinsAtTheirLimitTheCoinTabRefusesToPay() {
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName).versionName = "1.0.0"
        AppUtils.setApplication(application)
        LanguageManager.initMultiLanguage(application)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // With 10000 coins in the wallet answer the coin tab refuses to pay; finally sets it back
        // to 0 for other tests.
        LocalServer.post("/stub/wallet", """{"coin_num":"10000"}""")
        try {
            ServiceRegistry.loadFirst(PayService::class.java)!!.pay(activity, source = TrackPlayerRecharge.Source.LaunchCheckGameTimeTaskDialog)
            waitFor("the pay dialog") { shown<paydialog.PayDialog>() != null }
            val dialog = shown<paydialog.PayDialog>()!!
            waitFor("the coin goods") { dialog.selectedItem != null }
            // The coin tab opens with coin_60 chosen.
            assertEquals("coin_60", dialog.selectedItem!!.productId)
            dialog.findViewById<View>(R.id.tv_pay)!!.performClick()
            waitFor("the refusal") { ShadowToast.getLatestToast() != null }
            assertEquals("Your coin balance is at its limit; no more coins can be bought.", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.mToastTv)!!.text)
            // The refusal comes before any pay way choice is opened.
            assertNull(shown<PaySelectDialog>())
        } finally {
            LocalServer.post("/stub/wallet", """{"coin_num":"0"}""")
        }
    }
}
