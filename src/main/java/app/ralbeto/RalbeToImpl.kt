/*
 * Supplies the network Interceptor for RalbeTo by asking GameLifeCallback.INSTANCE, unless the
 * RuntimeDirector in m__m takes over the call.
 */
package app.ralbeto

import com.landaren.zennorio.interfaces.wolf.RalbeTo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import okhttp3.Interceptor
import com.landaren.hotfix.runtime.patch.EmptyArgs
import service.ImplementedBy

@ImplementedBy(RalbeTo::class)
class RalbeToImpl : RalbeTo {

    override fun getNetInterceptor(): Interceptor {
        return if(m__m != null && m__m!!.isRedirect("1e8b9ee6", 0)) m__m!!.invocationDispatch("1e8b9ee6", 0, this, *EmptyArgs.EMPTY) as Interceptor else GameLifeCallback.INSTANCE.getNetInterceptor()
    }

    companion object {
        /**
         * While null, which is the default, getNetInterceptor always returns GameLifeCallback's
         * interceptor.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
