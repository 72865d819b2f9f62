package com.torvinor.support.basewebview.joypad

import android.view.KeyEvent

/**
 * The gamepad keys the combo dialogs answer to (A confirms, B cancels, L1/LB and R1/RB open the
 * two agreements) and the button images shown beside them.
 */
object GamepadButtonMapping {

    val confirmIcon: String = "sdk/img/gamepad_a.png"

    val rejectIcon: String = "sdk/img/gamepad_b.png"

    val l1LBIcon: String = "sdk/img/gamepad_l1_lb.png"

    val r1RBIcon: String = "sdk/img/gamepad_r1_rb.png"

    fun isConfirmKey(keyCode: Int): Boolean = keyCode == KeyEvent.KEYCODE_BUTTON_A

    fun isCancelKey(keyCode: Int): Boolean = keyCode == KeyEvent.KEYCODE_BUTTON_B

    fun isL1LBKey(keyCode: Int): Boolean = keyCode == KeyEvent.KEYCODE_BUTTON_L1

    fun isR1RBKey(keyCode: Int): Boolean = keyCode == KeyEvent.KEYCODE_BUTTON_R1
}
