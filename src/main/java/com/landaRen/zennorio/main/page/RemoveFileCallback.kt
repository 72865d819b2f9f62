/*
 * Clears cached download records for one file. It looks up the set of resolutions stored under
 * that file's md5 key, removes the recentest-downloaded entry for each, and then drops the mapping
 * itself.
 */
package com.landaren.zennorio.main.page

import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import app.log.Logger
import app.util4.remove

/**
 * 删除 recentest 相关信息
 */
object RemoveFileCallback : (String) -> Unit {
    @JvmField
    var m__m: RuntimeDirector? = null

    override fun invoke(fileMd5: String) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("3bda35f7", 0)) {
            runtimeDirector.invocationDispatch("3bda35f7", 0, this, fileMd5)
            return
        }
        // A missing key yields the empty default set, so the loop removes nothing.
        val kvMd5ToResolutionSet = SPUtils.getSharedPreferences().getStringSet(
            "key_kv_md5_to_resolution" + fileMd5, HashSet()
        )
        Logger.log("removeFileCallback: kvMd5ToResolutionSet = $kvMd5ToResolutionSet")
        if (kvMd5ToResolutionSet != null) {
            kvMd5ToResolutionSet.forEach {
                SPUtils.getSharedPreferences().remove(
                    "key_md5_kv_recentest_downloaded" + it
                )
                Logger.log("removeFileCallback: removeKey, md5 = $fileMd5, resolution = $it")
            }
            // The mapping is removed last because it is the only record of which resolution keys
            // exist. For md5 abc with the set {720}, this removes
            // key_md5_kv_recentest_downloaded720 and then key_kv_md5_to_resolutionabc.
            SPUtils.getSharedPreferences().remove(
                "key_kv_md5_to_resolution" + fileMd5
            )
        }
    }
}
