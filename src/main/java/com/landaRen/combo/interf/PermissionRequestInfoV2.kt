package com.landaren.combo.interf

/**
 * How a permission request is explained to the user: whether a reason is shown before the system
 * prompt, the reason's text, and the text shown when the permission was refused.
 */
data class PermissionRequestInfoV2(
    val showReason: Boolean,
    val reason: String,
    val deniedTips: String
)
