/*
 * Names four stages; their ordinals follow declaration order from zero.
 */
package com.landaren.platform.sdk.devicefp.cn

enum class OAIDStage{
    LOAD_SO,
    SETUP_CER,
    INIT,
    INIT_END
}
