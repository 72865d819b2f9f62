// Stand-in for the TapTap login SDK (an outside sign-in service not built here): it holds the calls the account SDK makes; a login authorizes the TapTap user a test signed in on this device (taplogin.LoginManager.tapTapUser) and answers with that user's access token (kid: the user, mac_key: the MD5 of it), or with an error when none is signed in.
package com.taptap.sdk

class AccessToken {
    @JvmField var kid: String? = null
    @JvmField var mac_key: String? = null

    companion object {
        /** The token of this device's last TapTap login (taplogin.LoginManager), or none. */
        internal var current: AccessToken? = null

        @JvmStatic
        fun getCurrentAccessToken(): AccessToken? = current
    }
}
