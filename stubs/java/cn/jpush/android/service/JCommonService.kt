package cn.jpush.android.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** Stand-in for the JPush SDK's component service (links the push process to the app); binds nothing. */
open class JCommonService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
