package com.landaren.zennorio.combosdkholder.hk4e

import app.sdk.AppLifecycleTracker
import com.landaren.combo.MHYCombo
import com.landaren.gamecloud.playcenter.third.BaseSdkHolder
import com.torvinor.framework.module.info.InfoModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import service.loader.ServiceLoader

/**
 * The play screen's SDK holder reaches the game's combo-SDK holder through the service loader:
 * leaving the game clears the deferred deep link the info module held.
 */
@RunWith(RobolectricTestRunner::class)
class Hk4eTorviNorHolderTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = testsupport.LocalServer.start()
    }

    @Test
    fun leavingTheGameClearsTheDeferredDeepLink() {
        // The streaming SDK, as the app's start sets it up once the agreement is accepted (AppInitializer).
        AppLifecycleTracker.getInstance().initObrevo()
        InfoModule.deferredDeeplink = "cloudgame://event"
        assertEquals("cloudgame://event", MHYCombo.info()?.deferredDeeplink)
        // The play screen's holder, found the way the screen finds it; the game ends normally.
        val holder = ServiceLoader.getSdkHolderService() as BaseSdkHolder
        holder.exitGame(0, 0)
        assertNull(MHYCombo.info()?.deferredDeeplink)
    }
}
