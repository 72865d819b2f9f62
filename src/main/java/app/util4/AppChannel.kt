package app.util4

import android.content.Context

object AppChannel {
    fun getChannelName(context: Context): String {
        // Falls back to a fixed default name when the lookup gives null.
        return x3.i_2.e(context)?.a() ?: "mihoyo"
    }
}
