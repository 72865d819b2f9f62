// Stand-in for the outside watermark SDK's environment hosts, one per WelteLorEnv name.
// Each environment's mark service is this machine's stand-in server: the "cloud.api.base" system
// property, as for the app's own servers (ApiUtils), else http://localhost:18421.
package com.landaren.sdk.weltelor.internal.constant

enum class WelteLorInnerEnv {
    DEV, DEV_OS, PROD, PROD_OS, SANDBOX, SANDBOX_OS;

    val envHost: String
        get() = System.getProperty("cloud.api.base", "http://localhost:18421").trimEnd('/')
}
