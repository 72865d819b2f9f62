/*
 * Decides whether a plugin-update banner should be shown, based on the current PluginUpdateAction
 * and a PatchDialogConfig that counts how often the banner was shown. Call shouldShowBanner first,
 * because it creates the record when none matches. Then refreshBannerRecord copies the latest
 * message and status into that record, and recordBannerShown counts each display. Silent actions
 * and a null action never show a banner.
 */
package app.banner

import app.patch.PatchDialogConfig
import com.landaren.zennorio.interfaces.patch.ExecutingCloudSdkPatchDialogPeriodType
import com.landaren.zennorio.interfaces.patch.ExecutingCloudSdkPatchDialogUpdateType
import com.sytarix.gamesdk.entity.PluginUpdateAction

class PatchBannerManager {
    var pluginAction: PluginUpdateAction? = null
    var bannerRecord:PatchDialogConfig? = null
    fun shouldShowBanner(): Boolean {
        pluginAction?.let {
            if (it.bannerStatus == ExecutingCloudSdkPatchDialogUpdateType.SILENT.value) {
                return false
            }
            val pluginActionCached = it

            // An existing record is reused only if the task id, count and day all match the
            // action. Any change to one of these replaces the record, so earlier show counts are
            // discarded.
            if (bannerRecord !=null && pluginActionCached.taskId == bannerRecord?.taskId && pluginActionCached.bannerNum == bannerRecord?.totalNumPeriod && pluginActionCached.bannerDay == bannerRecord?.periodDay){
                bannerRecord?.let {bannerRecord ->
                    if (bannerRecord.totalNumPeriod == -1) {
                        return true
                    }
                    if (bannerRecord.periodType == ExecutingCloudSdkPatchDialogPeriodType.PERIOD.ordinal
                    ) {
                        // The elapsed time is compared in seconds. For example, with periodDay 3
                        // the limit is 259200 s; a first alert four days ago gives 345600 s, which
                        // is more than the limit, so the counter restarts.
                        if ((System.currentTimeMillis() - bannerRecord.periodDialogFirstAlert) / 1000 > bannerRecord.periodDay * 24 * 60 * 60
                        ) {
                            bannerRecord.patchDialogNum = 0
                            return true
                        }
                    }
                    // For example, with totalNumPeriod 2 and patchDialogNum 1, one show remains
                    // and the result is true. At 2 shows the result is false until the period
                    // resets.
                    val periodNum = bannerRecord.totalNumPeriod - bannerRecord.patchDialogNum
                    if (periodNum > 0) {
                        return true
                    }

                }
                return false
            }

            /**
             * 不存在更新记录
             */
            bannerRecord = PatchDialogConfig(
                0,
                pluginActionCached.taskId,
                pluginActionCached.bannerStatus,
                pluginActionCached.bannerNum, if (pluginActionCached.bannerDay ==-1) ExecutingCloudSdkPatchDialogPeriodType.APERIODIC.ordinal else ExecutingCloudSdkPatchDialogPeriodType.PERIOD.ordinal,
                pluginActionCached.bannerDay,
                "update_title",
                pluginActionCached.bannerMsg,
                0,
                0

            )
            return true
        }
        return false
    }

    fun refreshBannerRecord(): PatchDialogConfig? {
        bannerRecord?.patchDialogContent = pluginAction?.bannerMsg ?: ""
        bannerRecord?.updateType = pluginAction?.bannerStatus ?: ExecutingCloudSdkPatchDialogUpdateType.RECOMMEND.value
        return bannerRecord
    }

    fun recordBannerShown(){
        bannerRecord?.let {
            // The first show of a period stamps periodDialogFirstAlert, and the periodic reset in
            // shouldShowBanner measures from that stamp. Nothing happens when no record exists
            // yet.
            if (it.patchDialogNum == 0) {
                it.periodDialogFirstAlert = System.currentTimeMillis()
            }
            it.patchDialogNum += 1
        }

    }
}
