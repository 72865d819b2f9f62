/*
 * Finds this package's activity that answers the MAIN/LAUNCHER intent by querying the package
 * manager, then starts it. startLauncherActivity depends on getLauncherActivity for the target
 * class. Both first pass through the same m__m redirect check as the other utilities.
 */
package app.util4

import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import app.log.Logger

object LauncherUtil {
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * 启动 app 的主 Activity
     *
     * @param context 上下文
     */
    @JvmStatic
    fun startLauncherActivity(context: Context) {
        val director = m__m
        if (director != null && director.isRedirect("6fcbe37d", 0)) {
            director.invocationDispatch("6fcbe37d", 0, null, context)
            return
        }
        val i = Intent(context, getLauncherActivity(context))
        i.addCategory(Intent.CATEGORY_LAUNCHER)
        i.action = Intent.ACTION_MAIN
        // NEW_TASK lets a non-activity context, such as the application, start the activity.
        // RESET_TASK_IF_NEEDED lets the system reset an existing task when it is brought forward.
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        context.startActivity(i)
    }

    /**
     * 获取 app 的主 Activity
     *
     * @return 主 Activity，找不到或出错时为 null
     */
    fun getLauncherActivity(context: Context): Class<*>? {
        val director = m__m
        if (director != null && director.isRedirect("6fcbe37d", 1)) {
            return director.invocationDispatch("6fcbe37d", 1, this, context) as Class<*>?
        }
        try {
            val intent = Intent(Intent.ACTION_MAIN, null)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            val infoList: List<ResolveInfo> = context.packageManager.queryIntentActivities(intent, 0)
            for (info in infoList) {
                // The query can return launcher entries from other installed apps, so the first
                // entry whose package equals this app's package wins. Any lookup or Class.forName
                // failure is logged, and the method returns null.
                if (info.activityInfo.packageName == context.packageName) {
                    return Class.forName(info.activityInfo.name)
                }
            }
        } catch (e: Exception) {
            Logger.debug("getLauncherActivity error ,e:" + e.message)
        }
        return null
    }
}
