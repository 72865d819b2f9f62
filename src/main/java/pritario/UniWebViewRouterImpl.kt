/*
 * Registers UniWebViewRouterImpl as the UniWebViewRouterService provider; its handler returns
 * false unless m__m redirects the call, in which case the dispatched result is returned.
 */
package pritario

import android.app.Activity
import com.landaren.zennorio.commonlib.web.UniWebViewRouterService
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import serviceprovider.ServiceProvider

@ServiceProvider(UniWebViewRouterService::class)
class UniWebViewRouterImpl : UniWebViewRouterService {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * name is the web view id that PritaRioManager.openUrl passes in.
     */
    override fun handleUniWebViewUrl(context: Activity, uniWebViewUrl: String?, name: String): Boolean {
        m__m?.let { runtime ->
            if (runtime.isRedirect("6f2f9af1", 0)) {
                return runtime.invocationDispatch("6f2f9af1", 0, this, context, uniWebViewUrl, name) as Boolean
            }
        }

        return false
    }}
