// Stand-in for the outside watermark SDK's environment hosts, one per WelteLorEnv name.
package com.landaren.sdk.weltelor.internal.constant

enum class WelteLorInnerEnv(val envHost: String) {
    DEV("https://dev-sdk-api.example"),
    DEV_OS("https://dev-sdk-api-os.example"),
    PROD("https://sdk-api.example"),
    PROD_OS("https://sdk-api-os.example"),
    SANDBOX("https://sandbox-sdk-api.example"),
    SANDBOX_OS("https://sandbox-sdk-api-os.example")
}
