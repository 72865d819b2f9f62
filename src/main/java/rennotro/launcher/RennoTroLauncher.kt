/*
 * Singleton facade in which every method passes its arguments unchanged to DeepLinkHandler.
 */
package rennotro.launcher

import android.app.Activity
import android.app.Application
import com.landaren.sdk.rennotro.const_.Area
import com.landaren.sdk.rennotro.const_.LaunchType
import deeplink.DeepLinkHandler
import launch.events.AppLaunchListener

object RennoTroLauncher {

    /**
     * type defaults to LaunchType.ON_CREATE, and a null activity is passed on as is.
     */
    fun launch(activity: Activity?, type: LaunchType = LaunchType.ON_CREATE) {
        DeepLinkHandler.handleLaunch(activity, type)
    }

    fun init(app: Application) {
        DeepLinkHandler.init(app)
    }

    fun setCallback(callback: AppLaunchListener?) {
        DeepLinkHandler.setLaunchListener(callback)
    }

    fun setArea(area: Area) {
        DeepLinkHandler.setArea(area)
    }

    /**
     * Custom params become a trackEvent call with the same key and value.
     */
    fun setCustomParams(key: String?, value: String?) {
        DeepLinkHandler.trackEvent(key, value)
    }

}
