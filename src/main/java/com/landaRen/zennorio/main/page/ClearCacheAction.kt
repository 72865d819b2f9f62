/*
 * Int callback that ignores its code and refreshes two remote settings for the page's context:
 * first the client config through Box, then the function shield config through CloudConfig. The
 * static RuntimeDirector can take over the call instead.
 */
package com.landaren.zennorio.main.page

import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class ClearCacheAction(private val page: MainGameHomePage) : (Int) -> Unit {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke(code: Int) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("56370640", 0)) {
                runtimeDirector.invocationDispatch("56370640", 0, this, code)
                return@invoke
            }
        }
        Box.pullClientConfig(page.getContext())
        CloudConfig.pullFunctionShieldConfig(page.getContext())
    }
}
