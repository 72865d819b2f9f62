/*
 * Answers the web page's pushPage call by reading a page value from the call's parameters and
 * handing it, with the bridge context's activity, to NativePageOpener. A RuntimeDirector stored in
 * m__m is checked first and, when it reports a redirect, receives the call instead of the local
 * body.
 */
package jsbridge

import bridge.BridgeContext
import app.h5log.NativePageOpener
import app.web.NativeBridgeHandler
import com.landaren.zennorio.commonlib.bean.CGJSJsonParamsBean
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.sora.web.core.bean.JSJsonParamsBean
import com.landaren.sora.web.core.bean.toPayloadBean

class PushPageBridge : NativeBridgeHandler {

    /**
     * Only pushPage is listed, so this handler is tied to that single method name.
     */
    override val methodNames = arrayOf(
        JsMethodNames.pushPageMethod
    )

    override fun handle(
        context: BridgeContext,
        bean: JSJsonParamsBean
    ) {
        // If m__m is set and isRedirect returns true for this method, invocationDispatch receives
        // this object, the context and the bean, and the local body is skipped.
        if(m__m?.isRedirect("5cfcfc89", 1) == true) {
            m__m!!.invocationDispatch("5cfcfc89", 1, this, context, bean)
            return
        }
        // The generic parameters are converted to CGJSJsonParamsBean so that its page field can be
        // read.
        val cgBean = bean.toPayloadBean(CGJSJsonParamsBean::class.java)
        val page = cgBean.page
        NativePageOpener.tryOpenNativePage(context.activity, page)
    }

    companion object {
//runtime stub

     @JvmField var m__m: RuntimeDirector? = null
     
    }
    }
