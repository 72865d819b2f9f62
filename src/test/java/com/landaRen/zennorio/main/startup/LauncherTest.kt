package com.landaren.zennorio.main.startup

import android.app.Dialog
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.log.LogConfig
import app.log.LoggerConfigHolder
import app.util4.AppUtils
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import testsupport.LocalServer

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    companion object {
        @BeforeClass @JvmStatic fun startServer() = LocalServer.start()
    }

    @Test
    fun explore() {
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName).versionName = "1.0.0"
        AppUtils.setApplication(application)
        val cm = application.getSystemService(android.net.ConnectivityManager::class.java)
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        app.util4.NetworkMonitor.refresh()
        LoggerConfigHolder.init(LogConfig())
        ShadowLog.stream = System.out
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        Launcher.launch(activity, "hk4e_cn", true, 0)
        var last: Dialog? = null
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val d = ShadowDialog.getLatestDialog()
            if (d !== last) { println("DIALOG ${d?.javaClass} showing=${d?.isShowing}"); last = d
                if (d is app.dialog2.BaseDialog) { println("  title=" + d.title); d.findViewById<android.view.View>(com.landaRen.cloudgames.ys.R.id.confirmTv)?.performClick() }
            }
            val next = shadowOf(activity).nextStartedActivity
            if (next != null) println("STARTED $next ${next.extras?.keySet()}")
            Thread.sleep(100)
        }
        println("LAUNCHING=" + Launcher.isLaunching())
    }
}
