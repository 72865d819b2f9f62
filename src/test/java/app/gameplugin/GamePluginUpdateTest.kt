package app.gameplugin

import android.content.Context
import com.landaren.zennorio.app.AppTour
import com.landaren.zennorio.main.LoginDriver
import org.json.JSONObject
import org.junit.Assert.assertTrue
import path.PluginVersionStore
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import testsupport.LocalServer

/**
 * The game plugin's update from the app's start: once the streaming SDK has installed the plugin
 * that the app ships, it asks the plugin list (the stand-in) for a newer version, downloads the
 * package, checks it and installs it.
 */
@RunWith(RobolectricTestRunner::class)
class GamePluginUpdateTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** The plugin list of this app offers the game plugin at [version]; [patchMd5] announces a patch too. */
    private fun offer(version: Int, patchMd5: String = "") = LocalServer.post(
        "/stub/plugin",
        """{"tenant":"local","env":"2","app_package":"${app.packageName}","plugin":"com.sytarix.hotfix.sdk","base":1,"version":$version,"patch_md5":"$patchMd5"}"""
    )

    /** A player who logged in before: the streaming SDK's store keeps what the login handed it (WLSdkHolder.setSdkRuntimeEnvironment). */
    private fun loggedInBefore() {
        app.getSharedPreferences("wl_hotfix_sdk", Context.MODE_PRIVATE).edit()
            .putString("app_environment", "2").putString("app_packagename", app.packageName).putString("app_device_id", "device-1").commit()
    }

    @Test
    fun theStartInstallsTheNewerPluginTheListOffers() {
        // The device has room for the update (an update needs 200 MB free).
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000)
        loggedInBefore()
        offer(2, patchMd5 = "0123456789abcdef0123456789abcdef")
        AppTour.run(maxScreens = 3, pictures = File("target/screens-plugin"))
        // The patch announced with another MD5 is refused; the whole package is downloaded, checked
        // and installed: the next start runs version 2.
        LoginDriver.waitFor { PluginVersionStore.getVersion(app, "com.sytarix.hotfix.sdk") == "2" }
        val reports = JSONObject(LocalServer.post("/stub/uploads", """{"path":"/plugin/action"}""")).getJSONArray("data")
        assertTrue((0 until reports.length()).any { reports.getString(it).contains("\\\"errorCode\\\":-3103") })
    }
}
