/*
 * Detects Huawei, MIUI and HarmonyOS systems and reads their version values, mostly by running
 * getprop through getSystemProperty and parsing its first output line. Parsing failures fall back
 * to fixed values such as 4.0, -1 or null instead of throwing. Each method first checks
 * runtimeDirector and returns the result of invocationDispatch when its index is redirected.
 */
package app.util4

import android.os.Build
import android.text.TextUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object RomUtils {
    var runtimeDirector: RuntimeDirector? = null

    /**
     * EMUI
     */
    fun isHuawei(): Boolean {

        runtimeDirector?.takeIf {
            it.isRedirect("70af7d81", 0)
        }?.run {
            return invocationDispatch("70af7d81", 0, this@RomUtils, *emptyArray<Any>()) as Boolean
        }
        // Case-sensitive match, so only the upper-case spelling, found anywhere in
        // Build.MANUFACTURER, counts.
        return Build.MANUFACTURER.contains(
            "HUAWEI",
            false
        )
    }

    /**
     * MIUI
     */
    private var miuiChecked = false
    /**
     * Holds the result of the first isMiui call, and miuiChecked marks that it has been computed.
     * So getprop runs only once per process for this check.
     */
    private var miui = false
    fun isMiui(): Boolean {

        runtimeDirector?.takeIf {
            it.isRedirect("70af7d81", 1)
        }?.run {
            return invocationDispatch("70af7d81", 1, this@RomUtils, *emptyArray<Any>()) as Boolean
        }
        if (!miuiChecked) {
            // An empty or missing property value counts as not MIUI.
            miui = !TextUtils.isEmpty(
                getSystemProperty(
                    "ro.miui.ui.version.name"
                )
            )
            miuiChecked = true
        }
        return miui
    }

    /**
     * HARMONYOS
     */
    fun isHarmony(): Boolean {

        runtimeDirector?.takeIf {
            it.isRedirect("70af7d81", 2)
        }?.run {
            return invocationDispatch("70af7d81", 2, this@RomUtils, *emptyArray<Any>()) as Boolean
        }
        return try {
            "Harmony".equals(getOsBrand().toString(), ignoreCase = true)
        } catch (th: Throwable) {
            false
        }
    }

    fun getEmuiVersion(): Double {

        runtimeDirector?.takeIf {
            it.isRedirect("70af7d81", 5)
        }?.run {
            return invocationDispatch("70af7d81", 5, this@RomUtils, *emptyArray<Any>()) as Double
        }
        return try {
            val emuiVersion: String = getSystemProperty("ro.build.version.emui")!!
            // For a value like "X_9.1", the text after the first underscore, "9.1", becomes 9.1.
            // Without an underscore, indexOf gives -1, so the whole string is parsed.
            val beginIndex = emuiVersion.indexOf("_") + 1
            val endIndex: Int = emuiVersion.length
            emuiVersion.substring(beginIndex, endIndex).toDouble()
        } catch (e: Exception) {
            e.printStackTrace()
            // Reached when the property is null, so the !! throws, or when the text is not a
            // number.
            4.0
        }
    }

    fun getHuaweiPlatformVersion(): String? {

        runtimeDirector?.takeIf {
            it.isRedirect("70af7d81", 4)
        }?.run {
            return invocationDispatch(
                "70af7d81",
                4,
                this@RomUtils,
                *emptyArray<Any>()
            ) as String?
        }
        return try {
            getSystemProperty("hw_sc.build.platform.version")
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getOsBrand(): String? {

        runtimeDirector?.takeIf {
            it.isRedirect("70af7d81", 3)
        }?.run {
            return invocationDispatch(
                "70af7d81",
                3,
                this@RomUtils,
                *emptyArray<Any>()
            ) as String?
        }
        return try {
            val cls = Class.forName("com.huawei.system.BuildEx")
            // The Class object is passed as the receiver, which Method.invoke ignores for a static
            // method. Any failure, including a missing class, yields null.
            cls.getMethod("getOsBrand").invoke(cls)?.toString()
        } catch (th: Throwable) {
            null
        }
    }

    fun getMiuiVersion(): Int {

        runtimeDirector?.takeIf {
            it.isRedirect("70af7d81", 6)
        }?.run {
            return invocationDispatch("70af7d81", 6, this@RomUtils, *emptyArray<Any>()) as Int
        }
        val version: String = getSystemProperty("ro.miui.ui.version.name") ?: return -1
        return try {
            // Drops the first character, so "V12" gives 12. Text that then does not parse as an
            // integer gives -1.
            version.substring(1).toInt()
        } catch (e: Exception) {
            -1
        }
    }

    fun getSystemProperty(propName: String): String? {

        runtimeDirector?.takeIf {
            it.isRedirect("70af7d81", 7)
        }?.run {
            return invocationDispatch(
                "70af7d81",
                7,
                this@RomUtils,
                *arrayOf<Any?>(propName)
            ) as String?
        }
        var bufferedReader: BufferedReader? = null
        var process: Process? = null
        return try {
            // Starts a new getprop process on every call, so repeated lookups each pay for a
            // process start.
            process =
                Runtime.getRuntime().exec("getprop $propName")
            bufferedReader = BufferedReader(
                InputStreamReader(process.inputStream),
                1024
            )
            // Only the first output line is returned; an empty line gives an empty string.
            val line: String = bufferedReader.readLine()
            bufferedReader.close()
            process.destroy()
            line
        } catch (ignore: IOException) {
            process?.destroy()
            if (bufferedReader != null) {
                try {
                    bufferedReader.close()
                } catch (ignore2: IOException) {
                }
            }
            null
        } catch (th: Throwable) {
            process?.destroy()
            if (bufferedReader != null) {
                try {
                    bufferedReader.close()
                } catch (ignore22: IOException) {
                }
            }
            throw th
        }
    }
}
