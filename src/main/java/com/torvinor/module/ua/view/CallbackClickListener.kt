/*
 * Runs a given lambda on each click, ignoring the clicked view.
 */
package com.torvinor.module.ua.view

import android.view.View

class CallbackClickListener(private val callback: () -> Unit) : View.OnClickListener {

    override fun onClick(v: View?) {
        callback.invoke()
    }
}
