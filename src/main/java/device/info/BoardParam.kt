/*
 * Returns Build.BOARD unchanged and ignores the context; the shared instance is the board
 * provider.
 */
package device.info

import android.content.Context
import android.os.Build

internal class BoardParam : (Context) -> Any {
    override fun invoke(context: Context): String = Build.BOARD

    companion object {
        val instance = BoardParam()
    }
}
