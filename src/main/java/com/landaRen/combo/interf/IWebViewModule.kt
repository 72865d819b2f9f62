package com.landaren.combo.interf

import android.app.Activity

/** The in-game web view pages, each known by its name. */
interface IWebViewModule : IComboModuleInterfaceRoot {
    fun load(activity: Activity, url: String, name: String, userAgent: String, callback: ((String) -> Unit)?)

    fun show(name: String)

    fun close(name: String)
}
