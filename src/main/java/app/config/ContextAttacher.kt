/*
 * Gives a base class two attach hooks with no behavior of their own: each passes the context to
 * m__m when it redirects its index, and otherwise just returns.
 */
package app.config

import android.content.Context
import com.landaren.hotfix.runtime.patch.RuntimeDirector

// 定义一个 Context Attacher 基类
abstract class ContextAttacher {

    open fun attachContext(context: Context?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("20aa579c", 0)) {
            runtimeDirector.invocationDispatch("20aa579c", 0, this, context)
        }
    }

    /**
     * Takes a non-null Context, unlike attachContext, which accepts null.
     */
    open fun attachContextChecked(context: Context) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("20aa579c", 1)) {
            runtimeDirector.invocationDispatch("20aa579c", 1, this, context)
            return
        }
    }

    companion object {

        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
