/*
 * A Runnable that runs a stored callback, so a Kotlin function can be passed wherever a Runnable
 * is required.
 */
package com.torvinor.module.platform

import com.landaren.hotfix.runtime.patch.RuntimeDirector

@Suppress("unused")
internal class PlatformHandlerRunOnUiThread1(private val callback: () -> Unit) : Runnable {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun run() {
        if (m__m != null && m__m!!.isRedirect(0)) {
            m__m!!.invocationDispatch(0, this, arrayOf())
            return
        }

        // The callback runs on whatever thread calls run; this class does no thread switching
        // itself.
        callback.invoke()
    }
}
