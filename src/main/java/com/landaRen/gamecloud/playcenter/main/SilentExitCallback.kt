/*
 * Exit callback whose success and failure handlers do nothing unless m__m redirects them. onFailed
 * uses redirect index 0 and onSuccess uses 1, so a director must map them that way.
 */
package com.landaren.gamecloud.playcenter.main

import com.landaren.combo.interf.IAccountModule
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class SilentExitCallback : IAccountModule.IExitCallback {
    override fun onSuccess(message: String) {
        val director = m__m
        if (director != null && director.isRedirect("-2eca8891", 1)) {
            director.invocationDispatch("-2eca8891", 1, this, message)
            return
        }
    }

    override fun onFailed(code: Int, e: Exception) {
        val director = m__m
        if (director != null && director.isRedirect("-2eca8891", 0)) {
            director.invocationDispatch("-2eca8891", 0, this, code, e)
            return
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
