package com.landaRen.support.http

/** The outcome of an API call: its data, or what went wrong. */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()

    data class Error(val exception: Throwable) : Result<Nothing>()
}
