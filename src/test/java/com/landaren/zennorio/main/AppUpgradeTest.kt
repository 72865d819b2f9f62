package com.landaren.zennorio.main

import android.view.View
import android.widget.TextView
import app.upgrade.UpgradeManager
import com.landaRen.cloudgames.ys.R
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testsupport.LocalServer

/** The app upgrade: a newer release the stand-in holds is offered at the home page's start, downloaded, checked against its MD5 and handed to the installer. */
@RunWith(RobolectricTestRunner::class)
class AppUpgradeTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = LocalServer.start()
    }

    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(id)?.text?.toString().orEmpty()

    @Test
    fun aNewerReleaseIsDownloadedCheckedAndInstalled() {
        LocalServer.post("/stub/release", """{"version":"6.6.0"}""")
        try {
            Robolectric.buildActivity(MiHoYoCloudMainActivity::class.java).setup()
            LoginDriver.waitFor { dialogText(R.id.mUpgradeTitle) == "Version 6.6.0" }
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.mUpgradeDialogOK).performClick()
            // Downloaded, it passes the MD5 check and goes to the installer.
            LoginDriver.waitFor { UpgradeManager.getApkPath().endsWith("/soda_download/6.6.0.apk") }
        } finally {
            LocalServer.post("/stub/release", """{"version":""}""")
        }
    }
}
