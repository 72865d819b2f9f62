/*
 * Holds two strings, f and p, both starting empty. Each accessor first checks the shared m__m
 * director and uses the backing field only when no redirect is reported for that accessor's index.
 */
package com.landaren.gamecloud.torvinor

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

class AndroidDataEntity {
    var f: String = ""
        set(value) {
            // Setters use odd indices (1 for f, 3 for p) and getters use even ones. A redirected
            // set returns early, so the backing field is not written here.
            if (AndroidDataEntity.m__m != null && AndroidDataEntity.m__m!!.isRedirect("6983278d", 1)) {
                AndroidDataEntity.m__m!!.invocationDispatch("6983278d", 1, this, value)
                return
            }
            field = value
        }
        get() {
            if (AndroidDataEntity.m__m != null && AndroidDataEntity.m__m!!.isRedirect("6983278d", 0)) {
                // The dispatch result is cast to String, so a null or non-String result throws at
                // this cast.
                return AndroidDataEntity.m__m!!.invocationDispatch("6983278d", 0, this, *EmptyArgs.EMPTY) as String
            } else {
                return field
            }
        }
    var p: String = ""
        set(value) {
            if (AndroidDataEntity.m__m != null && AndroidDataEntity.m__m!!.isRedirect("6983278d", 3)) {
                AndroidDataEntity.m__m!!.invocationDispatch("6983278d", 3, this, value)
                return
            }
            field = value
        }
        get() {
            if (AndroidDataEntity.m__m != null && AndroidDataEntity.m__m!!.isRedirect("6983278d", 2)) {
                return AndroidDataEntity.m__m!!.invocationDispatch("6983278d", 2, this, *EmptyArgs.EMPTY) as String
            } else {
                return field
            }
        }

    companion object {
        /** Hotfix redirect hook; when set, calls are dispatched to a patch */
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
