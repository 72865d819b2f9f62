package com.landaren.zennorio.commonlib.manager

/**
 * Steps of the cloud-SDK patch component reported to the log server.
 */
enum class SelronexStep(val step: String) {
    INIT("init"),
    REPORTER("reporter"),
    INSTALL_PATCH_RESULT("install_patch_result")
}
