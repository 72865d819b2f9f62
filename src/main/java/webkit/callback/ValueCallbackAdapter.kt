/*
 * Adapts a Kotlin lambda to Android's WebView ValueCallback, passing each received value,
 * including null, straight through.
 */
package webkit.callback

import android.webkit.ValueCallback

class ValueCallbackAdapter(
    val callback: (Any?) -> Unit
) : ValueCallback<Any?> {
    override fun onReceiveValue(value: Any?) {
        callback(value)
    }
}
