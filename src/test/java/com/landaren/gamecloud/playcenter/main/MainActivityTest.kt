package com.landaren.gamecloud.playcenter.main

import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.language.LocaleManager
import app.util4.LanguageManager
import com.landaren.zennorio.main.startup.Launcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.LocalServer

/**
 * The cloud-play screen as the launch chain opens it (Launcher.launchMainActivity). No login can be
 * had in this build (the account channel stand-in refuses it), so the screen starts without a
 * session token and must refuse the game start.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Before
    fun setUp() {
        // As the app does once the user agreement is accepted (AppInitializer.initAfterAgreement).
        LanguageManager.initMultiLanguage(RuntimeEnvironment.getApplication())
    }

    private fun launcherIntent(): Intent {
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        Launcher.launchMainActivity(caller, "{\"auth\":\"a\"}", "trans-1", 2)
        return shadowOf(caller).nextStartedActivity
    }

    @Test
    fun launchWithoutSessionTokenShowsLaunchErrorAndFinishes() {
        val intent = launcherIntent()
        assertEquals(MainActivity::class.java.name, intent.component!!.className)

        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).create().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(LocaleManager.getText("launch_game_error"), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backPressWithNoFloatViewOpenPostsTheExitEvent() {
        val activity = Robolectric.buildActivity(MainActivity::class.java, launcherIntent()).setup().get()
        val viewModel = ViewModelProvider(activity)[MainViewModel::class.java]

        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(true, viewModel.exitEvent.value)
    }
}
