/*
 * Shows the platform announcement screen and routes links clicked inside it. showAnnouncement
 * sends fixed parameters along with the configured region and current user id. It passes an
 * AnnouncementHandler bound to the calling activity. The handler opens links containing
 * "uniwebview" by their authority: "open_url" goes to an external viewer, "load_url" is opened
 * in-app. All other links open in-app directly.
 */
package app.abtest

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.h5log.LoginManager2
import app.log.Logger
import app.text.RuntimeConfigLoader
import pritario.PritaRioManager
import com.landaren.combo.MHYCombo
import com.landaren.combo.interf.INoticeModule

object AnnouncementManager {

    class AnnouncementHandler(private val activity: Activity) : INoticeModule.IAnnouncementHandler {

        override fun onEvent(url: String?) {
            Logger.debug("callSdkOpenNotice onEvent: url = $url")
            if (url != null) {
                // The check matches "uniwebview" anywhere in the text, not only as the scheme.
                if (url.contains("uniwebview")) {
                    val uri = Uri.parse(url)
                    // Any other authority is ignored, so such a link opens nothing.
                    when(uri.authority) {
                        "open_url" -> {
                            val clickUrl = uri.getQueryParameter("url")
                            if (clickUrl != null) {
                                val intent = Intent()
                                intent.action = Intent.ACTION_VIEW
                                intent.data = Uri.parse(clickUrl)
                                // startActivity throws when no installed app can handle the link;
                                // the failure is only logged.
                                try {
                                    activity.startActivity(intent)
                                } catch (e: Exception) {
                                    Logger.debug("can't open this url $clickUrl")
                                }
                            }
                        }
                        "load_url" -> {
                            val clickUrl = uri.getQueryParameter("url")
                            if (clickUrl != null) {
                                PritaRioManager.openUrl(activity, clickUrl)
                            }
                        }
                    }
                } else {
                    PritaRioManager.openUrl(activity, url)
                }
            }
        }

    }

    fun showAnnouncement(activity: Activity) {

        // When no notice module is available, the safe call skips the request and no announcement
        // appears.
        val noticeModule: INoticeModule? = MHYCombo.noticeModule()
        // A new handler is created on each call and keeps a reference to this activity.
        noticeModule?.showAnnouncementWithSpecificParams(true, hashMapOf(
            "region" to RuntimeConfigLoader.instance.runtimeConfig.appEnv.announcement.region,
            "game" to "clgm",
            "game_biz" to "clgm_cn",
            "bundle_id" to "com.landaRen.cloudgames.ys",
            "uid" to LoginManager2.getUserId(),
            "level" to "10",
            "platform" to "android",
        ), AnnouncementHandler(activity))
    }

}
