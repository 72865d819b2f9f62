/*
 * Maps each queued-progress display option to a fixed string constant. getValue returns that
 * string unless the RuntimeDirector stored in the companion's m__m field claims slot 0, in which
 * case the director's result is returned instead.
 */
package com.landaren.zennorio.bean

import com.landaren.hotfix.runtime.patch.RuntimeDirector

import com.landaren.hotfix.runtime.patch.EmptyArgs

enum class QueuedProgressDisplayType(private val value: String) {
    UNSPECIFIED("QUEUED_PROGRESS_DISPLAY_UNSPECIFIED"),
    POSITION_LENGTH_TIME("QUEUED_PROGRESS_DISPLAY_POSITION_LENGTH_TIME"),
    POSITION_LENGTH("QUEUED_PROGRESS_DISPLAY_POSITION_LENGTH"),
    POSITION_TIME("QUEUED_PROGRESS_DISPLAY_POSITION_TIME"),
    LENGTH_TIME("QUEUED_PROGRESS_DISPLAY_LENGTH_TIME"),
    TIME("QUEUED_PROGRESS_DISPLAY_TIME");

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    fun getValue() : String {
        var director: RuntimeDirector? = m__m
        if (director != null) {
            // The slot is checked on every call, so a director assigned later still takes effect.
            if (director.isRedirect(0)) {
                return director.invocationDispatch(0, this, EmptyArgs.EMPTY) as String
            }
        }

        return this.value
    }
}
