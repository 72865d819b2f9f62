package com.landaren.combo

import com.landaren.combo.config.ConfigCenter
import com.landaren.gamecloud.torvinor.TorviNorManager
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.H
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The SDK's init as the app calls it at its start, and the same settings from the game side. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ComboApplication::class)
class MHYComboTest {

    @Test
    fun initSelectsTheEnvironmentOfTheGame() {
        MHYCombo.init(2, "hk4e_cn", "en-us", mapOf("userAgreementWebLanguage" to "en-us"))
        assertEquals(2, ConfigCenter.currentConfig().env)
        assertEquals("hk4e_cn", ConfigCenter.currentConfig().gameBiz)
        assertFalse(H.isDev)
        // The info module now answers for the game set.
        assertEquals("hk4e_cn", MHYCombo.info()!!.getGameBiz())
        assertEquals("1", TorviNorManager.instance.invokeReturn("info_get_channel_id", ""))
        assertEquals("2", TorviNorManager.instance.invokeReturn("inner_sdk_inner_get_env", ""))
        // Mainland settings always run the SDK in Chinese, whatever language the game asks for.
        assertEquals("zh-cn", TorviNorManager.instance.invokeReturn("inner_sdk_inner_get_lang", ""))

        // The game side sets a test environment through the "all" module.
        TorviNorManager.instance.invoke("all_set_env", "1", -1)
        assertEquals(1, ConfigCenter.currentConfig().env)
        assertTrue(H.isDev)
        // An environment without settings falls back to the first ones.
        TorviNorManager.instance.invoke("all_set_env", "9", -1)
        assertEquals(0, ConfigCenter.currentConfig().env)
        assertFalse(H.isDev)
    }
}
