/*
 * Drives Launcher.launch on a Robolectric activity against LocalServer. Each run's outcome is read
 * from the dialogs Robolectric records and from the failure reason the Launcher logs. setUp gives
 * the package a version name, registers the application, selects WiFi, enables logging into
 * ShadowLog, clears the log and resets the launching flag. waitFor polls the main looper until a
 * dialog appears or failureReason finds a code. Tests that change the wallet or maintenance stubs
 * post the defaults back in finally.
 */
package com.landaren.zennorio.main.startup

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.badnetwork.PingServerDialog
import app.dialog2.MessageRemarkDialog
import app.log.LogConfig
import app.log.LoggerConfigHolder
import app.util4.AppUtils
import app.util4.NetworkMonitor
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.main.startup.Launcher.LauncherError
import com.landaren.zennorio.main.startup.task.CheckNetworkTypeTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import app.util4.LanguageManager
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import testsupport.LocalServer

/**
 * The launch chain as the home page starts it (Launcher.launch), against the stand-in servers. The
 * chain runs its checks up to the node ping; the node list itself comes from the cloud-gaming SDK's
 * game plugin, which is not installed here, so the launch waits there.
 */
@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    companion object {
        /**
         * The server is started once for the whole class and shared by every test, so a stub
         * changed by one test stays changed until it is posted back.
         */
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
    }

    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        val application = RuntimeEnvironment.getApplication()
        // The installed app's version (the manifest names none; tracking init refuses a blank one).
        shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName).versionName = "1.0.0"
        AppUtils.setApplication(application)
        // On WiFi, so the mobile-network notice stays away.
        onNetwork(NetworkCapabilities.TRANSPORT_WIFI)
        // Launcher logs each failure reason; the app's own log config prints nothing without the debug panel.
        LoggerConfigHolder.init(LogConfig())
        // Clearing the log drops failure lines from earlier tests, which failureReason would
        // otherwise find first.
        ShadowLog.clear()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Resets the running-chain flag, because launch starts no new chain while one is marked as
        // running.
        Launcher.clearLaunching()
    }

    private fun onNetwork(transport: Int) {
        // Gives the active network only the transport passed in, then has NetworkMonitor re-read
        // it, so the chain sees WiFi or mobile data.
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(transport)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        NetworkMonitor.refresh()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        // Waits up to 60 seconds of wall time, running the main looper's pending tasks on each
        // turn so the chain's posted work proceeds, then sleeping 50 ms.
        val deadline = System.currentTimeMillis() + 60_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /**
     * Returns the number from the first matching log line: "Launcher error , reason : 7" gives 7.
     * It returns null when no such line was logged.
     */
    private fun failureReason(): Int? = ShadowLog.getLogs().firstNotNullOfOrNull {
        Regex("Launcher error , reason : (\\d+)").find(it.msg)?.groupValues?.get(1)?.toInt()
    }

    @Test
    fun checksPassWithoutUpdateAndTheLaunchGoesOnToTheNodePing() {
        Launcher.launch(activity, "hk4e_cn", true, 0)
        waitFor("the node ping") { ShadowDialog.getLatestDialog() is PingServerDialog }
        assertTrue(Launcher.isLaunching())
        assertNull(failureReason())

        // A second call while one runs starts no second chain.
        val shown = ShadowDialog.getShownDialogs().size
        Launcher.launch(activity, "hk4e_cn", true, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun onMobileDataTheNoticeExitFailsTheLaunchAndContinueGoesOnToTheNodePing() {
        // On cellular, the chain stops at CheckNetworkTypeDialog before any ping.
        onNetwork(NetworkCapabilities.TRANSPORT_CELLULAR)
        Launcher.launch(activity, "hk4e_cn", true, 0)
        waitFor("the mobile-data notice") { ShadowDialog.getLatestDialog() is CheckNetworkTypeTask.CheckNetworkTypeDialog }
        // cancelTv on the notice fails the launch with NOT_ALLOW_USE_MOBILE, and no ping dialog
        // follows.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancelTv)!!.performClick()
        waitFor("the failure") { failureReason() != null }
        assertEquals(LauncherError.NOT_ALLOW_USE_MOBILE.value, failureReason())
        assertFalse(ShadowDialog.getShownDialogs().any { it is PingServerDialog })

        Launcher.launch(activity, "hk4e_cn", true, 0)
        // The network is still cellular, so the second launch shows a second notice; counting two
        // tells it apart from the first.
        waitFor("the second notice") { ShadowDialog.getShownDialogs().count { it is CheckNetworkTypeTask.CheckNetworkTypeDialog } == 2 }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmTv)!!.performClick()
        waitFor("the node ping") { ShadowDialog.getLatestDialog() is PingServerDialog }
        assertTrue(Launcher.isLaunching())
    }

    @Test
    fun withNoTimeLeftTheNoticeCancelFailsAndGoToChargeFailsTheLaunchAndOpensThePayDialog() {
        // Zero coins and zero free time stop the chain at the too-little-time MessageRemarkDialog.
        LocalServer.post("/stub/wallet", """{"coin_num":"0","free_time":"0"}""")
        try {
            Launcher.launch(activity, "hk4e_cn", true, 0)
            waitFor("the too-little-time notice") { ShadowDialog.getLatestDialog() is MessageRemarkDialog }
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancelTv)!!.performClick()
            waitFor("the failure") { failureReason() != null }
            assertEquals(LauncherError.TIME_NOT_ENOUGH.value, failureReason())

            // The log and the dialog count are reset so the second run's failure and notice are
            // not confused with the first run's.
            ShadowLog.clear()
            val shown = ShadowDialog.getShownDialogs().size
            Launcher.launch(activity, "hk4e_cn", true, 0)
            waitFor("the second notice") { ShadowDialog.getShownDialogs().drop(shown).any { it is MessageRemarkDialog } }
            // Only dialogs shown after the saved count are searched, so the click lands on the new
            // notice.
            ShadowDialog.getShownDialogs().drop(shown).first { it is MessageRemarkDialog }.findViewById<View>(R.id.confirmTv)!!.performClick()
            waitFor("the failure") { failureReason() != null }
            assertEquals(LauncherError.TIME_NOT_ENOUGH.value, failureReason())
            // Going to charge fails with the same TIME_NOT_ENOUGH reason and also opens PayDialog.
            waitFor("the pay dialog") { ShadowDialog.getShownDialogs().any { it is paydialog.PayDialog && it.isShowing } }
            assertFalse(ShadowDialog.getShownDialogs().any { it is PingServerDialog })
        } finally {
            // Puts back a wallet with free time left, so later tests on the shared server pass the
            // time check.
            LocalServer.post("/stub/wallet", """{"coin_num":"0","free_time":"10"}""")
        }
    }

    @Test
    fun maintenanceShowsTheNoticeAndConfirmFailsTheLaunch() {
        // With maintenance on, the chain shows the Maintenance notice and logs no failure until
        // the notice is confirmed.
        LocalServer.post("/stub/maintenance", """{"on":"true"}""")
        try {
            Launcher.launch(activity, "hk4e_cn", true, 0)
            waitFor("the maintenance notice") { (ShadowDialog.getLatestDialog() as? MessageRemarkDialog)?.title == "Maintenance" }
            val notice = ShadowDialog.getLatestDialog() as MessageRemarkDialog
            assertTrue(notice.message.startsWith("The service is under maintenance."))
            assertNull(failureReason())

            notice.findViewById<View>(R.id.confirmTv)!!.performClick()
            waitFor("the failure") { failureReason() != null }
            assertEquals(LauncherError.GAME_MAINTAIN.value, failureReason())
            // A failed launch clears the running flag, whereas a chain held at the node ping keeps
            // isLaunching true.
            assertFalse(Launcher.isLaunching())
            assertFalse(ShadowDialog.getShownDialogs().any { it is PingServerDialog })
        } finally {
            LocalServer.post("/stub/maintenance", """{"on":"false"}""")
        }
    }

    @Test
    fun owedCoinsFailTheLaunchBeforeTheNodePing() {
        // A negative balance of -5 counts as owed coins and fails the launch before the node ping.
        LocalServer.post("/stub/wallet", """{"coin_num":"-5"}""")
        // As the app does once the user agreement is accepted (AppInitializer.initAfterAgreement).
        LanguageManager.initMultiLanguage(RuntimeEnvironment.getApplication())
        try {
            Launcher.launch(activity, "hk4e_cn", true, 0)
            waitFor("the failure") { failureReason() != null }
            assertEquals(LauncherError.ERROR_COIN_OWED.value, failureReason())
            // The failure is told in a dialog.
            waitFor("the failure dialog") { ShadowDialog.getShownDialogs().any { it is MessageRemarkDialog && it.isShowing } }
            assertEquals("Your cloud coin balance is owed. Top up to start the game.", ShadowDialog.getShownDialogs().filterIsInstance<MessageRemarkDialog>().last().message)
            assertFalse(Launcher.isLaunching())
            assertFalse(ShadowDialog.getShownDialogs().any { it is PingServerDialog })
        } finally {
            // Puts the balance back to zero so the owed state does not reach later tests.
            LocalServer.post("/stub/wallet", """{"coin_num":"0"}""")
        }
    }
}
