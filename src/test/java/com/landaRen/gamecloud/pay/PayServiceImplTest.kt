package com.landaren.gamecloud.pay

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.dialog2.LoadingDialog
import app.util4.AppUtils
import com.landaren.zennorio.interfaces.pay.PayService
import com.landaren.zennorio.track.TrackPlayerRecharge
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import service.registry.ServiceRegistry
import testsupport.LocalServer

/** Pay as its callers reach it: the PayService found through the service registry. */
@RunWith(RobolectricTestRunner::class)
class PayServiceImplTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
    }

    @Test
    fun withNoGoodsServedPayOpensNoPayDialog() {
        val application = RuntimeEnvironment.getApplication()
        // The installed app's version (the manifest names none; tracking init refuses a blank one).
        shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName).versionName = "1.0.0"
        AppUtils.setApplication(application)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

        val service = ServiceRegistry.loadFirst(PayService::class.java)
        assertTrue(service is PayServiceImpl)
        service!!.pay(activity, source = TrackPlayerRecharge.Source.LaunchCheckGameTimeTaskDialog)

        // The spinner shows while wallet and goods load, and goes when the (empty) goods answer is in.
        val deadline = System.currentTimeMillis() + 20_000
        while (ShadowDialog.getShownDialogs().any { it.isShowing } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertTrue(ShadowDialog.getShownDialogs().isNotEmpty())
        assertTrue(ShadowDialog.getShownDialogs().all { it is LoadingDialog && !it.isShowing })
    }
}
