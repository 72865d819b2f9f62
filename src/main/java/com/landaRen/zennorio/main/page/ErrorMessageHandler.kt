/*
 * Takes an error code and a message. It passes both, in that order, to the hotfix dispatcher when
 * a redirect is active, and otherwise returns with no effect.
 */
package com.landaren.zennorio.main.page

import com.landaren.hotfix.runtime.patch.RuntimeDirector

object ErrorMessageHandler  : Function2<Int, String, Unit> {

    override fun invoke(code: Int, msg: String) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect("658aee07", 0)) {
            runtimeDirector.invocationDispatch("658aee07", 0, this, code, msg)
        }
    }

    @JvmStatic
    var runtimeDirector: RuntimeDirector? = null
}
