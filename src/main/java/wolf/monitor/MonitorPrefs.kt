/*
 * Persists monitor switches as booleans in the private SharedPreferences file named by prefsName:
 * one auto-open flag under autoOpenKey and one flag per monitor, keyed by its name. Writes go from
 * setAutoOpen or setMonitorEnabled through saveBoolean and getEditor to a commit. Reads use
 * getPrefs and default to false when a key is absent. Every method first checks m__m for its own
 * index and, when redirected, returns the dispatched result without touching the file.
 */
package wolf.monitor

import android.content.Context
import android.content.SharedPreferences
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 监控配置
 */
object MonitorPrefs {
    // 热修复补丁分发入口
    @JvmField
    var m__m: RuntimeDirector? = null

    @JvmField
    val prefsName = "wolf_sp"
    @JvmField
    val autoOpenKey = "auto_open"

    /**
     * 设置是否自动开启
     */
    fun setAutoOpen(context: Context, open: Boolean) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-6942f402", 0)) {
            runtimeDirector.invocationDispatch("-6942f402", 0, this, context, open)
            return
        }
        saveBoolean(context, autoOpenKey, open)
    }

    /**
     * 是否自动开启
     */
    fun isAutoOpen(context: Context): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-6942f402", 1)) {
            return runtimeDirector.invocationDispatch("-6942f402", 1, this, context) as Boolean
        }
        return getPrefs(context).getBoolean(autoOpenKey, false)
    }


    /**
     * 设置 monitorName 对应的监控是否开启
     */
    fun setMonitorEnabled(context: Context, monitorName: String, open: Boolean) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-6942f402", 3)) {
            runtimeDirector.invocationDispatch("-6942f402", 3, this, context, monitorName, open)
            return
        }
        // Monitor names share the key space with autoOpenKey, so a monitor named "auto_open" reads
        // and writes the same flag as setAutoOpen.
        saveBoolean(context, monitorName, open)
    }

    /**
     * monitorName 对应的监控是否开启
     */
    fun getMonitorEnabled(context: Context, monitorName: String): Boolean {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-6942f402", 2)) {
            return runtimeDirector.invocationDispatch("-6942f402", 2, this, context, monitorName) as Boolean
        }
        return getPrefs(context).getBoolean(monitorName, false)
    }

    /**
     * 获取监控 配置文件
     */
    fun getPrefs(context: Context): SharedPreferences {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-6942f402", 4)) {
            return runtimeDirector.invocationDispatch("-6942f402", 4, this, context) as SharedPreferences
        }
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
    }

    fun getEditor(context: Context): SharedPreferences.Editor {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-6942f402", 5)) {
            return runtimeDirector.invocationDispatch("-6942f402", 5, this, context) as SharedPreferences.Editor
        }
        // Opens the file directly instead of through getPrefs, so a redirect of getPrefs does not
        // change where edits are written.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
    }

    /**
     * sp 保存一个布尔配置
     */
    fun saveBoolean(context: Context, name: String, open: Boolean) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-6942f402", 6)) {
            runtimeDirector.invocationDispatch("-6942f402", 6, this, context, name, open)
            return
        }
        // commit writes synchronously and its Boolean success result is dropped, so callers cannot
        // tell whether the value was saved.
        getEditor(context).putBoolean(name, open).commit()
    }
}
