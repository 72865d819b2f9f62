/*
 * OkHttp interceptor that rebuilds each outgoing request before passing it down the chain. It adds
 * the combo token header only while LoginManager2 reports a login, and it copies every entry from
 * AppUtils.getRpcHeaders(). When preview is enabled, it also appends a ts query parameter holding
 * the current time in milliseconds.
 */
package http.interceptor

import android.net.Uri
import app.h5log.LoginManager2
import app.util4.AppUtils
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()
        val builder = originRequest.newBuilder()

        if (LoginManager2.isLoggedIn()) {
            builder.addHeader(
                "x-rpc-combo_token",
                LoginManager2.buildComboTokenSign()
            )
        }

        for (entry in AppUtils.getRpcHeaders()) {
            builder.addHeader(entry.key, entry.value)
        }

        // otherUrl is a marker read from the original request and removed so it is never sent;
        // when its first value is "true", Referer is stripped as well.
        originRequest.headers("otherUrl").let {
            if (it.isNotEmpty()) {
                builder.removeHeader("otherUrl")
                if (it[0] == "true") {
                    builder.removeHeader("Referer")
                }
            }
        }

        if (AppUtils.isPreviewEnabled()) {
            try {
                val builtUponUri = Uri.parse(originRequest.url.toString()).buildUpon()
                builtUponUri.appendQueryParameter("ts", System.currentTimeMillis().toString())
                builder.url(builtUponUri.toString())
            } catch (e: Exception) {
                // 地址无法重建时保留原地址
            }
        }

        return chain.proceed(builder.build())
    }

}
