/*
 * Shows the payment-success screen: it inflates its binding, reports a show event and wires a
 * debounced button that asks the activity-scoped container view model to close the activity and
 * then reports that click. The texts depend on the pay source. A cloud payment shows a finish
 * label and a prefix joined to the current order's product name. Any other source shows
 * back-to-game and check-state texts. Last, a typeface from FontUtils is applied to the whole view
 * tree, or, if none is created and italic buttons are configured, the button style is changed
 * instead.
 */
package com.landaren.sdk.payplatform.cashier.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import com.landaren.sdk.payplatform.LasionConfig
import com.landaren.sdk.payplatform.cashier.CashierConfig
import com.landaren.sdk.payplatform.cashier.viewmodel.VMContainer
import com.landaren.sdk.payplatform.enum_.PayFromType
import com.landaren.sdk.payplatform.lasion.R
import com.landaren.sdk.payplatform.lasion.databinding.FragmentLaisonPayResultSuccessBinding
import com.landaren.sdk.payplatform.report.EventTrack
import com.landaren.sdk.payplatform.utils.FontUtils
import com.landaren.sdk.payplatform.utils.LasionLog

class FragmentPaySuccess : Fragment() {
    /**
     * Scoped to the host activity, so the closeActivity value posted here reaches observers at
     * activity level, not only this fragment.
     */
    private val containerVM by activityViewModels<VMContainer>()
    private lateinit var resultSuccessFragment: FragmentLaisonPayResultSuccessBinding
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        LasionLog.d("onCreateView")
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        resultSuccessFragment = FragmentLaisonPayResultSuccessBinding.inflate(inflater, container, false)
        return resultSuccessFragment.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LasionLog.d("onViewCreated")
        EventTrack.reportPaySuccessShow()
        resultSuccessFragment.backToGameButton.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                LasionLog.d("backToGameButton onSingleClick")
                // postValue delivers the value on the main thread later, so the close happens
                // after this click handler returns.
                containerVM.closeActivity.postValue(true)
                EventTrack.reportSuccessBackToGame()
            }
        })

        // When customPayInfo is null, the comparison is false and the else branch runs.
        if (LasionConfig.customPayInfo?.payFromType == PayFromType.CLOUD.value){
            resultSuccessFragment.backToGameButton.text = getText(R.string.lasion_pay_success_dialog_finish)
            // itemInfoText 需要替换为户对应的商品名
            resultSuccessFragment.itemInfoText.text = getText(R.string.lasion_pay_success_dialog_content_prefix_for_cloud).toString() + (CashierConfig.currentOrderInfo?.productName ?: "")
        }else{
            resultSuccessFragment.backToGameButton.text = getText(R.string.lasion_pay_success_dialog_back_to_game)
            resultSuccessFragment.itemInfoText.text = getText(R.string.lasion_pay_success_dialog_check_state)
        }
        // 设置字体
        val typeface = FontUtils.createTypeface(resultSuccessFragment.root.context)
        typeface?.apply {
            FontUtils.applyFont(resultSuccessFragment.root, this)
        }

        // The italic button style is only a fallback for when no typeface could be created.
        if(typeface==null && CashierConfig.buttonTextItalic){
            FontUtils.changeButtonStyle(resultSuccessFragment.root)
        }
    }
}
