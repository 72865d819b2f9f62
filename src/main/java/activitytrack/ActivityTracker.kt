/*
 * Keeps an app-wide record of activity lifecycle events once init has registered
 * ActivityTrackerCallbacks on the Application. The creation and destruction callbacks, plus the
 * separate onResumed call, keep activityStack ordered so that its top is the current screen. Each
 * overridden activity callback also adds a {time, content} JSON entry to activityPathCache, which
 * getActivityPathJson turns into a string. The Application and startTime are set only by init, so
 * getActivityManager, isMainProcess, registerCallback and getUptime depend on init having run
 * first.
 */
package activitytrack

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Stack
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject

object ActivityTracker{

    //记录生命周期最近50条日志
   private const val maxPathSize = 50

    /**
     * Null until init, so members that go through it return null or false, or do nothing, before
     * then.
     */
    private var application: Application? = null
    /**
     * Zero before init, so getUptime then returns the whole elapsedRealtime value.
     */
    private var startTime: Long = 0    //初始化时，记录本次开机以来的时间
    /**
     * Changed only by ActivityTrackerCallbacks, and false until onForeground first runs.
     */
    var foreground: Boolean = false
        private set

    /**
     * Holds class names rather than instances, so the same name can appear more than once.
     */
    private val activityStack = Stack<String>()  //顶部永远是最后一个入栈的 activity

    @SuppressLint("SimpleDateFormat")
    val isoDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply {
        timeZone = TimeZone.getTimeZone("GMT")
    }
    @SuppressLint("SimpleDateFormat")
    val  slashDateFormat= SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").apply {
        timeZone = TimeZone.getTimeZone("GMT")
    }
    private val activityPathCache = LimitQueue<JSONObject>(maxPathSize)

    fun getActivityManager(): ActivityManager? {
        return try {
            // If application is null, casting the null result to the non-null ActivityManager type
            // throws, and the catch turns that into null.
            application?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        } catch (exception: Throwable) {
            Log.i(TAG, "Throwable:$exception")
            null
        }
    }

    fun getTopActivityName(): String {
        // Returns an empty string when no activity is tracked.
        return if (activityStack.empty()) "" else activityStack.peek()
    }

    /** A screen came to the front (BaseActivity.onResume): it is the top activity from now on. */
    fun onResumed(activity: Activity) {
        val name = activity.componentName.className
        // Only the first matching entry is removed before the push, so [A, B, A] becomes [B, A, A]
        // after onResumed for A.
        activityStack.remove(name)
        activityStack.push(name)
        activityPathCache.offer(JSONObject().apply {
            put("time", formatCurrentTime())
            put("content", "$name onResumed")
        })
    }

    fun getActivityPathJson():String{
        val activityPathJSONArray = JSONArray()
        // Asks the cache for maxPathSize recent entries and copies them into a JSON array of
        // {time, content} objects.
        activityPathCache.getRecent(maxPathSize).toList().forEach {
            activityPathJSONArray?.put(it)
        }

        return  activityPathJSONArray.toString()
    }


    fun  getUptime(): Long {
        // Milliseconds since init, including deep sleep because elapsedRealtime counts it.
        return SystemClock.elapsedRealtime() - startTime
    }

    //监听前后台切换
    class ActivityTrackerCallbacks : ForegroundTracker() {
        override fun onForeground() {
            foreground = true
        }

        override fun onBackground() {
            foreground = false
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

            // The push happens on creation, so a new screen is already on top before its first
            // resume.
            activityStack.push(activity.componentName.className)   //打开一个页面，就入栈

            activityPathCache.offer(JSONObject().apply {
                put("time",
                        formatCurrentTime()
                )

                put("content",
                        activity.componentName.className + " onCreated",

                )
            })

        }

        override fun onActivityDestroyed(activity: Activity) {

            // Removes the newest entry of the destroyed activity, whether it is on top or below it.
            val destroyedIndex = activityStack.lastIndexOf(activity.componentName.className)
            // A negative index means the name was never pushed or is already gone, and the stack
            // is then left unchanged.
            if (destroyedIndex >= 0)
                activityStack.removeAt(destroyedIndex)

            activityPathCache.offer(JSONObject().apply {
                put("time", formatCurrentTime())
                put("content", activity.componentName.className + " onDestroyed")
            })

        }

        override fun onActivityPaused(activity: Activity) {
            activityPathCache.offer(JSONObject().apply {
                put("time", formatCurrentTime())
                put("content", activity.componentName.className + " onPaused")
            })
        }

        /**
         * Only logs the event; moving the activity to the top of activityStack is left to the
         * separate onResumed call.
         */
        override fun onActivityResumed(activity: Activity) {
            activityPathCache.offer(JSONObject().apply {
                put("time", formatCurrentTime())
                put("content", activity.componentName.className + " onResumed")
            })
        }

    }

    /**
     * Each call resets startTime and registers another ActivityTrackerCallbacks instance.
     */
    fun init(application: Application) {
        this.application = application
        //初始化时，记录本次开机以来的时间（不休眠)
        startTime = SystemClock.elapsedRealtime()
        application.registerActivityLifecycleCallbacks(ActivityTrackerCallbacks())
    }

    fun isMainProcess(): Boolean {

        // False before init, because the package name is then null and cannot equal the process
        // name.
        return getProcessName() == application?.packageName
    }

    fun registerCallback(callback: Application.ActivityLifecycleCallbacks) {
        // Does nothing before init.
        application?.registerActivityLifecycleCallbacks(callback)
    }

    fun unregisterCallback(callback: Application.ActivityLifecycleCallbacks) {
        application?.unregisterActivityLifecycleCallbacks(callback)
    }
}
