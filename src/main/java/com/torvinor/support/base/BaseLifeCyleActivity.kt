package com.torvinor.support.base

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

/**
 * The base of the SDK's own pages. From API 33 the back gesture reaches the page through
 * onBackInvoked (by default the same as a back press), which pages may override.
 */
open class BaseLifeCyleActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                OnBackInvokedCallback { onBackInvoked() }
            )
        }
    }

    open fun onBackInvoked() {
        @Suppress("DEPRECATION")
        onBackPressed()
    }
}
