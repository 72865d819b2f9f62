package com.torvinor.module.platform.http;

import rx.Subscriber;

/** A request's subscriber that only needs the result (call) and the error. */
public abstract class SimpleSubscriber<T> extends Subscriber<T> {
    public abstract void call(T t);

    @Override
    public void onNext(T t) {
        call(t);
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onCompleted() {
    }
}
