/*
 * Adapts a Retrofit callback for replies wrapped in BaseEntity so that each outcome becomes either
 * onSuccess with the payload or onError with a Throwable, followed by onRequestFinished. Non-2xx
 * statuses, empty bodies and non-zero retCode values are wrapped in HotfixSubException, which
 * carries a code and a description. Transport failures show a localized toast before being passed
 * on. Subclasses implement onSuccess and onError and may override onRequestFinished for cleanup.
 */
package app.http

import android.content.Context
import app.abtest.ToastHelper
import app.language.LocaleManager
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import hotfix.HotfixSubException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 标识网络服务回调的基类
 *
 */
abstract class BaseHttpCallback<T>(
    val context: Context
) : Callback<BaseEntity<T>> {

    /**
     * SUCCESS_CODE is the only retCode that sends data to onSuccess; ERROR_CODE marks a reply that
     * has no body.
     */
    companion object {
        const val ERROR_CODE = -1 //出错
        const val SUCCESS_CODE = 0 //回调成功
    }

    /**
     * Each response produces exactly one onSuccess or onError call and then onRequestFinished.
     */
    override fun onResponse(call: Call<BaseEntity<T>>, response: Response<BaseEntity<T>>) {
        if (response.isSuccessful) {
            // A 2xx status with no parsed body is reported as a network error with code -1.
            if (response.body() == null) {
                onError(
                    HotfixSubException().apply {
                        code = ERROR_CODE
                        describle = LocaleManager.getText("net_work_error")
                    }
                )
            } else {
                response.body()?.let {
                    // Example: retCode 0 passes data, which may be null, to onSuccess; retCode
                    // 1001 toasts msg and reports code 1001 with that msg.
                    if(it.retCode == SUCCESS_CODE) {
                        onSuccess(it.data)
                    } else {
                        if(shouldShowErrorToast()) {
                            ToastHelper.showToast(context, it.msg)
                        }
                        onError(
                            HotfixSubException().apply {
                                code = it.retCode
                                describle = it.msg
                            }
                        )
                    }
                }
            }
        } else {
            // A non-2xx status such as 500 is reported with that HTTP code and the HTTP reason
            // phrase.
            onError(
                HotfixSubException().apply {
                    code = response.code()
                    describle = response.message()
                }
            )
        }

        // Runs after either outcome, so subclasses can release UI such as a loading dialog.
        onRequestFinished()
    }

    override fun onFailure(call: Call<BaseEntity<T>>, e: Throwable) {
        when (e) {
            is UnknownHostException -> {
                ToastHelper.showToast(context, LocaleManager.getText("unknown_host"))
            }
            is SocketTimeoutException -> {
                // Only a timeout gets its own text; every other cause shows the unknown host
                // message.
                ToastHelper.showToast(context.applicationContext, LocaleManager.getText("http_time_out"))
            }
            is java.net.ConnectException -> {
                ToastHelper.showToast(context.applicationContext, LocaleManager.getText("unknown_host"))
            }
            else -> {
                ToastHelper.showToast(context.applicationContext, LocaleManager.getText("unknown_host"))
            }
        }
        // The original throwable is passed on without being wrapped, unlike the errors raised in
        // onResponse.
        onError(e)
        onRequestFinished()
    }

    /**
     * The method is not open, so subclasses cannot override it, and the server message is toasted
     * for every non-zero retCode.
     */
    fun shouldShowErrorToast(): Boolean {
        return true
    }

    abstract fun onSuccess(data: T?)
    abstract fun onError(e: Throwable)

    open fun onRequestFinished() {}
}
