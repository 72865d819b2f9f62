package com.landaren.zennorio.commonlib.manager

/**
 * Steps of the patch module reported by H5LogReporter.reportSelronex, each under its lowercase
 * name.
 */
enum class SelronexStep(val step: String) {
    INIT("init"),
    INSTALL_PATCH_RESULT("install_patch_result"),
    REPORTER("reporter");
}
