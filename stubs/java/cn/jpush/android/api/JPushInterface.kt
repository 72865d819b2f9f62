package cn.jpush.android.api

import android.content.Context

/** Stand-in for the JPush SDK entry: no push server here, so there is never a registration id. */
object JPushInterface {
    @JvmStatic
    fun getRegistrationID(context: Context?): String = ""
}
