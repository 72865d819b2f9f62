package app.gameplugin

import com.landaren.zennorio.main.LoginDriver
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import path.PluginVersionStore
import testsupport.LocalServer

/** A plugin list that offers only the whole package: it is installed straight away (see GamePluginUpdateTest). */
@RunWith(RobolectricTestRunner::class)
class GamePluginWholeUpdateTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun aWholePackageAloneIsInstalled() {
        PluginStart.withOffer(3)
        LoginDriver.waitFor { PluginVersionStore.getVersion(PluginStart.app, "com.sytarix.hotfix.sdk") == "3" }
    }
}
