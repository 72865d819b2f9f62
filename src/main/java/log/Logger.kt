package log

import android.util.Log

/** Debug log of the web layer. */
object Logger {
    fun log(msg: String) {
        Log.d("SoraWeb", msg)
    }
}
