package com.landaren.zennorio.interfaces.pay

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.dialog2.MessageRemarkDialog
import app.language.LocaleManager

/**
 * The tip behind the wallet panel's help icon: how cloud coins turn into play time.
 */
class InGameTipFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return MessageRemarkDialog(requireActivity()).apply {
            title = LocaleManager.getText("comm_dialog_title_tip")
            message = LocaleManager.getText("tip_coin_exchange_rate")
            cancelVisible = false
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): InGameTipFragment = InGameTipFragment()
    }
}
