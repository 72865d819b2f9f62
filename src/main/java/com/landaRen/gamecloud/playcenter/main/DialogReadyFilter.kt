package com.landaren.gamecloud.playcenter.main

import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * Passes only CountDownTips; invoke forwards to matches so this object works as a plain
 * function.
 */
object DialogReadyFilter : (MainActivity.ToastConfig) -> Boolean {
    @JvmField
    var m__m: RuntimeDirector? = null

    fun matches(it: MainActivity.ToastConfig): Boolean {
        val director = m__m
        if (director != null && director.isRedirect("9a6fca0", 0)) {
            return director.invocationDispatch("9a6fca0", 0, this, it) as Boolean
        }
        return it is MainActivity.CountDownTips
    }

    override fun invoke(notice: MainActivity.ToastConfig): Boolean = matches(notice)
}
