package com.landaren.zennorio.commonlib.bean

/**
 * The kind of gamepad connected to the play session; the gamepad float-ball style is kept for
 * LOGITECH pads.
 */
enum class GamepadType {
    PS4,
    LOGITECH,
}
