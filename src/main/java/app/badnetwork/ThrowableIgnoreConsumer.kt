/*
 * Singleton Throwable consumer that discards any error passed to it, for example as an RxJava
 * error callback. When a director is set and redirects this method, the throwable goes to the
 * director instead.
 */
package app.badnetwork

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import io.reactivex.functions.Consumer

object ThrowableIgnoreConsumer : Consumer<Throwable> {

    @JvmField
    var m__m: RuntimeDirector? = null

    override fun accept(throwable: Throwable) {
        val director = m__m
        if (director != null && director.isRedirect("-3cdf3d5a", 0)) {
            director.invocationDispatch("-3cdf3d5a", 0, this, throwable)
            return
        }
    }
}
