/*
 * Enum of three update kinds, each carrying an integer code: 1, 2 or 3.
 */
package com.landaren.zennorio.interfaces.patch

enum class ExecutingCloudSdkPatchDialogUpdateType(value: Int) {
    RECOMMEND(1),   // 推荐更新
    FORCE(2),       // 强制更新
    SILENT(3);      // 静默更新

    /**
     * The code is a var, and each constant is a single shared instance, so a set here changes it
     * for every reader.
     */
    var value = value
        get() {
            return field
        }
        set(value) {
            field = value
        }
}
