/*
 * Adds the app's package name, read through the application context, as the package_name query
 * parameter of the certificate request.
 */
package com.landaren.oaidkit

import android.content.Context
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder

internal class CertRequestConfigurer(private val context: Context)
    : (OkHttpRequestBuilder) -> OkHttpRequestBuilder {

    override fun invoke(builder: OkHttpRequestBuilder): OkHttpRequestBuilder {
        return builder
            .queries(
                "package_name" to context.applicationContext.packageName
            )
    }
}
