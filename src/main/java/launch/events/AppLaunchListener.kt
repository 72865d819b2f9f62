/*
 * Callback contract that receives the launch type and an optional URI.
 */
package launch.events

import android.net.Uri
import com.landaren.sdk.rennotro.const_.LaunchType

/**
 * app被启动时的监听器
 */
interface AppLaunchListener {

    fun onAppLaunch(launchMode: LaunchType, uri: Uri?)
}
