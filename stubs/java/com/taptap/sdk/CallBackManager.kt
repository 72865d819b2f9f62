// Stand-in for the TapTap login SDK (an outside sign-in service not built here): it holds the calls the account SDK makes; a login authorizes the TapTap user a test signed in on this device (taplogin.LoginManager.tapTapUser) and answers with that user's access token (kid: the user, mac_key: the MD5 of it), or with an error when none is signed in.
package com.taptap.sdk

import android.content.Intent

/** Routes an activity result to the login started from that activity. */
interface CallBackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallBackManager = object : CallBackManager {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false
        }
    }
}
