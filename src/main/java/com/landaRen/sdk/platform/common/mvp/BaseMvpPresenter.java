package com.landaRen.sdk.platform.common.mvp;

import rx.subscriptions.CompositeSubscription;

/**
 * The presenter of a hosted screen: its screen, its model, and the requests it started, which are
 * dropped when the screen goes.
 */
public class BaseMvpPresenter<A, M> {
    public A mActivity;
    public M mModel;
    public CompositeSubscription compositeSubscription = new CompositeSubscription();

    public BaseMvpPresenter() {
    }

    public BaseMvpPresenter(A activity, M model) {
        this.mActivity = activity;
        this.mModel = model;
    }

    public void onDestroy() {
        compositeSubscription.unsubscribe();
    }
}
