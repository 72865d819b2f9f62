/*
 * Opens preference files by table name through the application context, so any caller can read or
 * write them without holding a Context of its own.
 */
package com.landaren.zennorio.commonlib.utils

import android.content.Context
import android.content.SharedPreferences
import app.util4.AppUtils

/** The app's preference tables: one SharedPreferences file per table name. */
object SPUtils {

    object SpName {
        const val SP_TABLE_DEFAULT = "sp_table_default"
        const val SP_TABLE_COMMON = "sp_table_common"
        const val SP_TABLE_LOGIN = "sp_table_login"
        const val SP_TABLE_PAY = "sp_table_pay"
        const val SP_TABLE_UPGRADE = "sp_table_upgrade"
        const val SP_TABLE_DOWNLOAD = "sp_table_download"
    }

    /**
     * JvmOverloads also gives Java callers a no-argument form that opens sp_table_default, and
     * MODE_PRIVATE keeps each file to this app.
     */
    @JvmStatic
    @JvmOverloads
    fun getSharedPreferences(name: String = SpName.SP_TABLE_DEFAULT): SharedPreferences =
        AppUtils.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)
}
