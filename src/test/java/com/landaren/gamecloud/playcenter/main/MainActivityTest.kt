package com.landaren.gamecloud.playcenter.main

import android.os.Looper
import app.h5log.LoginManager2
import androidx.lifecycle.ViewModelProvider
import app.language.LocaleManager
import android.view.ViewGroup
import app.gameplugin.CrashCatchPlugin
import com.eldanex.plugin_catchcrash.CrashPluginApplication
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.main.LoginDriver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.LocalServer
import testsupport.PlayLaunch

/**
 * The cloud-play screen as the launch chain opens it (Launcher.launchMainActivity) with what the
 * dispatch answered, from the main screen's start button or the chain's own start.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Before
    fun setUp() = PlayLaunch.prepare()

    @After
    fun tearDown() = PlayLaunch.freeSeat()

    @Test
    fun startButtonOnTheMainScreenOpensThePlayScreenForThePlayerWhoLoggedIn() {
        val (main, page) = LoginDriver.openMainScreenAndLoginPage()
        LoginDriver.logIn(main, page, "13800000013")

        val activity = Robolectric.buildActivity(MainActivity::class.java, PlayLaunch.startGame(main)).setup().get()
        PlayLaunch.waitForFirstFrame(activity)
        assertEquals(1, activity.findViewById<ViewGroup>(R.id.gameView).childCount)
        // The stream was started from the holder message the dispatch made for this player.
        assertEquals(LoginManager2.getUserId(), (CrashCatchPlugin.getInstance().crashCatch as CrashPluginApplication.CrashCatch).values["userId"])
        // Every request of the start (the picture-quality gears among them) was answered: no "no network" toast.
        assertFalse(ShadowToast.showedToast(LocaleManager.getText("unknown_host")))
    }

    @Test
    fun loginDroppedBeforeThePlayScreenOpensShowsLaunchErrorAndFinishes() {
        PlayLaunch.logIn("1002")
        val intent = PlayLaunch.startGame()
        LoginManager2.clearLoginData()
        assertEquals(MainActivity::class.java.name, intent.component!!.className)

        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).create().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(LocaleManager.getText("launch_game_error"), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backPressWithNoFloatViewOpenPostsTheExitEvent() {
        PlayLaunch.logIn("1002")
        val activity = Robolectric.buildActivity(MainActivity::class.java, PlayLaunch.startGame()).setup().get()
        val viewModel = ViewModelProvider(activity)[MainViewModel::class.java]
        // The stream has started (its float menu shows, closed), so nothing of it is left for the next test.
        PlayLaunch.waitForFirstFrame(activity)

        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(true, viewModel.exitEvent.value)
    }

    @Test
    fun recreatingThePlayScreenForAConfigurationChangeDoesNotFinishIt() {
        PlayLaunch.logIn("1002")
        val controller = Robolectric.buildActivity(MainActivity::class.java, PlayLaunch.startGame()).setup()
        val playScreen = controller.get()
        PlayLaunch.waitForFirstFrame(playScreen)

        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(playScreen.isFinishing)
    }
}
