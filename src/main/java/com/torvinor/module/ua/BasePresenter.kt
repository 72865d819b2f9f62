package com.torvinor.module.ua

import com.landaren.combo.plugin.ui.IUILifecycle

/** What an agreement screen's buttons do: accept it, or leave it refused. */
interface BasePresenter : IUILifecycle {
    fun accept(uid: String?, token: String?)

    /** The screen went away: unless it was accepted, that is a refusal. */
    fun refuseAndDestroy()
}
