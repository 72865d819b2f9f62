// Stand-in for the AppsFlyer attribution SDK's request result listener (ad attribution service, not rebuilt).
package com.appsflyer.attribution

interface AppsFlyerRequestListener {
    fun onSuccess()
    fun onError(code: Int, errorDesc: String)
}
