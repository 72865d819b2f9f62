/*
 * Shows a full-screen, action-bar-less screen whose whole content is an AlertLayout built in code
 * for this activity.
 */
package com.landaren.combo

import android.annotation.SuppressLint
import android.os.Bundle
import com.torvinor.support.base.BaseUIEventActivity
import com.landaren.combo.views.AlertLayout
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class AlertActivity : BaseUIEventActivity() {

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateSafe(savedInstanceState: Bundle?) {
        // When m__m is set and isRedirect(0) is true, the whole call, including the base
        // onCreateSafe, goes to invocationDispatch with the saved state, and nothing below runs.
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, arrayOf<Any?>(savedInstanceState))
            return
        }
        super.onCreateSafe(savedInstanceState)

        // The theme is set before the AlertLayout is built, so the view is created under the
        // full-screen theme.
        setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        setContentView(AlertLayout(this))
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
