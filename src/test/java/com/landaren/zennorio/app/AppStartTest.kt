package com.landaren.zennorio.app

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File
import testsupport.LocalServer

/**
 * The README's start command: the app starts from its manifest (CloudApplication, then the launcher
 * screen), shows the first-run agreement, and after Agree goes on by itself to the main screen, which opens the login page. The app's servers are
 * the stand-in stubs/servers/CloudServer.java, started here on the port that the settings in
 * src/main/assets name (localhost:18421).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun startsAtTheSplashScreenAndGoesOnToTheMainScreen() {
        assertTrue(RuntimeEnvironment.getApplication() is CloudApplication)
        val screens = AppTour.run(maxScreens = 4, pictures = File("target/screens"))
        assertEquals(
            listOf(
                "com.landaren.zennorio.ui.SplashActivity",
                "com.torvinor.module.ua.ProtocolActivity",
                "com.landaren.zennorio.main.MiHoYoCloudMainActivity",
                "com.landaRen.sdk.platform.SdkActivity"
            ),
            screens.map { it.activity.javaClass.name }
        )
        // The main screen starts the login: the account platform's login page opens over it.
        assertTrue(screens[3].texts.isNotEmpty())
    }
}
