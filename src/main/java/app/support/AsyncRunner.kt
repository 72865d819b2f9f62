/*
 * Runs a caller's lambda inside an RxJava Observable that is subscribed on a Scheduler built from
 * the given Executor and observed on the Android main thread. The returned Disposable lets the
 * caller cancel. runAsync discards the lambda's value and calls finishCallback after either
 * success or failure. runAsyncWithResult hands the value to completeCallBack and sends errors to
 * the shared ErrorLogger. Each method and nested object first defers to its own m__m director when
 * that director reports a redirect.
 */
package app.support

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import wolf.monitor.WolfLogger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor

/**
 * Runs work on the given executor and hands the outcome to the callbacks.
 */
public object AsyncRunner {
    @JvmField
    var m__m: RuntimeDirector? = null

    public fun runAsync(
        runnable: () -> Unit,
        executor: Executor,
        finishCallback: (() -> Unit) = EmptyAction
    ): Disposable {
        val director = m__m
        if (director != null && director.isRedirect("106259b0", 0)) {
            // The director's result is cast to Disposable, so a dispatch returning anything else
            // fails with ClassCastException here.
            return director.invocationDispatch("106259b0", 0, this, runnable, executor, finishCallback) as Disposable
        }
        return Observable.create<Unit> {
            try {
                it.onNext(runnable.invoke())
            } catch (e: Exception) {
                it.onError(e)
            }
            // After onError the emitter has already terminated, so this call only ends the stream
            // on the success path.
            it.onComplete()
        }.subscribeOn(Schedulers.from(executor))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ finishCallback.invoke() }, {
                // Calling finishCallback before logging means the caller gets its finish signal
                // even when runnable threw.
                finishCallback.invoke()
                WolfLogger.logErrorWithTag("wolf-log", "asyncRun error ${it.message}")
            })
    }

    public fun <T : Any> runAsyncWithResult(
        runnable: () -> T,
        executor: Executor,
        completeCallBack: (T) -> Unit
    ): Disposable {
        val director = m__m
        if (director != null && director.isRedirect("106259b0", 1)) {
            return director.invocationDispatch("106259b0", 1, this, runnable, executor, completeCallBack) as Disposable
        }
        return Observable.create<T> {
            try {
                // T is bounded by Any, so runnable cannot return null, and RxJava rejects null
                // onNext values.
                it.onNext(runnable.invoke())
            } catch (e: Exception) {
                it.onError(e)
            }
            it.onComplete()
        }.subscribeOn(Schedulers.from(executor))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { completeCallBack.invoke(it) }, ErrorLogger)
    }

    /**
     * Default finish callback for runAsync; it does nothing unless its own director redirects it.
     */
    public object EmptyAction : () -> Unit {
        @JvmField
        var m__m: RuntimeDirector? = null

        override fun invoke() {
            val director = m__m
            if (director != null && director.isRedirect("-1841a150", 0)) {
                director.invocationDispatch("-1841a150", 0, this, *EmptyArgs.EMPTY)
            }
        }
    }

    object ErrorLogger : Consumer<Throwable> {

        @JvmField
        var m__m: RuntimeDirector? = null

        override fun accept(t: Throwable) {
            val director = m__m
            if (director != null && director.isRedirect("2071c6d5", 0)) {
                director.invocationDispatch("2071c6d5", 0, this, t)
                return
            }
            // Only the message is logged, under the same tag as runAsync's inline error handler.
            WolfLogger.logErrorWithTag("wolf-log", "asyncRun error ${t.message}")
        }
    }
}
