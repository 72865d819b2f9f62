package com.torvinor.support.base

/**
 * Answer of a check: onSuccess with its result, or onFailed with what went wrong.
 */
interface SimpleCallback<S, F> {

    fun onSuccess(result: S)

    fun onFailed(error: F)
}
