package okhttp.response

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import okhttp3.Response

// Hook set by the hotfix runtime to redirect calls to patched code.
@JvmField
var m__m: RuntimeDirector? = null

fun Response.promisesBody(): Boolean {
    val runtimeDirector = m__m
    if (runtimeDirector?.isRedirect("-43bdca98", 0) ?: false) {
        return runtimeDirector?.invocationDispatch("-43bdca98", 0, null, this) as Boolean
    }
    // HEAD replies omit the body whatever the status.
    if (request.method == "HEAD") return false
    val responseCode: Int = code
    // 1xx, 204 and 304 never carry a body; 200 or 404 return true.
    return !(responseCode >= 100 && responseCode < 200) && responseCode != 204 && responseCode != 304
}
