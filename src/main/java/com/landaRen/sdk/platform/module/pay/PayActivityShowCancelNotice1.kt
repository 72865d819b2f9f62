package com.landaRen.sdk.platform.module.pay

import com.landaren.hotfix.runtime.patch.RuntimeDirector

import dispatch.Placeholder

import kotlin.jvm.internal.Lambda

/**
 * Captures nothing, so one shared instance serves every call.
 */
object PayActivityShowCancelNotice1 : Lambda<Unit>(0), () -> Unit {
    @JvmField
    var m__m: RuntimeDirector? = null

    override fun invoke() {
        // Hand the call to an installed hotfix patch, if one redirects it.
        val redirector = m__m
        if (redirector != null && redirector.isRedirect(0)) {
            redirector.invocationDispatch(0, this, Placeholder.DEFAULT_ARGS)
            return
        }

        // Unless redirected, this always reports type 0 with the same fixed cancel message.
        PayManager.instance.callback(0, msg = "用户取消支付")
    }
}
