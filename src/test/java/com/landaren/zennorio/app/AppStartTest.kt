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
 * screen), shows the first-run agreement, and after Agree goes on by itself to the main screen. The app's servers are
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
        val screens = AppTour.run(maxScreens = 3, pictures = File("target/screens"))
        assertEquals(
            listOf(
                "com.landaren.zennorio.ui.SplashActivity",
                "com.torvinor.module.ua.ProtocolActivity",
                "com.landaren.zennorio.main.MiHoYoCloudMainActivity"
            ),
            screens.map { it.activity.javaClass.name }
        )
        assertTrue(screens[2].texts.isNotEmpty())
    }
}
