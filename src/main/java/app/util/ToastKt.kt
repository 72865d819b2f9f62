@file:JvmName("ToastKt")

package app.util

import android.widget.Toast
import app.sdk.ApplicationHolder

/** Shows this text as a short toast; blank text shows nothing. */
fun String?.showToast() {
    if (isNullOrBlank()) return
    Toast.makeText(ApplicationHolder.getApplication(), this, Toast.LENGTH_SHORT).show()
}
