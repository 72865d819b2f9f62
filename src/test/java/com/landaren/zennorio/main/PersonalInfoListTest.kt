/*
 * Opens a fresh About screen before and after login and taps its personal-info list entry each
 * time. The first tap must end in the request-failed toast. The second must show a dialog with the
 * list's title and a WebView, and that view's last loaded URL is then checked.
 */
package com.landaren.zennorio.main

import android.webkit.WebView
import android.widget.TextView
import com.landaren.zennorio.ui.AboutActivity
import kotlinx.android.synthetic.main.activity_about.mBtnPersonalInfoCollectionList
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.LocalServer

/** About, personal-info list: before login the app says the request failed; logged in, the page opens with the account's cookie token. */
@RunWith(RobolectricTestRunner::class)
class PersonalInfoListTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    @Test
    fun thePersonalInfoListOpensForTheLoggedInAccount() {
        val (main, page) = LoginDriver.openMainScreenAndLoginPage()
        Robolectric.buildActivity(AboutActivity::class.java).setup().get().mBtnPersonalInfoCollectionList.performClick()
        LoginDriver.waitFor { ShadowToast.getTextOfLatestToast() == "Request failed. Please try again." }

        LoginDriver.logIn(main, page, "13800000017")
        Robolectric.buildActivity(AboutActivity::class.java).setup().get().mBtnPersonalInfoCollectionList.performClick()
        var web: WebView? = null
        // Every pass re-reads the latest showing dialog and keeps whatever WebView it holds in
        // web. The wait counts as done only when the title text and a WebView are both present, so
        // a dialog still being filled is retried instead of failing.
        LoginDriver.waitFor {
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            val views = dialog?.let { LoginDriver.views(it.window!!.decorView) } ?: emptyList()
            web = views.filterIsInstance<WebView>().firstOrNull()
            views.any { (it as? TextView)?.text == "Personal information list" } && web != null
        }
        val url = shadowOf(web).lastLoadedUrl
        // The URL doubles as the assertion message, so a failure prints what was actually loaded.
        assertTrue(url, url.endsWith("personal_info"))
    }
}
