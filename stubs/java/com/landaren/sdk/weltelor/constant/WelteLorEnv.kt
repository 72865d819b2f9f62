// Stand-in for the outside watermark SDK's environments as the app selects them.
package com.landaren.sdk.weltelor.constant

enum class WelteLorEnv { DEV, DEV_OS, PROD, PROD_OS, SANDBOX, SANDBOX_OS }
