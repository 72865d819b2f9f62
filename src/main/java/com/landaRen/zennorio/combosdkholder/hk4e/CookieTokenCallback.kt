/*
 * Receives the cookie token that getCookieTokenCloud delivers and stores any non-empty token in
 * FeatureFlags.accountToken, logging only its length. A redirect at index 0 replaces this
 * behaviour entirely.
 */
package com.landaren.zennorio.combosdkholder.hk4e

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.torvinor.framework.utils.ComboLog as Logger
import session.FeatureFlags

object CookieTokenCallback : (String) -> Unit {
    // Hotfix hook: when set, calls may be redirected to a patch
    @JvmField
    var m__m: RuntimeDirector? = null

    override fun invoke(token: String) {
        var runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("-2e9bc661", 0)) {
            runtimeDirector.invocationDispatch("-2e9bc661", 0, this, token)
            return
        }
        Logger.i("getCookieTokenCloud: token length = ${token.length}")
        // An empty token is ignored, leaving any previously stored token in place.
        if (token.isNotEmpty()) {
            FeatureFlags.accountToken = token
        }
    }
}
