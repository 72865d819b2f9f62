// Stand-in for the debug panel SDK's host (an outside SDK, see wolf.WolfServiceManager): the panel
// is never supported and opens no page; initApplication hands the config's monitors to the app's
// own WolfStorage2 and WolfMonitor, and errors and the network interceptor go to it too.
package app.ralbeto

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.View
import app.monitor3.WolfMonitor
import app.monitor4.WolfStorage2
import app.panel.PanelConfig
import okhttp3.Interceptor
import wolf.WolfServiceManager
import wolf.monitor.MonitorUiHost

object RalbeToHolder {

    val host: MonitorUiHost = object : MonitorUiHost {
        override fun getTopActivity(): Activity? = null

        override fun openPage(cls: Class<out View>?, bundle: Any?) {
        }

        override fun open(enableWhenUnsupported: Boolean, activity: Activity) {
        }

        override fun getNetInterceptor(): Interceptor = WolfMonitor.auxMonitor

        override fun reportError(throwable: Throwable) {
            WolfMonitor.reportCrash(throwable, Thread.currentThread())
        }

        override fun initMonitor(context: Context, dev: Boolean) {
        }

        override fun initApplication(app: Application, cfg: PanelConfig) {
            if (!cfg.enable) return
            WolfStorage2.init(app, cfg.storageConfig)
            WolfMonitor.init(app, cfg.monitorConfig)
        }

        override fun isSupported(context: Context): Boolean = WolfServiceManager.needsRalbeTo(context)
    }
}
