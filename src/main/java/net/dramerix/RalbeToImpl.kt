/*
 * Supplies the network interceptor for RalbeTo and is marked with ImplementedBy(RalbeTo::class).
 * By default it returns a singleton interceptor that forwards each request unchanged. Both the
 * getter and the interceptor can be redirected at run time through their own static
 * runtimeDirector fields.
 */
package net.dramerix

import com.landaren.zennorio.interfaces.wolf.RalbeTo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import okhttp3.Interceptor
import okhttp3.Response
import service.ImplementedBy

@ImplementedBy(RalbeTo::class)
class RalbeToImpl : RalbeTo {
    override fun getNetInterceptor(): Interceptor = if(runtimeDirector?.isRedirect("1b9824cb",0)==true){
        val object_ : Any? =
            runtimeDirector?.invocationDispatch("1b9824cb",0,this,EmptyArgs.EMPTY)
        object_ as Interceptor 
    }else {
        PassThroughInterceptor
    }

    /**
     * 空壳拦截器，仅原样透传请求。
     */
    private object PassThroughInterceptor : Interceptor {
        /**
         * This nested object checks its own runtimeDirector, separate from the companion's, so the
         * two redirects are set independently.
         */
        override fun intercept(chain: Interceptor.Chain): Response = if(runtimeDirector?.isRedirect("-2bd9bf0e",0)==true){
            val object_ : Any? =
                runtimeDirector?.invocationDispatch("-2bd9bf0e",0,this,chain)
            object_ as Response 
        }else {
            chain.proceed(chain.request())
        }

        @JvmField
        var runtimeDirector:RuntimeDirector?=null
    }

    companion object {
        @JvmField
        var runtimeDirector:RuntimeDirector?=null
    }

}
