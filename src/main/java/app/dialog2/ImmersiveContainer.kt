/*
 * Blur dialog that keeps its window fullscreen: it applies StatusBarUtil's fullscreen on creation
 * and again on every focus change. On attach it also applies the custom font and posts an
 * EmptyListener event on the EventBus. Each override first defers to m__m when isRedirect is true.
 */
package app.dialog2

import android.app.Activity
import android.os.Bundle
import app.util4.EventBus
import app.util4.FontUtil
import app.util4.StatusBarUtil
import com.landaren.hotfix.runtime.patch.RuntimeDirector

open class ImmersiveContainer(activity:Activity): BlurBackgroundDialog(activity)
{
    override fun onAttachedToWindow() {
        if(m__m?.isRedirect("-6ac3228", 2) == true) {
            m__m!!.invocationDispatch("-6ac3228", 2, this)  ; return 
        }
        super.onAttachedToWindow()
        window?.decorView?.let { FontUtil.applyCustomFont(it) }
        // Posted after the blur background and font are in place, once per attach.
        EventBus.post(EmptyListener())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if(m__m?.isRedirect("-6ac3228", 0) == true) {
            m__m!!.invocationDispatch("-6ac3228", 0, this, savedInstanceState)  ; return 
        }
        super.onCreate(savedInstanceState)
        window?.let { with(StatusBarUtil) { it.fullscreen() } }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if(m__m?.isRedirect("-6ac3228", 1) == true) {
            m__m!!.invocationDispatch("-6ac3228", 1, this, hasFocus)  ; return 
        }
        super.onWindowFocusChanged(hasFocus)
        // Reapplied on focus changes in either direction, so bars shown while focus was elsewhere
        // are hidden again.
        window?.let { with(StatusBarUtil) { it.fullscreen() } }
    }

    companion object {

        @JvmField
        var m__m: RuntimeDirector? = null    }
}
