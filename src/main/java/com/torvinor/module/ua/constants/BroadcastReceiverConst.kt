/*
 * Holds a single broadcast action string for sending or filtering that broadcast.
 */
package com.torvinor.module.ua.constants

object BroadcastReceiverConst {
    const val ACTION_FINISH = "mihoyo_user_agreement_finish"
}
