/*
 * Chains a CompletableSource and an ObservableSource into one Observable. Each subscriber gets a
 * single a_3 observer that first listens to the completable and, when it completes, resubscribes
 * itself to the observable. Items and errors from the observable, and an error from the
 * completable, go straight to the downstream observer, and disposing the a_3 cancels whichever
 * source is currently subscribed.
 */
package ff;

import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Subscribes to the completable source first and, once it completes,
 * continues with the observable source.
 */
public final class a_2<R> extends Observable<R> {
    /**
     * Subscribed first; its completion triggers the subscription to b.
     */
    public final CompletableSource a;
    /**
     * Subscribed only after a completes; it supplies every item the downstream sees.
     */
    public final ObservableSource<? extends R> b;

    /**
     * Acts as observer for both phases; the AtomicReference holds the Disposable of whichever
     * upstream is current.
     */
    public static final class a_3<R> extends AtomicReference<Disposable> implements Observer<R>, CompletableObserver, Disposable {
        private static final long serialVersionUID = -8948264376121066672L;
        public final Observer<? super R> downstream;
        public ObservableSource<? extends R> other;

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        public a_3(Observer<? super R> observer, ObservableSource<? extends R> other) {
            this.other = other;
            this.downstream = observer;
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            // replace swaps in the new upstream without disposing the previous one, which has
            // already completed by the time b subscribes.
            DisposableHelper.replace(this, disposable);
        }

        @Override
        public void onNext(R r) {
            this.downstream.onNext(r);
        }

        @Override
        public void onError(Throwable e) {
            // An error from the completable ends the stream before b is ever subscribed.
            this.downstream.onError(e);
        }

        @Override
        public void onComplete() {
            ObservableSource<? extends R> observableSource = this.other;
            if (observableSource == null) {
                // The observable source has already run: its completion ends the stream
                this.downstream.onComplete();
            } else {
                // Cleared before subscribing so the observable's own onComplete takes the null
                // branch instead of resubscribing.
                this.other = null;
                observableSource.subscribe(this);
            }
        }
    }

    public a_2(CompletableSource completableSource, ObservableSource<? extends R> observableSource) {
        this.a = completableSource;
        this.b = observableSource;
    }

    @Override
    public void subscribeActual(Observer<? super R> observer) {
        a_3<R> observer2 = new a_3<>(observer, this.b);
        // Downstream receives the a_3 before any upstream subscription, so it can dispose even
        // before a starts.
        observer.onSubscribe(observer2);
        this.a.subscribe(observer2);
    }
}
