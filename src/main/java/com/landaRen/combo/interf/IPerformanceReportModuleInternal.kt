/*
 * Performance timing contract in which onActionStart and onActionEnd bracket a named action, using
 * the ActionName, ActionType and EndType constants. The end call defaults to DEFAULT and a result
 * of zero, so a plain end needs only the name. The action name is the only value the two calls
 * share for pairing an end with its start.
 */
package com.landaren.combo.interf

interface IPerformanceReportModuleInternal : IComboModuleInterfaceRoot {

    object ActionType {
        const val LOCAL = "LOCAL"
        const val NET = "NET"
        const val UI = "UI"
    }

    object ActionName {

        const val COMBO_INIT = "COMBO_INIT"
        const val PORTE_INIT = "PORTE_INIT"
        const val PAY_INIT = "PAY_INIT"
        const val HOTFIX_INIT = "HOTFIX_INIT"
        const val SET_ENV = "SET_ENV"
        const val SET_LANGUAGE = "SET_LANGUAGE"
        const val LOGIN = "LOGIN"
        const val LOGOUT = "LOGOUT"
        const val SWITCH_ROLE = "SWITCH_ROLE"
        const val ENTER_GAME = "ENTER_GAME"
        const val WILL_ENTER_GAME = "WILL_ENTER_GAME"
        const val ATTR_FIRST_TIME = "ATTR_FIRST_TIME"
        const val ATTR_INIT = "ATTR_INIT"
        /**
         * The value SET_WATER_MARK, not the constant name, is what the timing calls receive.
         */
        const val SET_WATER_MART = "SET_WATER_MARK"
        const val WATER_MARK_INIT = "WATER_MARK_INIT"

    }

    object EndType {
        const val DEFAULT = "DEFAULT"

        /**
         * Three WEG-prefixed end types sit alongside CANCEL and FAILURE.
         */
        const val WEG_GUARDIAN = "WEG_GUARDIAN"
        const val WEG_REAL_NAME = "WEG_REAL_NAME"
        const val WEG_ANTI_INDULGENCE = "WEG_ANTI_INDULGENCE"

        const val CANCEL = "CANCEL"
        const val FAILURE = "FAILURE"
    }

    fun onActionStart(actionName: String, actionType: String)

    fun onActionEnd(actionName: String, endType: String = EndType.DEFAULT, result:Long = 0L)

}
