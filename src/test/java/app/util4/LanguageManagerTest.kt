/*
 * Checks that with Japanese, a system language the app does not support, LanguageManager falls
 * back to zh-CN and stores it under the language key. getSpLanguageCode(true) then gives only the
 * language part, "zh".
 */
package app.util4

import com.landaren.zennorio.commonlib.utils.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class LanguageManagerTest {

    @Test
    @Config(qualifiers = "ja-rJP")
    fun unsupportedSystemLanguageFallsBackToChineseAndIsStored() {
        val app = RuntimeEnvironment.getApplication()
        AppUtils.setApplication(app)

        assertEquals("zh-CN", LanguageManager.getLanguageCode(app))

        assertEquals("zh-CN", SPUtils.getSharedPreferences().getString("key_app_local_language_code", ""))
        assertEquals("zh", LanguageManager.getSpLanguageCode(true))
    }
}
