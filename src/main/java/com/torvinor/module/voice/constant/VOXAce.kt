/*
 * Holds string key names for language, user id, server id and custom app data.
 */
package com.torvinor.module.voice.constant

object VOXAce {
  const val LANGUAGE = "lang"
  const val UID = "uid"
  const val SERVER_ID = "server_id"

  const val APP_CUSTOM_DATA_ACE = "AppCustomDataAce"
}
