package cn.jpush.android.api

import android.os.Bundle

/** Stand-in for the JPush SDK's command result (cmd 10000 carries a vendor token in extra). */
open class CmdMessage(
    @JvmField var cmd: Int = 0,
    @JvmField var errorCode: Int = 0,
    @JvmField var msg: String? = null,
    @JvmField var extra: Bundle? = null
) {
    override fun toString(): String = "CmdMessage{cmd=$cmd, errorCode=$errorCode, msg='$msg', extra=$extra}"
}
