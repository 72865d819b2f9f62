package com.landaren.gamecloud.playcenter.main

import android.os.Looper
import app.h5log.LoginManager2
import androidx.lifecycle.ViewModelProvider
import app.language.LocaleManager
import org.junit.After
import org.junit.Assert.assertEquals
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
 * dispatch answered.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Before
    fun setUp() = PlayLaunch.logIn("1002")

    @After
    fun tearDown() = PlayLaunch.freeSeat()

    @Test
    fun loginDroppedBeforeThePlayScreenOpensShowsLaunchErrorAndFinishes() {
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
        val activity = Robolectric.buildActivity(MainActivity::class.java, PlayLaunch.startGame()).setup().get()
        val viewModel = ViewModelProvider(activity)[MainViewModel::class.java]

        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(true, viewModel.exitEvent.value)
    }
}
