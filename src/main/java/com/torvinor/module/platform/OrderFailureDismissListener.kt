/*
 * Click listener that dismisses the given EnsureTipsDialog. CreateOrderCallback calls it directly
 * with a null view, so the view is never read.
 */
package com.torvinor.module.platform

import android.view.View
import com.torvinor.module.platform.view.EnsureTipsDialog
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class OrderFailureDismissListener(
    private val notice: EnsureTipsDialog
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, arrayOf(view))
            return
        }

        notice.dismiss()

    }

    companion object {
        // Hot-fix hook; when set, calls can be redirected to a patch
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
