/*
 * Checks that installApk starts a view intent for the downloaded file as an APK package. The
 * intent carries a content URI from the app's file provider, not a file path.
 */
package app.util4

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class InstallApkTest {

    @Test
    fun downloadedPackageIsHandedToTheInstallerThroughTheAppsFileProvider() {
        val app = RuntimeEnvironment.getApplication()
        AppUtils.setApplication(app)
        // The file is written under AppUtils' files path so it exists when the intent is built.
        val apk = File(AppUtils.getFilesPath(), "soda_download/cloud-4.5.0.apk").apply {
            parentFile!!.mkdirs()
            writeText("apk")
        }
        val installer = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "installer"; name = "InstallActivity" }
        }
        // A resolver entry is added for the very intent buildInstallIntent builds, so the package
        // manager finds an activity that handles it.
        shadowOf(app.packageManager).addResolveInfoForIntent(AppUtils.buildInstallIntent(app, apk.path), installer)

        AppUtils.installApk(app, apk.path)

        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("application/vnd.android.package-archive", started.type)
        assertEquals("content", started.data!!.scheme)
        // The authority is the package name followed by ".fileProvider".
        assertEquals("${app.packageName}.fileProvider", started.data!!.authority)
    }
}
