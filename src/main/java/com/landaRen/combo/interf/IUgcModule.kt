package com.landaren.combo.interf

import com.landaren.combo.base.IInvokeCallback

/**
 * The forum (UGC) module: it keeps the forum login token and shows the forum agreement, answering
 * with the agreement code through the callback.
 */
public interface IUgcModule : IComboModuleInterfaceRoot, IGameLifecycle {

    public fun onGameReconnection()

    public fun setToken(token: String)

    public fun showBbsAgreement(schemaDomain: String, callback: IInvokeCallback)
}
