package com.landaren.zennorio.cn.patch.bean

/**
 * The cloud-SDK patch that getPatch answers with: which version to install (patchAction 1) or
 * uninstall, where to fetch it, and how its update dialog is shown.
 */
data class PatchData(
    val patchStrategyId: Int = 0,
    val patchVersion: String = "",
    val patchAction: Int = 0,
    val fileUrl: String = "",
    val fileName: String = "",
    val updateType: Int = 0,
    val dialogNum: Int = 0,
    val dialogPeriodType: Int = 0,
    val dialogPeriod: Int = 0,
    val dialogTitle: String = "",
    val dialogContent: String = ""
)
