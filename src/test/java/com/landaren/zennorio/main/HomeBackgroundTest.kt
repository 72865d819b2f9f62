package com.landaren.zennorio.main

import android.view.View
import android.widget.TextView
import com.landaren.zennorio.commonlib.utils.SPUtils
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import testsupport.LocalServer
import java.io.File
import java.security.MessageDigest

/** The home page background: the UI config names an image, the page downloads it and keeps it under its MD5. */
@RunWith(RobolectricTestRunner::class)
class HomeBackgroundTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    private val app get() = RuntimeEnvironment.getApplication()



    @Test
    fun theHomePageKeepsTheBackgroundTheUiConfigNames() {
        // Lowercase hex with two digits per byte, so a byte of 0x0a adds "0a" and the result has
        // 32 characters.
        fun md5(file: File) = MessageDigest.getInstance("MD5").digest(file.readBytes()).joinToString("") { "%02x".format(it) }
        for (name in listOf("img_home_bg", "img_pay_overtime")) {
            LocalServer.post("/stub/background", """{"name":"$name"}""")
            val expected = md5(File("src/main/res/drawable/$name.png"))
            Robolectric.buildActivity(MiHoYoCloudMainActivity::class.java).setup()
            LoginDriver.waitFor {
                // Any key with this prefix counts, as long as its value equals this pass's
                // expected hash.
                SPUtils.getSharedPreferences().all.any { (k, v) -> k.startsWith("key_md5_kv_recentest_downloaded") && v == expected }
            }
            assertEquals(expected, md5(File(app.filesDir, "MainKV/$expected")))
        }
        LocalServer.post("/stub/background", """{"name":"img_home_bg"}""")
    }
}
