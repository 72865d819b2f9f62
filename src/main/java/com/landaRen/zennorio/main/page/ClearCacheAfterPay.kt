/*
 * Ignores its int code and, in this order, pulls the client config via Box and the function shield
 * config via CloudConfig for the page's context. Neither pull runs when the static RuntimeDirector
 * reports a redirect.
 */
package com.landaren.zennorio.main.page

import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class ClearCacheAfterPay(private val page: MainGameHomePage) : (Int) -> Unit {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke(code: Int) {
        m__m?.let { runtimeDirector ->
            if (runtimeDirector.isRedirect("-7cd0c82", 0)) {
                runtimeDirector.invocationDispatch("-7cd0c82", 0, this, code)
                return@invoke
            }
        }
        Box.pullClientConfig(page.getContext())
        CloudConfig.pullFunctionShieldConfig(page.getContext())
    }
}
