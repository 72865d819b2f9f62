/*
 * Lazily builds one shared OkHttpClient with a 20-second whole-call timeout and no retry after
 * connection failures.
 */
package rennotro.net

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

internal object HttpClientHolder {
    val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .callTimeout(20, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false).build()
    }
}
