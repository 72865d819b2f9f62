/*
 * Gives each IInvokeCallback method a default body that does nothing unless the shared
 * runtimeDirector is set and reports a redirect for that method's index. When it does, the call's
 * arguments are boxed into an array and passed to invocationDispatch with the same index and this,
 * and the method returns at once. Subclasses inherit these no-op defaults and override only the
 * callbacks they handle.
 */
package com.torvinor.module.voice

import com.landaren.combo.base.IInvokeCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import g6.RedirectArgs

abstract class PlainTextInvokeCallback : IInvokeCallback {
    companion object {
        /**
         * Shared by all instances through the companion. While it is null, every method below
         * falls straight through to its empty body or default result.
         */
        @JvmField
        var runtimeDirector: RuntimeDirector? = null

    }

    override fun callback(code: Int, returnMessage: String, errmsg: String) {
        val m = runtimeDirector
        if (m != null) {
            if ((m.isRedirect(0))) {
                // No other method here uses index 0. The code is boxed with Integer.valueOf so the
                // array holds only objects.
                m.invocationDispatch(
                    0,
                    this,
                    arrayOf<Any?>(Integer.valueOf(code), returnMessage, errmsg))
                return
            }
        }

    }

    override fun callbackErrMsg(
        code: Int,
        returnMessage: String,
        errMsg: String,
        vararg data: Pair<String, Any?>
    ) {
        val m = runtimeDirector
        if (m != null) {
            if ((m.isRedirect(5))) {
                // The vararg pairs go in as one array element and are not spread, so the
                // dispatched array has four entries.
                m.invocationDispatch(
                    5,
                    this,
                    arrayOf<Any?>(Integer.valueOf(code), returnMessage, errMsg, data))
                return
            }
        }

    }

    override fun callbackSuccess(message: String, data: Any?) {
        val m = runtimeDirector
        if (m != null) {
            if ((m.isRedirect(4))) {
                m.invocationDispatch(
                    4,
                    this,
                    arrayOf<Any?>(message, data))
                return
            }
        }

    }

    override fun invokeName(): String {
        val m = runtimeDirector
        if (m != null) {
            if ((m.isRedirect(6))) {
                // Here the dispatched result is cast to String and returned. With no redirect, the
                // method falls back to "".
                return m.invocationDispatch(
                    6,
                    this,
                    RedirectArgs.EMPTY) as String
            }
        }
        return ""
    }

    override fun callback(code: Int, returnMessage: String, data: Any?) {
        val m = runtimeDirector
        if (m != null) {
            if ((m.isRedirect(1))) {
                m.invocationDispatch(
                    1,
                    this,
                    arrayOf<Any?>(Integer.valueOf(code), returnMessage, data))
                return
            }
        }

    }

    override fun callbackSuccess(message: String, vararg data: Pair<String, Any?>) {
        val m = runtimeDirector
        if (m != null) {
            if ((m.isRedirect(3))) {
                m.invocationDispatch(
                    3,
                    this,
                    arrayOf<Any?>(message, data))
                return
            }
        }

    }

    override fun callback(code: Int, returnMessage: String, vararg data: Pair<String, Any?>) {
        val m = runtimeDirector
        if (m != null) {
            if ((m.isRedirect(2))) {
                m.invocationDispatch(
                    2,
                    this,
                    arrayOf<Any?>(Integer.valueOf(code), returnMessage, data))
                return
            }
        }
    }

}
