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
 * package, checks it and installs it. The SDK asks once a start, so each offer is its own class.
 */
@RunWith(RobolectricTestRunner::class)
class GamePluginUpdateTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun aPatchWithAnotherMd5IsRefusedAndTheWholePackageIsInstalled() {
        PluginStart.withOffer(2, patchMd5 = "0123456789abcdef0123456789abcdef")
        // The next start runs version 2.
        LoginDriver.waitFor { PluginVersionStore.getVersion(PluginStart.app, "com.sytarix.hotfix.sdk") == "2" }
        val reports = JSONObject(LocalServer.post("/stub/uploads", """{"path":"/plugin/action"}""")).getJSONArray("data")
        assertTrue((0 until reports.length()).any { reports.getString(it).contains("\\\"errorCode\\\":-3103") })
    }
}

/** Starts the app for a player who logged in before, while the plugin list offers the game plugin at a version. */
internal object PluginStart {
    val app get() = RuntimeEnvironment.getApplication()

    /** [patchMd5] announces a patch from the base version too, with that MD5. */
    fun withOffer(version: Int, patchMd5: String = "") {
        // The device has room for the update (an update needs 200 MB free).
        ShadowStatFs.registerStats("/", 1_000_000, 1_000_000, 1_000_000)
        // What the earlier login handed the streaming SDK (WLSdkHolder.setSdkRuntimeEnvironment), kept in its store.
        app.getSharedPreferences("wl_hotfix_sdk", Context.MODE_PRIVATE).edit()
            .putString("app_environment", "2").putString("app_packagename", app.packageName).putString("app_device_id", "device-1").commit()
        LocalServer.post(
            "/stub/plugin",
            """{"tenant":"local","env":"2","app_package":"${app.packageName}","plugin":"com.sytarix.hotfix.sdk","base":1,"version":$version,"patch_md5":"$patchMd5"}"""
        )
        AppTour.run(maxScreens = 3, pictures = File("target/screens-plugin"))
    }
}
