/*
 * Defers a payment result, its type and order number, until invoked, then passes both to the
 * shared PayManager callback unless a hotfix redirector claims slot 0.
 */
package com.landaRen.sdk.platform.module.pay

import com.landaren.hotfix.runtime.patch.RuntimeDirector

import dispatch.Placeholder

import kotlin.jvm.internal.Lambda

class PayActivityPaySuccess1(private val type: Int, private val orderNo: String) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        // Hand the call to an installed hotfix patch, if one redirects it.
        val redirector = PayActivityPaySuccess1.m__m
        if (redirector != null && redirector.isRedirect(0)) {
            redirector.invocationDispatch(0, this, Placeholder.DEFAULT_ARGS)
            return
        }

        // Reached only when no redirector is set or slot 0 is not redirected.
        PayManager.instance.callback(type, orderNo)
    }

    companion object {
        /**
         * Exposed as a plain static field; null leaves the default path in place.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
