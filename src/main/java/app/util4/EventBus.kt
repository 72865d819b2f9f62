/*
 * Process-wide event bus. post pushes events into one serialized PublishSubject, and observers
 * filter that stream by class, receiving only events posted after they subscribe.
 */
package app.util4

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

object EventBus {
    var runtimeDirector: RuntimeDirector? = null
    /**
     * Serialized so that onNext calls from different threads are delivered one at a time.
     */
    val mBus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun post(event: Event) {

        runtimeDirector?.takeIf {
            it.isRedirect("-3a713266", 0)
        }?.run {
            invocationDispatch("-3a713266", 0, this@EventBus, *arrayOf<Any?>(event))
            return
        }
        mBus.onNext(event)
    }

    @Deprecated("use inline fun instead")
    fun <T> observeType(eventType: Class<T>): Observable<T> {
        runtimeDirector?.takeIf {
            it.isRedirect("-3a713266", 1)
        }?.run {
            return invocationDispatch("-3a713266", 1, this@EventBus, *arrayOf<Any?>(eventType)) as Observable<T>
        }
        // ofType drops events that are not instances of eventType and casts the rest.
        return mBus.ofType(
            eventType
        )
    }

    inline fun <reified T> observeAll():Observable<T>{
        return observeType(T::class.java)
    }
}
