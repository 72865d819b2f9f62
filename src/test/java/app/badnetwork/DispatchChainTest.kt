package app.badnetwork

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.dialog2.MessageRemarkDialog
import app.h5log.LoginManager2
import app.h5log.WalletDataCenter
import app.nodeselect.SelectNodeDialog
import app.util4.AppUtils
import app.util4.LanguageManager
import com.landaRen.cloudgames.ys.R
import com.landaRen.sdk.platform.module.login.AccountPages
import com.landaren.gamecloud.torvinor.SdkLoginManager
import com.landaren.zennorio.bean.LaunchInfo
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.main.LoginDriver
import com.landaren.zennorio.main.startup.Launcher
import com.landaren.zennorio.main.startup.Launcher.LauncherError
import com.landaren.zennorio.main.startup.task.CostNoticeDialog
import com.landaren.zennorio.ui.SettingsActivity
import com.landaren.zennorio.ui.UserInfoActivity
import launch.chain.TaskChain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.LocalServer
import testsupport.PlayLaunch

/**
 * The part of the launch chain after the node ping: the tasks Launcher adds there, in its order,
 * fed the empty node string the ping hands on when the cloud-gaming SDK gives no node list (the
 * SDK's game plugin, which fills it, is not installed here). The stand-in server has one node with
 * one seat, and the nodes a test adds: a launch from the main screen's Start then opens the node
 * choice once the player has turned auto-select off.
 */
@RunWith(RobolectricTestRunner::class)
class DispatchChainTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
    }

    private lateinit var activity: AppCompatActivity
    private var done: LaunchInfo? = null
    private var failed: Int? = null
    private var failedMessage: String? = null

    @Before
    fun setUp() {
        val application = RuntimeEnvironment.getApplication()
        // The installed app's version (the manifest names none; tracking init refuses a blank one).
        shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName).versionName = "1.0.0"
        AppUtils.setApplication(application)
        LanguageManager.initMultiLanguage(application)
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // As SplashActivity does: the key that signs the logged-in player's combo token header.
        SdkLoginManager.instance.onCreate(activity)
        SPUtils.getSharedPreferences().edit().putBoolean(CostNoticeTask.NO_LONGER_SHOW_KEY, false).commit()
    }

    private fun launchAfterPing() {
        done = null
        failed = null
        TaskChain(activity, { info, _ -> done = info }, { reason, message, _, _ -> failed = reason; failedMessage = message })
            .addTask(DispatchTask())
            .addTask(CheckMaintainStatusTask())
            .addTask(BadNetworkTask())
            .addTask(EnqueueTask())
            .addTask(CostNoticeTask())
            .proceed(0, LaunchInfo("hk4e_cn", true, "t-launch").apply { nodeString = "" })
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what; dialogs " + ShadowDialog.getShownDialogs().map { it.javaClass.simpleName + "/" + it.isShowing })
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private inline fun <reified T> shown(): T? = ShadowDialog.getShownDialogs().lastOrNull { it is T && it.isShowing } as T?

    private fun launchToTheGame(): String {
        launchAfterPing()
        waitFor("the dispatch") { done != null || failed != null }
        check(failed == null) { "launch failed: $failed $failedMessage" }
        return done!!.dispatch!!.finish_result!!.session_id!!
    }

    private fun freeSeat(ticket: String) = runCatching { LocalServer.post("/stub/free", """{"ticket":"$ticket"}""") }

    @Test
    fun freeSeatDispatchesAndTheCostNoticeConfirmEndsTheChainWithTheSession() {
        launchAfterPing()
        waitFor("the cost notice") { shown<CostNoticeDialog>() != null || failed != null }
        assertNull(failed)
        assertNull(done)
        shown<CostNoticeDialog>()!!.findViewById<View>(R.id.confirmTv)!!.performClick()
        waitFor("the end of the chain") { done != null || failed != null }
        assertNull(failed)
        val finish = done!!.dispatch!!.finish_result!!
        assertEquals("FINISHED", done!!.dispatch!!.result_code)
        assertEquals("local", done!!.selectedNode!!.nodeId)
        assertTrue(finish.session_id!!.isNotEmpty())
        freeSeat(finish.session_id!!)
    }

    @Test
    fun costNoticeCancelFailsAndDoNotShowAgainSkipsItLater() {
        val first = launchAfterPingConfirmingTheNotice()
        freeSeat(first)

        launchAfterPing()
        waitFor("the cost notice") { shown<CostNoticeDialog>() != null || failed != null }
        val notice = shown<CostNoticeDialog>()!!
        notice.findViewById<CheckBox>(R.id.cbCostNoticeNoLongerShow)!!.isChecked = true
        notice.findViewById<View>(R.id.cancelTv)!!.performClick()
        waitFor("the failure") { failed != null }
        assertEquals(LauncherError.COST_NOTICE_CANCEL.value, failed)
        assertNull(done)
        // The cancelled launch keeps the seat it was given: the ticket after the first one.
        freeSeat(nextTicket(first))

        val notices = ShadowDialog.getShownDialogs().count { it is CostNoticeDialog }
        freeSeat(launchToTheGame())
        assertEquals(notices, ShadowDialog.getShownDialogs().count { it is CostNoticeDialog })
    }

    private fun launchAfterPingConfirmingTheNotice(): String {
        launchAfterPing()
        waitFor("the cost notice") { shown<CostNoticeDialog>() != null || failed != null }
        shown<CostNoticeDialog>()!!.findViewById<View>(R.id.confirmTv)!!.performClick()
        waitFor("the end of the chain") { done != null || failed != null }
        check(failed == null) { "launch failed: $failed $failedMessage" }
        return done!!.dispatch!!.finish_result!!.session_id!!
    }

    private fun nextTicket(ticket: String) = "t" + (ticket.removePrefix("t").toLong() + 1)

    @Test
    fun takenSeatQueuesAndWithoutALoginTheQueueEndsWithEnqueueQuit() {
        SPUtils.getSharedPreferences().edit().putBoolean(CostNoticeTask.NO_LONGER_SHOW_KEY, true).commit()
        val first = launchToTheGame()
        try {
            // No login can be had here, and the queue polls the ticket only for a logged-in user.
            launchAfterPing()
            waitFor("the failure") { failed != null || done != null }
            assertEquals(LauncherError.ENQUEUE_QUIT.value, failed)
            assertNull(done)
            // The queue dialog does not open over the failed launch.
            assertNull(shown<EnqueueTask.EnqueueDialog>())
            // The launch was queued: its ticket is in the stand-in's line.
            assertTrue(LocalServer.post("/matrix/api/leaveDispatchQueue", """{"ticket":"${nextTicket(first)}"}""").contains("\"retcode\":0"))
        } finally {
            freeSeat(first)
        }
    }

    @Test
    fun maintenanceAtDispatchShowsTheNoticeAndFailsWithGameMaintain() {
        LocalServer.post("/stub/maintenance", """{"on":"true"}""")
        try {
            launchAfterPing()
            waitFor("the maintenance notice") { shown<MessageRemarkDialog>()?.title == "Maintenance" }
            assertNull(failed)
            shown<MessageRemarkDialog>()!!.findViewById<View>(R.id.confirmTv)!!.performClick()
            waitFor("the failure") { failed != null }
            assertEquals(LauncherError.GAME_MAINTAIN.value, failed)
        } finally {
            LocalServer.post("/stub/maintenance", """{"on":"false"}""")
        }
    }

    @Test
    fun aSlowLinkShowsTheBadNetworkNoticeWhereCloseFailsAndARetestOnAGoodLinkGoesOn() {
        LocalServer.post("/stub/network", """{"bandwidth_KBps":"300","ping":"120"}""")
        try {
            launchAfterPing()
            waitFor("the bad-network notice") { shown<BadNetworkDialog>() != null || failed != null }
            val notice = shown<BadNetworkDialog>()!!
            assertEquals("300KB/s", notice.findViewById<TextView>(R.id.mTvTestNetworkSpeed)!!.text.toString())
            assertEquals("120ms", notice.findViewById<TextView>(R.id.mTvTestLatency)!!.text.toString())
            // The area list recommends another area than the current one, named in the app's text.
            assertEquals("Try the area Japan for a better connection.", notice.findViewById<TextView>(R.id.mTvNetworkSuggest)!!.text.toString())
            // The close icon gives up.
            notice.findViewById<View>(R.id.closeIv)!!.performClick()
            waitFor("the failure") { failed != null }
            assertEquals(LauncherError.BAD_NETWORK.value, failed)
            assertNull(done)

            // Only the latency is too high this time; the retest runs on a good link.
            LocalServer.post("/stub/network", """{"bandwidth_KBps":"4000","ping":"90"}""")
            launchAfterPing()
            waitFor("the second notice") { shown<BadNetworkDialog>() != null || failed != null }
            assertEquals("3.91MB/s", shown<BadNetworkDialog>()!!.findViewById<TextView>(R.id.mTvTestNetworkSpeed)!!.text.toString())
            LocalServer.post("/stub/network", """{"bandwidth_KBps":"4000","ping":"20"}""")
            shown<BadNetworkDialog>()!!.findViewById<View>(R.id.cancelTv)!!.performClick()
            waitFor("the cost notice") { shown<CostNoticeDialog>() != null || failed != null }
            shown<CostNoticeDialog>()!!.findViewById<View>(R.id.confirmTv)!!.performClick()
            waitFor("the end of the chain") { done != null || failed != null }
            assertNull(failed)
            freeSeat(done!!.dispatch!!.finish_result!!.session_id!!)
        } finally {
            LocalServer.post("/stub/network", """{"bandwidth_KBps":"4000","ping":"20"}""")
        }
    }

    @Test
    fun withAutoSelectTurnedOffInSettingsStartOpensTheNodeChoiceWhoseConfirmDispatchesThePickedNodeAndCancelEndsTheLaunch() {
        LocalServer.post("/stub/node", """{"node_id":"east","net_value":"30"}""")
        LocalServer.post("/stub/node", """{"node_id":"west","net_value":"45"}""")
        PlayLaunch.prepare()
        val main = LoginDriver.mainScreenLoggedIn("13800000034")
        // The player turns auto-select off: the user center, its Settings, the recommended-node switch; then back twice.
        main.get().findViewById<View>(R.id.btnUserCenter).performClick()
        val userCenter = AccountPages.openedScreen(UserInfoActivity::class.java).get()
        userCenter.findViewById<View>(R.id.llSettings).performClick()
        val settings = AccountPages.openedScreen(SettingsActivity::class.java).get()
        settings.findViewById<View>(R.id.scRecommendedNode).performClick()
        listOf(settings, userCenter).forEach { it.onBackPressedDispatcher.onBackPressed() }
        var ticket = ""
        for (picked in listOf("west", "east")) {
            PlayLaunch.startGame(main.get()) {
                // The list names each node: this machine's, picked as the one of least delay, and the two added.
                waitFor("the node choice") { shown<SelectNodeDialog>() != null }
                val choice = shown<SelectNodeDialog>()!!
                val rows = LoginDriver.views(choice.window!!.decorView).filterIsInstance<TextView>()
                listOf("local", "east", "west").associateWith { node -> rows.single { it.text.startsWith("$node ") } }.getValue(picked).performClick()
                choice.findViewById<View>(R.id.confirmTv)!!.performClick()
            }
            ticket = WalletDataCenter.token
            assertTrue(LocalServer.post("/matrix/api/getDispatchTicketInfo", """{"biz_key":"hk4e_cn","ticket":"$ticket"}""").contains("\"node_id\":\"$picked\""))
            PlayLaunch.freeSeat()
            LoginDriver.waitFor { !Launcher.isLaunching() }
        }
        // Cancel ends the launch: no ticket after the last one is dispatched, and Start waits again.
        main.get().findViewById<View>(R.id.btnLauncher).performClick()
        waitFor("the node choice") { shown<SelectNodeDialog>() != null }
        shown<SelectNodeDialog>()!!.findViewById<View>(R.id.cancelTv)!!.performClick()
        LoginDriver.waitFor { !Launcher.isLaunching() }
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        assertTrue(LocalServer.post("/matrix/api/getDispatchTicketInfo", """{"biz_key":"hk4e_cn","ticket":"${nextTicket(ticket)}"}""").contains("unknown ticket"))
    }

    /** A player logged in with an account and token the stand-in issued, stored by the app's own login code. */
    private fun logIn() {
        val reply = LocalServer.post("/stub/token", "{}")
        val account = Regex("\"account\":\"(\\w+)\"").find(reply)!!.groupValues[1]
        val token = Regex("\"token\":\"([\\w-]+)\"").find(reply)!!.groupValues[1]
        LoginManager2.saveLoginInfo(account, token, token, account, false, 1, 1)
    }

    @Test
    fun queuedTicketIsPolledToTheFrontAndTheLaunchGoesOnWithItsSession() {
        SPUtils.getSharedPreferences().edit().putBoolean(CostNoticeTask.NO_LONGER_SHOW_KEY, true).commit()
        logIn()
        val first = launchToTheGame()
        launchAfterPing()
        waitFor("the queue dialog") { shown<EnqueueTask.EnqueueDialog>() != null || failed != null }
        assertNull(failed)
        // A screen opened while queuing is held to be finished later, until it is closed.
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        assertTrue(screen.get() in EnqueueTaskHelper.resumedActivities)
        screen.pause().stop().destroy()
        assertFalse(screen.get() in EnqueueTaskHelper.resumedActivities)
        // Polled while the seat is taken, the ticket stays in line; once it frees, the next poll seats it.
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(done)
        freeSeat(first)
        waitFor("the end of the chain") { done != null || failed != null }
        assertNull(failed)
        assertEquals(nextTicket(first), done!!.dispatch!!.finish_result!!.session_id)
        assertNull(shown<EnqueueTask.EnqueueDialog>())
        freeSeat(nextTicket(first))
    }

    @Test
    fun quittingTheQueueLeavesTheLineAndFailsWithEnqueueQuit() {
        SPUtils.getSharedPreferences().edit().putBoolean(CostNoticeTask.NO_LONGER_SHOW_KEY, true).commit()
        logIn()
        val first = launchToTheGame()
        try {
            launchAfterPing()
            waitFor("the queue dialog") { shown<EnqueueTask.EnqueueDialog>() != null || failed != null }
            shown<EnqueueTask.EnqueueDialog>()!!.findViewById<View>(R.id.cancelTv)!!.performClick()
            // The exit question: "quit" leaves the line.
            waitFor("the exit question") { shown<MessageRemarkDialog>() != null }
            shown<MessageRemarkDialog>()!!.findViewById<View>(R.id.confirmTv)!!.performClick()
            waitFor("the failure") { failed != null || done != null }
            assertEquals(LauncherError.ENQUEUE_QUIT.value, failed)
            assertNull(shown<EnqueueTask.EnqueueDialog>())
            // The stand-in no longer holds the ticket in line.
            waitFor("the leave request") {
                LocalServer.post("/matrix/api/getDispatchTicketInfo", """{"biz_key":"hk4e_cn","ticket":"${nextTicket(first)}"}""").contains("\"FAILED\"")
            }
        } finally {
            freeSeat(first)
        }
    }

    @Test
    fun ticketDroppedByTheServerEndsTheQueueWithEnqueueFailedAndSaysSo() {
        SPUtils.getSharedPreferences().edit().putBoolean(CostNoticeTask.NO_LONGER_SHOW_KEY, true).commit()
        // As the app does once the user agreement is accepted (AppInitializer.initAfterAgreement).
        LanguageManager.initMultiLanguage(RuntimeEnvironment.getApplication())
        logIn()
        val first = launchToTheGame()
        try {
            launchAfterPing()
            waitFor("the queue dialog") { shown<EnqueueTask.EnqueueDialog>() != null || failed != null }
            // The server drops the ticket from its line; the next poll finds it failed.
            LocalServer.post("/matrix/api/leaveDispatchQueue", """{"ticket":"${nextTicket(first)}"}""")
            waitFor("the failure") { failed != null || done != null }
            assertEquals(LauncherError.ERROR_ENQUEUE_FAILED.value, failed)
            assertNull(shown<EnqueueTask.EnqueueDialog>())
            assertEquals("Your place in the queue was lost. Please try again.", failedMessage)
        } finally {
            freeSeat(first)
        }
    }
}
