/*
 * Builds the main activity under Robolectric and tests its home page. A maintenance flag set on
 * the local server must yield a notice at start that cannot be dismissed. A saved login whose
 * token the server never issued must end logged out, with loading and launch hidden. Failure codes
 * decide whether the login button returns. The background-image cleaner must delete one old file
 * together with its preference keys. The polling loops advance the main looper and sleep briefly
 * so that background work can post back.
 */
package com.landaren.zennorio.main.page

import android.os.Looper
import android.view.View
import app.abtest.KvFileCleaner
import app.h5log.LoginManager2
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.zennorio.main.MiHoYoCloudMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.landaren.zennorio.app.AppTour
import testsupport.LocalServer
import java.io.File
import java.time.Duration

/** The home page: its start-up maintenance check, the SDK-login result handler (LoginStateHandler, with the game login on the server) and its background-image cache. */
@RunWith(RobolectricTestRunner::class)
class MainGameHomePageTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = testsupport.LocalServer.start()
    }

    private fun homePage(): MainGameHomePage =
        Robolectric.buildActivity(MiHoYoCloudMainActivity::class.java).setup().get().homePage!!

    @Test
    fun maintenanceAtStartShowsANoticeThatCannotBeDismissed() {
        // The finally block turns maintenance off again, so the flag does not stay on for later
        // tests that share the server.
        LocalServer.post("/stub/maintenance", """{"on":"true"}""")
        try {
            homePage()
            var texts = emptyList<String>()
            // Polls for up to 60 s: idleFor runs main-looper tasks due within 200 ms, the sleep
            // gives background threads time, and the texts of the latest showing dialog are
            // re-read each round; on timeout the assertion fails and prints the texts seen.
            val deadline = System.nanoTime() + Duration.ofSeconds(60).toNanos()
            while ("Maintenance" !in texts && System.nanoTime() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
                Thread.sleep(50)
                texts = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { AppTour.textsOf(it.window!!.decorView) } ?: emptyList()
            }
            assertTrue(texts.toString(), "Maintenance" in texts)
            assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)
        } finally {
            LocalServer.post("/stub/maintenance", """{"on":"false"}""")
        }
    }

    @Test
    fun gameLoginWithATokenTheServerNeverIssuedLogsTheSdkLoginOut() {
        val page = homePage()
        // The home page opens the SDK login by itself once its start-up checks are done.
        val started = System.nanoTime() + Duration.ofSeconds(60).toNanos()
        while (!page.loginInProgress && System.nanoTime() < started) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(50)
        }
        assertTrue(page.loginInProgress)
        // What SdkLoginManager stores when the SDK reports a login, then hands code 0 to the home page.
        LoginManager2.saveLoginInfo("4242", "forged", "", "uuid", false, 1, 1)
        // Code 0 hands the saved login to the page as a success, so it goes on to the game login
        // with the unknown token; the loop waits until LoginManager2 no longer reports a login.
        LoginStateHandler(page)(0, "success", 0)
        val deadline = System.nanoTime() + Duration.ofSeconds(60).toNanos()
        while (LoginManager2.isLoggedIn() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(LoginManager2.isLoggedIn())
        assertFalse(page.loginInProgress)
        assertEquals(View.GONE, page.findViewById<View>(R.id.tvLoading).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.btnLauncher).visibility)
    }

    @Test
    fun onlyCancelLimitOrCode108ShowTheLoginButtonAgain() {
        val page = homePage()
        val btnLogin = page.findViewById<View>(R.id.btnLogin)
        btnLogin.visibility = View.GONE
        // Code 2 with detail 5 leaves the button hidden; the same code with detail -108 shows it,
        // and code 3 shows it as well, after which the page is initialized but no longer in
        // progress.
        LoginStateHandler(page)(2, "failed", 5)
        assertEquals(View.GONE, btnLogin.visibility)
        LoginStateHandler(page)(2, "failed", -108)
        assertEquals(View.VISIBLE, btnLogin.visibility)
        btnLogin.visibility = View.GONE
        LoginStateHandler(page)(3, "cancel", 0)
        assertEquals(View.VISIBLE, btnLogin.visibility)
        assertFalse(page.loginInProgress)
        assertTrue(page.initialized)
    }

    @Test
    fun cleaningOldBackgroundsForgetsTheirDownloadKeys() {
        val context = RuntimeEnvironment.getApplication()
        val sp = SPUtils.getSharedPreferences()
        val dir = File(context.filesDir, "MainKV").apply { mkdirs() }
        for (md5 in listOf("a1", "b2", "c3", "d4")) {
            // The modification time is 1 000 000 ms times the digit in the name, so a1 is oldest
            // at 1 000 000 and d4 newest at 4 000 000.
            File(dir, md5).apply { writeText(md5) }.setLastModified(1_000_000L * md5[1].digitToInt())
        }
        val oldest = "a1"
        // The oldest file is recorded as the latest download for a resolution and mapped to that
        // resolution, so the checks below see whether the cleaner drops both keys along with the
        // file.
        sp.edit().putString("key_md5_kv_recentest_downloaded1080x2400", oldest)
            .putStringSet("key_kv_md5_to_resolution$oldest", setOf("1080x2400")).commit()
        KvFileCleaner.cleanOldKvFiles(context, RemoveFileCallback)
        assertEquals(3, dir.listFiles()!!.size)
        assertFalse(sp.contains("key_md5_kv_recentest_downloaded1080x2400"))
        assertFalse(sp.contains("key_kv_md5_to_resolution$oldest"))
    }
}
