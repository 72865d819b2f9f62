/*
 * OkHttp interceptor that swaps each response body for a ProgressResponseBody reporting to the
 * given listener, handing it the current enabled flag. Every method first asks the hotfix runtime
 * in m__m whether its index is redirected and, if so, returns the patch's result instead of
 * running its own body.
 */
package app.download2

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class ProgressInterceptor(downloadListener: DownloadListener2) : Interceptor {

    /**
     * Set once from the constructor in init, yet intercept still checks it for null.
     */
    private var downloadListener: DownloadListener2? = null
    /**
     * Keeps only the most recently wrapped body, replaced on each intercepted response.
     */
    private var progressBody: ProgressResponseBody? = null
    private var isEnabled = false

    fun getEnabled(): Boolean {
        return if (m__m != null && m__m!!.isRedirect("5d2c7951", 1)) (m__m!!.invocationDispatch(
            "5d2c7951",
            1,
            this,
            *EmptyArgs.EMPTY
        ) as Boolean) else isEnabled
    }

    /**
     * Only bodies wrapped after this call get the new value; an already wrapped body keeps its
     * flag.
     */
    fun setEnabled(enabled: Boolean) {
        if (m__m != null && m__m!!.isRedirect("5d2c7951", 0)) {
            m__m!!.invocationDispatch("5d2c7951", 0, this, enabled)
        } else {
            isEnabled = enabled
        }
    }

    init {
        this.downloadListener = downloadListener
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        if (m__m != null && m__m!!.isRedirect(
                "5d2c7951",
                2
            )
        ) return m__m!!.invocationDispatch(
            "5d2c7951",
            2,
            this,
            chain
        ) as Response
        val response: Response = chain.proceed(chain.request())
        // Responses without a body pass through unwrapped.
        return if (response.body == null || downloadListener == null) response else response.newBuilder()
            .body(
                ProgressResponseBody(
                    response.body!!,
                    downloadListener!!, false
                ).also {
                    progressBody = it
                    it.setEnabled(isEnabled)
                }
            ).build()
    }

    companion object {
        // Assigned by the hotfix runtime to redirect calls into a patch
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
