/*
 * Abstract base with two context hooks that do nothing by themselves: each only forwards to the
 * shared runtimeDirector when it redirects that member, so subclasses supply any real behaviour by
 * overriding.
 */
package app.ui2

import android.content.Context
import com.landaren.hotfix.runtime.patch.RuntimeDirector

abstract class ContextBase {
    //////////////////////////////////////////////////Runtime Director//////////////////////////start
    companion object {
        //controlling the runtime
        var runtimeDirector: RuntimeDirector? = null
    }
    //////////////////////////////////////////////////Runtime Director//////////////////////////end

    open fun attachContext(context: Context?){
        // attachContext accepts a null context and passes it to the dispatch unchanged.
        val director = runtimeDirector
        if (director != null && director.isRedirect("20aa579c", 0)) {
            director.invocationDispatch(
                "20aa579c", 0,
                this, context
            )
        }
    }

    open fun checkContext(context: Context){
        val director = runtimeDirector
        if (director != null && director.isRedirect("20aa579c", 1)) {
            director.invocationDispatch(
                "20aa579c", 1,
                this, context
            )
            return
        }
    }
}
