/*
 * Reads the deep-link URI from an activity's intent and reports the launch. If the URI names a
 * supported channel and a back URL whose scheme maps to a known app, it shows a back-navigation
 * page through ActivityHook. init registers ActivityHook on the application, and trackEvent
 * forwards action data to that same hook. The singleton's area and launchListener are shared
 * mutable fields assigned from outside.
 */
package deeplink

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.util.Log
import com.landaren.sdk.rennotro.const_.Area
import com.landaren.sdk.rennotro.const_.LaunchType
import com.landaren.sdk.rennotro.internal.config.MarketingChannel
import rennotro.net.DataUploader
import launch.events.AppLaunchListener
import lifecycle.ActivityHook
import marketing.AppResolver

object DeepLinkHandler {

    var area: Area? = null
    /**
     * Optional; when null, launches are still uploaded, but no listener is told.
     */
    var launchListener: AppLaunchListener? = null

    /**
     * Only logs when the activity, its intent or its data is null. The listener and uploader are
     * notified before any query checks, so every URI is reported even when no page follows.
     * Exceptions thrown inside the try are logged, not rethrown.
     */
    fun handleLaunch(activity: Activity?, launchType: LaunchType = LaunchType.ON_CREATE) {
        activity?.intent?.data?.let { uri ->
            try {
                Log.i("RennoTro", "uri is $uri")
                launchListener?.onAppLaunch(launchType, uri)
                DataUploader.reportLaunch(activity, launchType, uri.toString())

                val utmQuery = uri.getQueryParameter("utm")
                val channelQuery = uri.getQueryParameter("channel")
                val backUrlQuery = uri.getQueryParameter("backurl")
                // Both channel and backurl must be non-empty to go on; each later failed lookup
                // also returns early after a log line.
                if (channelQuery.isNullOrEmpty() || backUrlQuery.isNullOrEmpty()) {
                    Log.w("RennoTro", "null query,channel:$channelQuery|backUrl:$backUrlQuery")
                    return
                }
                val backUrlUri = Uri.parse(backUrlQuery)
                if (backUrlUri == null) {
                    Log.i("RennoTro", "backUrlUri is null")
                    return
                }
                val marketingChannel = AppResolver.findMarketingChannel(channelQuery)
                if (marketingChannel == null) {
                    Log.i("RennoTro", "not support channel:$channelQuery")
                    return
                }
                // The back URL's scheme picks the target app, and a scheme with no matching app
                // stops here.
                val targetApp = AppResolver.findApp(backUrlUri.scheme)
                if (targetApp == null) {
                    Log.i("RennoTro", "not support scheme:${backUrlUri.scheme}")
                    return
                }
                // 头条渠道使用目标应用的返回按钮名称
                var backName = marketingChannel.backButtonName
                if (marketingChannel == MarketingChannel.TOUTIAO) {
                    backName = targetApp.backButtonName
                }
                ActivityHook.showPage(activity, backName, backUrlUri)
            } catch (e: Exception) {
                Log.i("RennoTro", "analyzeUri exception:$e")
            }
        } ?: Log.i("RennoTro", "uri is null")
    }

    fun init(application: Application) {
        ActivityHook.register(application)
    }

    fun trackEvent(actionId: String?, actionData: String?) {
        ActivityHook.setUserInfo(actionId, actionData)
    }

}
