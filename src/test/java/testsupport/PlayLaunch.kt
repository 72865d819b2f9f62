package testsupport

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.h5log.LoginManager2
import app.h5log.WalletDataCenter
import app.sdk.AppLifecycleTracker
import app.util4.AppUtils
import app.util4.LanguageManager
import app.util4.NetworkMonitor
import com.landaRen.cloudgames.ys.R
import com.landaren.gamecloud.torvinor.SdkLoginManager
import com.landaren.zennorio.main.startup.Launcher
import com.landaren.zennorio.commonlib.service.EnqueueService
import com.landaren.gamecloud.playcenter.main.MainActivity
import com.landaren.gamecloud.playcenter.main.MainViewModel
import androidx.lifecycle.ViewModelProvider
import com.landaren.zennorio.main.startup.task.CostNoticeDialog
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * A player starts a game as the home page's start button does (Launcher.launch): the launch chain
 * runs against the stand-in servers, the player confirms the cost notice, and the chain opens the
 * play screen with what the dispatch answered. The streaming SDK's game plugin is installed as the
 * app's start installs it (AppLifecycleTracker.initObrevo).
 */
object PlayLaunch {

    fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /** Waits until a dialog of type T shows, and returns the newest one showing. */
    inline fun <reified T> waitForShown(what: String): T {
        var dialog: T? = null
        waitFor(what) {
            dialog = ShadowDialog.getShownDialogs().lastOrNull { it is T && it.isShowing } as T?
            dialog != null
        }
        return dialog!!
    }

    /** The queue positions that the queue notices posted since the last call carry (each a start of the queue service). */
    fun queueNotices() = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
        .filter { it.component?.className == EnqueueService::class.java.name }.map { it.getLongExtra(EnqueueService.EXTRA_RANK, 0) }.toList()

    /** Waits until the play screen's stream shows its first frame. */
    fun waitForFirstFrame(playScreen: MainActivity) =
        waitFor("the first frame") { ViewModelProvider(playScreen)[MainViewModel::class.java].loadingEndData.value == true }

    /** The device as the play tests need it: the app's version, languages, the game plugin installed, on WiFi. */
    fun prepare() {
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName).versionName = "1.0.0"
        AppUtils.setApplication(application)
        LanguageManager.initMultiLanguage(application)
        AppLifecycleTracker.getInstance().initObrevo()
        onWiFi()
    }

    /** On WiFi, so the mobile-network notice stays away. */
    fun onWiFi() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        NetworkMonitor.refresh()
    }

    /** Logs the player in: a combo token the server issued, saved as the login saves it (SdkLoginManager.callSdkLogin). */
    fun logIn(openId: String) {
        prepare()
        val token = Regex("\"combo_token\":\"([^\"]+)\"").find(LocalServer.post("/stub/comboToken", """{"open_id":"$openId"}"""))!!.groupValues[1]
        LoginManager2.saveLoginInfo(openId, token, "", openId, false, 1, 1)
    }

    /**
     * Starts the game for the logged-in player, with the main screen's start button when [mainScreen]
     * is given, then [beforeTheCostNotice] (the player's answers to what opens first), and returns
     * the play screen's intent the chain started.
     */
    fun startGame(mainScreen: Activity? = null, beforeTheCostNotice: () -> Unit = {}): Intent {
        val caller = mainScreen ?: Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().also {
            // As SplashActivity does: the key that signs the logged-in player's combo token header.
            SdkLoginManager.instance.onCreate(it)
            Launcher.clearLaunching()
            Launcher.launch(it, "hk4e_cn", true, 1)
        }
        mainScreen?.findViewById<View>(R.id.btnLauncher)?.performClick()
        beforeTheCostNotice()
        var intent: Intent? = null
        val playScreen = {
            intent = intent ?: generateSequence { shadowOf(caller).nextStartedActivity }.firstOrNull { it.component?.className == MainActivity::class.java.name }
            intent != null
        }
        waitFor("the cost notice") { playScreen() || ShadowDialog.getShownDialogs().any { it is CostNoticeDialog && it.isShowing } }
        ShadowDialog.getShownDialogs().lastOrNull { it is CostNoticeDialog && it.isShowing }?.findViewById<View>(R.id.confirmTv)?.performClick()
        waitFor("the play screen") { playScreen() }
        return intent!!
    }

    /** The game session ends on the server: its seat frees for the next start. */
    fun freeSeat() {
        runCatching { LocalServer.post("/stub/free", """{"ticket":"${WalletDataCenter.token}"}""") }
    }
}
