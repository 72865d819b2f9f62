package com.torvinor.framework.trace

import com.landaren.combo.MHYCombo
import com.landaren.combo.tracer.ComboTraceEvent
import com.landaren.combo.tracer.ComboTracker
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData

/**
 * Traces the framework's steps of init, login and game entry. Each step is one stage of the
 * "framework" event, reported with the current role and account.
 */
object FrameworkTracker {

    private const val MODULE_ID = 1000
    private const val EVENT = "framework"

    const val COMBO_INIT = 1
    const val GAME_CALL_LOGIN = 2
    const val USER_CHANNEL_LOGIN = 3
    const val COMBO_LOGIN = 4
    const val COMBO_LOGIN_SUCCESS = 5
    const val COMBO_LOGIN_FAILED = 6
    const val GAME_ENTER_GAME = 7

    /** The player closed the login. */
    val COMBO_LOGIN_CANCEL: Int = 8

    @JvmStatic
    fun log(stage: Int) {
        ComboLog.d("FrameworkTracker stage $stage")
        ComboTracker.log(
            ComboTraceEvent(MODULE_ID, EVENT, -1, stage),
            SDKData.instance.gameData.roleId,
            MHYCombo.accountModule()?.accountType ?: "",
            MHYCombo.accountModule()?.accountId ?: ""
        )
    }
}
