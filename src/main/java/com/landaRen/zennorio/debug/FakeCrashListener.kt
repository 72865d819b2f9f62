/*
 * Crashes the app on purpose when clicked by throwing a RuntimeException, unless a redirect is
 * active for the key, in which case the click is dispatched instead.
 */
package com.landaren.zennorio.debug

import android.view.View
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object FakeCrashListener: View.OnClickListener {

    @JvmField
    var m__m: RuntimeDirector? = null

    override fun onClick(view: View?) {
        val runtimeDirectorTemp: RuntimeDirector? = m__m
        if (runtimeDirectorTemp == null || !runtimeDirectorTemp.isRedirect("-533e87e", 0)) {
            throw RuntimeException("Fake crash")
        }
        runtimeDirectorTemp.invocationDispatch("-533e87e", 0, this, view)
    }
}
