package testsupport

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
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /** Logs the player in: a combo token the server issued, saved as the login saves it (SdkLoginManager.callSdkLogin). */
    fun logIn(openId: String) {
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName).versionName = "1.0.0"
        AppUtils.setApplication(application)
        LanguageManager.initMultiLanguage(application)
        AppLifecycleTracker.getInstance().initObrevo()
        // On WiFi, so the mobile-network notice stays away.
        val cm = application.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        NetworkMonitor.refresh()
        val token = Regex("\"combo_token\":\"([^\"]+)\"").find(LocalServer.post("/stub/comboToken", """{"open_id":"$openId"}"""))!!.groupValues[1]
        LoginManager2.saveLoginInfo(openId, token, "", openId, false, 1, 1)
    }

    /** Starts the game for the logged-in player and returns the play screen's intent the chain started. */
    fun startGame(): Intent {
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // As SplashActivity does: the key that signs the logged-in player's combo token header.
        SdkLoginManager.instance.onCreate(caller)
        Launcher.clearLaunching()
        Launcher.launch(caller, "hk4e_cn", true, 1)
        waitFor("the cost notice") { shadowOf(caller).peekNextStartedActivity() != null || ShadowDialog.getShownDialogs().any { it is CostNoticeDialog && it.isShowing } }
        ShadowDialog.getShownDialogs().lastOrNull { it is CostNoticeDialog && it.isShowing }?.findViewById<View>(R.id.confirmTv)?.performClick()
        waitFor("the play screen") { shadowOf(caller).peekNextStartedActivity() != null }
        return shadowOf(caller).nextStartedActivity
    }

    /** The game session ends on the server: its seat frees for the next start. */
    fun freeSeat() {
        runCatching { LocalServer.post("/stub/free", """{"ticket":"${WalletDataCenter.token}"}""") }
    }
}
