/*
 * Blocks the thread running the click for ten seconds, which for view listeners is normally the UI
 * thread, unless a redirect takes the call.
 */
package com.landaren.zennorio.debug

import android.view.View
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object SleepClickListener : View.OnClickListener {

    @JvmField
    var m__m: RuntimeDirector? = null

    override fun onClick(view: View?) {
        val runtimeDirectorTemp: RuntimeDirector? = m__m
        if (runtimeDirectorTemp != null && runtimeDirectorTemp.isRedirect("-533e87d", 0)) {
            runtimeDirectorTemp.invocationDispatch("-533e87d", 0, this, view)
            return
        }
        Thread.sleep(10000L)
    }
}
