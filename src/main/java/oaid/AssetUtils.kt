/*
 * Reads a whole asset as text, line by line, and adds a newline after each line, so the result
 * ends with one even if the file did not.
 */
package oaid

import android.content.Context
import java.io.BufferedReader
import java.io.InputStreamReader

object AssetUtils {
    @JvmStatic
    fun readAsset(context: Context, name: String): String {
        val reader = BufferedReader(InputStreamReader(context.assets.open(name)))
        val sb = StringBuilder()
        var line: String?
        reader.use {
            while (reader.readLine().also { line = it } != null) {
                sb.append(line)
                sb.append('\n')
            }
        }
        return sb.toString()
    }
}
