/*
 * Runs a suspend API call on the IO dispatcher and turns its BaseResponse into a Result. Success
 * returns the data, a non-success response becomes an APIException carrying retCode and toast, and
 * anything thrown is returned as Error.
 */
package com.landaRen.support.http

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @Description: api接口包装类
 */
object APIUtils {

    /**
     * api接口结果包装
     */
    suspend fun <T> wrap(
        call: suspend CoroutineScope.() -> BaseResponse<T>
    ): com.landaRen.support.http.Result<T> {
        return withContext(Dispatchers.IO) {
            try {
                val response = call()
                return@withContext if (response.isSuccess) {
                    val result = response.data
                    Result.Success(result)
                } else {
                    val throwable = APIException(response.retCode, response.toast)
                    Result.Error(throwable)
                }
            } catch (e: Throwable) {
                // No Throwable escapes. Callers only ever see a Result.
                Result.Error(e)
            }
        }
    }
}
