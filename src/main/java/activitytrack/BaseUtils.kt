/*
 * Groups standalone helpers for looking up the process name, formatting GMT timestamps, polling
 * for this process's not-responding state, running code with a fallback value, checking for the
 * main thread, and MD5 hex hashing. Most of them catch their own failures and return an empty
 * string, null or a supplied value instead of throwing.
 */
package activitytrack

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Looper
import android.os.Process
import android.util.Log
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

const val TAG = "BaseUtils"

@SuppressLint("DiscouragedPrivateApi", "PrivateApi")
fun getProcessName(): String {
    // From API 28 the platform call is used; older versions read ActivityThread.currentProcessName
    // by reflection and return an empty string if that throws or gives a non-string.
    return  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
    } else {
        try {
            val cls = Class.forName("android.app.ActivityThread", false, Application::class.java.classLoader)
            val method = cls.getDeclaredMethod("currentProcessName", *arrayOfNulls(0))
            method.isAccessible = true
            val res = method.invoke(null, *arrayOfNulls(0));
            if (res is String) {
                return   res
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        ""
    }
    }

fun  formatCurrentTime(): String {
    try {
        // Builds a new formatter on each call, with second precision in GMT and a literal Z, so
        // concurrent callers never share SimpleDateFormat state.
        val dff = SimpleDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'Z'", Locale.ENGLISH)
        dff.timeZone = TimeZone.getTimeZone("GMT")
        return dff.format(Date())
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ""
}


fun getProcessErrorState(context: Context?): ActivityManager.ProcessErrorStateInfo? {

    if (context == null) return null

    val am = context?.getSystemService(Context.ACTIVITY_SERVICE)

    if (am == null || am !is ActivityManager) return null

    val myPid = Process.myPid()
    var count = 0
    // Polls up to 30 times at 500 ms intervals, so the calling thread can be blocked for about 15
    // seconds when no matching entry appears.
    while (count < 30) {
        val informationList = am.processesInErrorState
        if (informationList != null) {
            for (information in informationList) {
                // Only an entry for this process id whose condition is NOT_RESPONDING is returned;
                // entries with any other condition are skipped.
                if (information.pid == myPid) {
                    if (information.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                        return  information
                    }
                }
            }
        }
        try {
            Thread.sleep(500)
        } catch (e: Exception) {
        }

        count++
    }
    return  null
}

/**
 * Runs doAction and returns its result, or logs the throwable and returns default instead.
 */
fun <T> runSafely(default: T, doAction: () -> T): T = try {
    doAction.invoke()

} catch (exception: Throwable) {
    Log.i(TAG, "Throwable:$exception")
    default
}

fun isMainThread() = Looper.getMainLooper().thread == Thread.currentThread()

fun md5(content: String): String {
    // This value is returned unchanged if hashing throws.
    var  uuid = DeviceInfo2.AppInfo.getUuidNoDash()
    try {
        val digest = MessageDigest.getInstance("MD5")
        val bytes = digest.digest(content.toByteArray())

        val hex = StringBuilder(bytes.size * 2)

        for (byte in bytes) {
            // For example, byte -1 gives ffffffff and keeps ff, while byte 10 gives a and is
            // padded to 0a.
            var str = Integer.toHexString(byte.toInt())
            // Pad single hex digits; negative bytes keep only their last two digits
            if (byte < 0x10) {
                str = "0$str"
            }
            hex.append(str.substring(str.length - 2))
        }
        uuid = hex.toString()

    } catch (t: Throwable) {
        Log.i(TAG, "Throwable:$t")
    }
    return uuid
}
