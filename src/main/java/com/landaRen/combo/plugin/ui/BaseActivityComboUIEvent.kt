package com.landaren.combo.plugin.ui

import android.app.Activity
import android.content.Intent

/** A replaceable screen shown as an activity: show starts it, close finishes it. */
abstract class BaseActivityComboUIEvent<T : IUILifecycle>(interfaceId: String) :
    AbstractComboUIEvent<T>(interfaceId) {
    /** The page now showing this screen; it sets itself when it is built. */
    var activity: Activity? = null
        private set

    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    abstract fun closeActivity(activity: Activity)

    fun startActivity(from: Activity, intent: Intent) {
        from.startActivity(intent)
    }

    override fun close() {
        activity?.let { closeActivity(it) }
        activity = null
    }
}
