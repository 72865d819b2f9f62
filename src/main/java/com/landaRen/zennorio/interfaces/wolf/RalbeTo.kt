package com.landaren.zennorio.interfaces.wolf

import androidx.annotation.Keep
import okhttp3.Interceptor

/**
 * The debug panel service: hands the app the network interceptor that the panel watches traffic
 * through.
 */
@Keep
interface RalbeTo {

    fun getNetInterceptor(): Interceptor
}
