// Stand-in for the TapTap login SDK (an outside sign-in service not built here): it holds the calls the account SDK makes; a login answers with an error, as no TapTap sign-in is available.
package com.taptap.sdk

class AccessToken {
    @JvmField var kid: String? = null
    @JvmField var mac_key: String? = null

    companion object {
        /** The TapTap login of this device: none, as no TapTap sign-in is available. */
        @JvmStatic
        fun getCurrentAccessToken(): AccessToken? = null
    }
}
