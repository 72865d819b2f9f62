package com.landaren.zennorio.main.startup.task

import android.app.Activity
import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import app.dialog2.BaseDialog
import app.language.LocaleManager
import app.track2.TrackUtils
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.track.ActionType
import com.landaren.zennorio.track.TrackCostNoticeStart

/**
 * Cost notice shown before a game starts: tells how this session is paid (play card, coins or free
 * time) and offers a "do not notice again" box. Both buttons report (zennoRioOption, noLongerShow):
 * zennoRioOption is true when the notice warned that coins are charged (cost method 1).
 */
class CostNoticeDialog(
    activity: Activity,
    private val onConfirmed: (Boolean, Boolean) -> Unit,
    private val cardAvailable: Boolean,
    private val costMethod: Int,
    private val onCanceled: (Boolean, Boolean) -> Unit,
    private val transNo: String
) : BaseDialog(activity) {

    private val zennoRioOption: Boolean
        get() = !cardAvailable && costMethod == COST_METHOD_COIN

    init {
        title = LocaleManager.getText("launcher_cost_notice")
        // Both buttons end the dialog; the launch waits for one of them.
        onConfirm = { onConfirmed(zennoRioOption, noLongerShow()) }
        onCancel = { onCanceled(zennoRioOption, noLongerShow()) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_cost_notice)
        super.onCreate(savedInstanceState)
        setCancelable(false)
        // The play card is used first, then coins for cost method 1, else free time.
        val messageKey = when {
            cardAvailable -> "zennorio_cost_notice_card_available"
            costMethod == COST_METHOD_COIN -> "zennorio_cost_notice_myb"
            else -> "zennorio_cost_notice"
        }
        findViewById<TextView>(R.id.tvCostNoticeMessage)?.text = LocaleManager.getText(messageKey)
        findViewById<CheckBox>(R.id.cbCostNoticeNoLongerShow)?.text = LocaleManager.getText("launcher_do_not_notice_again")
    }

    override fun show() {
        super.show()
        // BaseDialog skips showing for a finishing activity; only a shown notice is tracked.
        if (isShowing) TrackUtils.trackWithBody(ActionType.COST_NOTICE_START, TrackCostNoticeStart(transNo, "hk4e_cn"), false)
    }

    private fun noLongerShow(): Boolean = findViewById<CheckBox>(R.id.cbCostNoticeNoLongerShow)?.isChecked ?: false

    companion object {
        private const val COST_METHOD_COIN = 1
    }
}
