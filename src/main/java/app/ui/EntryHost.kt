/*
 * Declares a host that takes entry params and keeps a nullable EventListener2.
 * EntryParamsUtils.bindParams passes the host and params to the RuntimeDirector in m__m when that
 * director reports a redirect for its key at index 0.
 */
package app.ui

import com.landaren.hotfix.runtime.patch.RuntimeDirector

interface EntryHost {
    fun getEventListener(): EventListener2?

    fun setEntryParams(params: Any)

    fun setEventListener(eventListener: EventListener2?)

    object EntryParamsUtils {
        // Stays null until assigned from outside, and while it is null bindParams never
        // dispatches.
        @JvmField
        var m__m: RuntimeDirector? = null

        // Default handling leaves the params unused.
        @JvmStatic
        fun bindParams(entryHost: EntryHost, params: Any) {
            val runtimeDirector = m__m
            if (runtimeDirector?.isRedirect("42bef7", 0) == true) {
                runtimeDirector.invocationDispatch("42bef7", 0, null, entryHost, params)
                return
            }
        }
    }

    interface EventListener2 {
        fun onBack()
    }
}
