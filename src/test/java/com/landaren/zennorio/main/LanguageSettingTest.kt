package com.landaren.zennorio.main

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.dialog2.RadioSelectDialog
import app.util4.AppUtils
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.ui.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.LocalServer

/** Settings, app language: the languages the client config lists that this build speaks, and the row gone when the function is shielded or no listed language is spoken. */
@RunWith(RobolectricTestRunner::class)
class LanguageSettingTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun theLanguageSettingListsTheConfiguredLanguagesThisBuildSpeaksAndHidesWhenShielded() {
        LoginDriver.openMainScreenAndLoginPage()
        fun languageRow(): Pair<SettingsActivity, View> {
            val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
            return settings to settings.findViewById(R.id.clAppLanguage)
        }
        val (_, row) = languageRow()
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as RadioSelectDialog
        // The config lists zh-CN and en-US; this build speaks zh-CN only, the language it started in.
        assertEquals(listOf(RadioSelectDialog.RadioButtonItem("Simplified Chinese", "zh-CN", true)), dialog.items)

        // The stand-in shields the language setting in this app version: the row goes.
        LocalServer.post("/stub/shield", """{"key":"cg.key_function_language_setting","version":"${AppUtils.getVersionName(app)}"}""")
        try {
            CloudConfig.pullFunctionShieldConfig(app)
            LoginDriver.waitFor { CloudConfig.isFunctionShielded(app, "cg.key_function_language_setting") }
            assertEquals(View.GONE, languageRow().second.visibility)
        } finally {
            LocalServer.post("/stub/shield", """{"key":"cg.key_function_language_setting","on":"false"}""")
        }
        CloudConfig.pullFunctionShieldConfig(app)
        LoginDriver.waitFor { !CloudConfig.isFunctionShielded(app, "cg.key_function_language_setting") }
        assertEquals(View.VISIBLE, languageRow().second.visibility)
        // A config listing only a language the build lacks leaves no row either.
        LocalServer.post("/stub/config", """{"key":"language_list","value":"[{\"en-US\":\"language_name_en_US\"}]"}""")
        try {
            var pulled = false
            Box.pullClientConfig(app) { pulled = Box.getRawString("language_list", "").contains("en-US") }
            LoginDriver.waitFor { pulled && !Box.getRawString("language_list", "").contains("zh-CN") }
            assertEquals(View.GONE, languageRow().second.visibility)
        } finally {
            LocalServer.post("/stub/config", """{"key":"language_list","value":"[{\"zh-CN\":\"language_name_zh_CN\"},{\"en-US\":\"language_name_en_US\"}]"}""")
        }
    }
}
