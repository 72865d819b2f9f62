package com.landaren.combo.plugin.ui

/** The presenter of one replaceable screen, known by the screen's interface id. */
open class BaseInterfacePresenter(val currentInterfaceId: String) : IUILifecycle {
    /** The requests the screen runs; they end with it. */
    @JvmField
    val compositeSubscription = rx.subscriptions.CompositeSubscription()
}

/** A presenter that only needs to know its screen. */
open class BaseInterfacePresenterWithOutSub(currentInterfaceId: String) : BaseInterfacePresenter(currentInterfaceId)
