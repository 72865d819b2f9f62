/*
 * Forwards every activity lifecycle event from the application to the helper of the currently
 * shown floating button, if one exists. register hooks the Application, and showPage replaces any
 * existing button, passing the user info that setUserInfo stored at that moment.
 */
package lifecycle

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Bundle
import ui.floatview.FloatingButton

/**
 * hook activity生命周期，转发给当前页面
 *
 */
@SuppressLint("StaticFieldLeak")
object ActivityHook {

    /**
     * Only one button is kept, and holding it in this object keeps it alive until it is replaced.
     */
    private var page: FloatingButton? = null

    private var userToken: String? = null

    private var userName: String? = null

    /**
     * 注册Activity监听
     *
     * @param application
     */
    fun register(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // These are null-safe calls, so events that arrive before showPage, or when there
                // is no helper, are dropped.
                page?.helper?.onActivityCreated(activity, savedInstanceState)
            }

            override fun onActivityStarted(activity: Activity) {
                page?.helper?.onActivityStarted(activity)
            }

            override fun onActivityResumed(activity: Activity) {
                page?.helper?.onActivityResumed(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                page?.helper?.onActivityPaused(activity)
            }

            override fun onActivityStopped(activity: Activity) {
                page?.helper?.onActivityStopped(activity)
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                page?.helper?.onActivitySaveInstanceState(activity, outState)
            }

            override fun onActivityDestroyed(activity: Activity) {
                page?.helper?.onActivityDestroyed(activity)
            }
        })
    }

    /**
     * The values are read only when showPage runs, so a button already shown keeps the old ones.
     */
    fun setUserInfo(userToken: String?, userName: String?) {
        this.userToken = userToken
        this.userName = userName
    }

    fun showPage(activity: Activity, buttonText: String, backUri: Uri) {
        // The previous button is released before its replacement is created and shown.
        page?.release()
        page = FloatingButton().also { it.show(activity, buttonText, backUri, userName, userToken) }
    }

}
