/*
 * Page events a replaceable screen forwards to its listeners, with a do-nothing base class.
 */
package com.landaren.combo.plugin.ui

import android.content.Intent

/** What a replaceable screen hears of its page's lifecycle. */
interface IActivityLikeListener {
    fun onBackPressed()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun onDestroyed()
}

/**
 * Subclasses override only the events they handle.
 */
open class DefaultActivityLikeListener : IActivityLikeListener {
    override fun onBackPressed() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun onDestroyed() {}
}
