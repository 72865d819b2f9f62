/*
 * Wraps android.util.Log behind a global switch: info methods write at debug level, error methods
 * write at error level, and both drop the message when enabled is false. Each method first asks
 * m__m whether its index is redirected. A redirected call is dispatched instead and skips the
 * enabled check. Methods marked @JvmStatic dispatch with a null receiver, while the others pass
 * the object itself.
 */
package wolf.monitor

import android.util.Log
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

object WolfLogger {

    /**
     * Public field, so assigning it directly bypasses setEnabled and its redirect check. It starts
     * true, so logging stays on until it is switched off.
     */
    @JvmField
    var enabled = true


    fun isEnabled(): Boolean {
        val runtimeDirector = m__m
        return if (runtimeDirector != null && runtimeDirector.isRedirect("68059689", 0)) {
            runtimeDirector.invocationDispatch("68059689", 0, this, *EmptyArgs.EMPTY) as Boolean
        } else {
            enabled
        }
    }

    fun setEnabled(value: Boolean) {
        val runtimeDirector = m__m
        if (runtimeDirector == null || !runtimeDirector.isRedirect("68059689", 1)) {
            enabled = value
        } else {
            runtimeDirector.invocationDispatch("68059689", 1, this, value)
        }
    }


    // 热修复补丁分发入口
    @JvmField
    var m__m: RuntimeDirector? = null

    @JvmStatic
    fun logInfo(logStr: String) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("68059689", 4)) {
            runtimeDirector.invocationDispatch("68059689", 4, null, logStr)
        } else if (enabled) {
            // Untagged calls use the literal "wolf-log", the same value as LogTags.defaultTag.
            Log.d("wolf-log", logStr)
        }
    }

    @JvmStatic
    fun logInfoWithTag(tag: String, logStr: String) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("68059689", 2)) {
            runtimeDirector.invocationDispatch("68059689", 2, null, tag, logStr)
        } else if (enabled) {
            Log.d(tag, logStr)
        }
    }

    @JvmStatic
    fun logInfoWithSuffix(tag: String, suffix: String, logStr: String) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("68059689", 3)) {
            runtimeDirector.invocationDispatch("68059689", 3, null, tag, suffix, logStr)
        } else if (enabled) {
            // Tag and suffix are joined with no separator. For example, tag "wolf-monitor" and
            // suffix "-net" log under "wolf-monitor-net".
            Log.d(tag + suffix, logStr)
        }
    }

    @JvmStatic
    fun logError(logStr: String) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("68059689", 6)) {
            runtimeDirector.invocationDispatch("68059689", 6, null, logStr)
        } else if (enabled) {
            Log.e("wolf-log", logStr)
        }
    }

    @JvmStatic
    fun logErrorWithTag(tag: String, logStr: String) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("68059689", 5)) {
            runtimeDirector.invocationDispatch("68059689", 5, null, tag, logStr)
        } else if (enabled) {
            Log.e(tag, logStr)
        }
    }

    fun getStackTraceText(e: Throwable): String {
        val runtimeDirector = m__m
        return if (runtimeDirector == null || !runtimeDirector.isRedirect("68059689", 7)) {
            // Not gated by enabled, so the full stack text is returned even while logging is off.
            Log.getStackTraceString(e)
        } else {
            runtimeDirector.invocationDispatch("68059689", 7, this, e) as String
        }
    }
}
