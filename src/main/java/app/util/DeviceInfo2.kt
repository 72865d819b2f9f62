/*
 * Builds readable device strings: a hardware name read from /proc/cpuinfo, with Build.HARDWARE as
 * fallback, and a manufacturer-plus-model name passed through capitalize.
 */
package app.util

import android.os.Build
import android.text.TextUtils
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.util.Locale

object DeviceInfo2 {

    fun capitalize(s: String): String {
        if (TextUtils.isEmpty(s)) {
            return ""
        }
        // Whitespace-only input such as "  " also returns an empty string.
        if (s.trim { it <= ' ' }.isEmpty()) {
            return ""
        }
        // only the first character is upper-cased
        val first = s[0]
        return if (Character.isUpperCase(first)) {
            s
        } else {
            Character.toUpperCase(first).toString() + s.substring(1)
        }
    }

    fun getHardware(): String {
        var hardware = ""
        try {
            val fr = FileReader("/proc/cpuinfo")
            val br = BufferedReader(fr)
            var line: String
            try {
                while (true) {
                    line = br.readLine() ?: break
                    // Each line is lower-cased and split at the first colon plus whitespace, so
                    // "Hardware\t: XY" yields key "hardware\t" and value "xy"; a value found here
                    // is always lower-case.
                    var array = line.lowercase(Locale.getDefault()).split(":\\s+".toRegex(), 2).toTypedArray()
                    if (array[0].startsWith("hardware")) {
                        hardware = array[1]
                        break
                    }
                }
            } finally {
                br.close()
            }
        } catch (ignored: IOException) {
        }
        // With no hardware line, or after an IOException, Build.HARDWARE is returned.
        if (hardware.isNotEmpty()) {
            return hardware
        } else {
            hardware = Build.HARDWARE
            return hardware
        }
    }

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER ?: ""
        val model = Build.MODEL ?: ""
        // startsWith is case-sensitive, and an empty manufacturer matches every model; otherwise
        // "abc" and "Z1" give "Abc Z1".
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else {
            capitalize(manufacturer) + " " + model
        }
    }


}
