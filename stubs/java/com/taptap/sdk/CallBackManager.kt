// Stand-in for the TapTap login SDK (an outside sign-in service not built here): it holds the calls the account SDK makes; a login answers with an error, as no TapTap sign-in is available.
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
