/*
 * Holds the settings for a patch dialog shown while a cloud SDK patch runs: update type, reminder
 * limit and interval, dialog text, and when the first alert fired. Because the fields are mutable
 * vars, equals and hashCode follow their current values.
 */
package app.patch

data class ExecutingCloudSdkPatchDialogConfig(
    var patchStrategyId: Int = -1,
    var taskId: String = "",
    var updateType: Int, // 升级类型
    var patchTotalNumPeriod: Int, // 总提醒次数
    var patchPeriodType: Int, // 频率类型
    var patchPeriodDay: Int, // 两次弹窗之间的时间间隔,单位day
    var patchDialogTitle: String, // 仅执行中补丁配置有效
    var patchDialogContent: String,  // 仅执行中补丁配置有效
    var patchDialogNum: Int, //  弹窗次数限制 已选择次数
    var patchPeriodDialogFirstAlert: Long, // 补丁执行中触发弹窗的时间
) {

    /**
     * Prints all ten fields in declaration order, including the dialog text.
     */
    override fun toString(): String {
        return "ExecutingCloudSdkPatchDialogConfig(patchStrategyId=$patchStrategyId, taskId=$taskId, updateType=$updateType, patchTotalNumPeriod=$patchTotalNumPeriod, patchPeriodType=$patchPeriodType, patchPeriodDay=$patchPeriodDay, patchDialogTitle=$patchDialogTitle, patchDialogContent=$patchDialogContent, patchDialogNum=$patchDialogNum, patchPeriodDialogFirstAlert=$patchPeriodDialogFirstAlert)"
    }


}
