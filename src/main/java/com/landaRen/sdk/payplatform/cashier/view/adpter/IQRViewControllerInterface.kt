/*
 * Declares what a QR cashier view controller must expose: enabled state, root view, list height
 * update, platform selection, item clicks, button change and font application.
 */
package com.landaren.sdk.payplatform.cashier.view.adpter

import android.view.View
import android.view.ViewGroup

import com.landaren.sdk.payplatform.cashier.viewmodel.livedata.PayPlatLiveData

interface IQRViewControllerInterface {
    val isCashierEnable : Boolean
    val rootView: ViewGroup
    fun updateRecyclerViewHigh()
    fun setPayPlatInfoWhenSelect(payPlatLiveData: PayPlatLiveData)
    fun onItemViewClick(view: View)
    fun changeImmediatelyBtn(cashierToPayResultNum: Int)
    fun applyFont(view: View)
}
