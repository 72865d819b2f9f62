package com.landaren.zennorio.interfaces.blacklist

import app.ui2.SettingsKeys
import app.util4.putBoolean
import com.landaren.zennorio.commonlib.utils.SPUtils

/**
 * Whether the account was reported as blacklisted (set when the server refuses it). The flag is
 * kept in preferences, so it survives a restart; while it is set the home page starts no login.
 */
object BlackListUtils {

    fun isInBlackList(): Boolean =
        SPUtils.getSharedPreferences().getBoolean(SettingsKeys.BLACK_LIST_KEY, false)

    fun setInBlackList(inBlackList: Boolean) {
        SPUtils.getSharedPreferences().putBoolean(SettingsKeys.BLACK_LIST_KEY, inBlackList)
    }
}
