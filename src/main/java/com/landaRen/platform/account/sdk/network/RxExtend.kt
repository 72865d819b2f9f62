/*
 * Extension functions that subscribe to a z_2 through its F5 method with next, error and complete
 * callbacks, plus one that applies default operators. The progress variants start
 * NetworkProgress.listener before subscribing and stop it before the caller's callback on both
 * success and failure. Each subscribe function returns the c_2 from F5.
 */
package com.landaren.platform.account.sdk.network

import R8.b_2
import com.landaren.platform.account.sdk.utils.PorteLogUtils
import n8.z_2
import q8.a_2
import s8.c_2

/**
 * 执行带进度回调的请求
 */
fun <T> z_2<T>.progressSubscribe(
    startCode: Int,
    onNext: (T) -> Unit,
    onError: (Throwable) -> Unit
): c_2? {
    PorteLogUtils.d("http onStart")
    NetworkProgress.listener?.onNetworkStart(startCode)
    // The listener is stopped in the next and error paths, not in the complete path.
    return this.F5({
        NetworkProgress.listener?.onNetworkStop()
        onNext(it)
    }, {
        NetworkProgress.listener?.onNetworkStop()
        onError(it)
        PorteLogUtils.i(it.message ?: "progress subscribe onError")
    }) {
        PorteLogUtils.d("http onComplete")
    }
}

/**
 * 执行自带loading的请求
 */
fun <T> z_2<T>.customSubscribe(
    startCode: Int,
    showLoading: Boolean,
    onNext: (T) -> Unit,
    onError: (Throwable) -> Unit
): c_2? {
    PorteLogUtils.d("http onStart")
    // With showLoading false the listener is neither started nor stopped.
    if (showLoading) {
        NetworkProgress.listener?.onNetworkStart(startCode)
    }
    return this.F5(
        {
            if (showLoading) {
                NetworkProgress.listener?.onNetworkStop()
            }
            onNext(it)
        },
        {
            if (showLoading) {
                NetworkProgress.listener?.onNetworkStop()
            }
            onError(it)
            PorteLogUtils.i(it.message ?: "progress subscribe onError")
        }) {
        PorteLogUtils.d("http onComplete")
    }
}

/**
 * 执行不带进度回调的简单请求
 */
fun <T> z_2<T>.simpleSubscribe(
    onNext: (T) -> Unit,
    onError: (Throwable) -> Unit
): c_2? {
    // No listener calls here; only errors and completion are logged.
    return this.F5({
        onNext(it)
    }, {
        onError(it)
        PorteLogUtils.i(it.message ?: "simple subscribe onError")
    }) {
        PorteLogUtils.d("http onComplete")
    }
}


/**
 * 给网络请求加默认操作符
 */
fun <T> z_2<T>.dispatchDefault(): z_2<T> {
    // Applies I5 with b_2.d(), then a4 with a_2.c(), in that order.
    return this.I5(b_2.d())
        .a4(a_2.c())
}
