package com.landaren.platform.sdk.devicefp.cn.oaid

// Stages of the OAID setup
enum class OAIDStage {
    /**
     * Declaration order fixes each ordinal, so reordering changes ordinal and compareTo results.
     */
    LOAD_SO, SETUP_CER, INIT, INIT_END
}
