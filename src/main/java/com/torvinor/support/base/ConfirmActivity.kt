/*
 * Shows a full-screen ConfirmLayout as the whole content view of an activity. Its creation can be
 * handed to a runtime dispatcher instead.
 */
package com.torvinor.support.base

import android.annotation.SuppressLint
import android.os.Bundle
import com.torvinor.support.base.view.ConfirmLayout
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class ConfirmActivity : BaseUIEventActivity() {

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateSafe(savedInstanceState: Bundle?) {
        // When slot 0 is redirected, the dispatcher gets this activity and the saved state, and
        // none of the setup below runs.
        if (m__m?.isRedirect(0) == true) {
            m__m?.invocationDispatch(0, this, savedInstanceState)
            return
        }
        super.onCreateSafe(savedInstanceState)

        setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
        val confirmLayout = ConfirmLayout(this)
        setContentView(confirmLayout)
    }

    companion object {
        // 热修复补丁的调度入口
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
