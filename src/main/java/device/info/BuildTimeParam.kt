/*
 * Returns Build.TIME as decimal text and ignores the context; the shared instance provides
 * buildTime.
 */
package device.info

import android.content.Context
import android.os.Build

internal class BuildTimeParam : (Context) -> Any {
    override fun invoke(context: Context): String = Build.TIME.toString()

    companion object {
        val instance = BuildTimeParam()
    }
}
