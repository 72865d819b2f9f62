package app.util

import android.content.Context
import android.content.pm.PackageManager
import com.landaren.zennorio.commonlib.utils.SPUtils

/** Holds what the app reads of its own package at start: the version name that the agreement and reports carry. */
object AppInitializer {

    private var version = ""

    @JvmStatic
    fun init(context: Context) {
        version = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    @JvmStatic
    fun getVersion(): String = version

    /** True until the user has agreed to the terms of this version (the agreed version is stored on agreement). */
    @JvmStatic
    fun getFirstRunFlag(): Boolean =
        SPUtils.getSharedPreferences(SPUtils.SpName.SP_TABLE_COMMON)
            .getString("comm_app_first_run_dia_agree_new", "") != version
}
