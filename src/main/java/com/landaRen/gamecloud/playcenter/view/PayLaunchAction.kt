/*
 * Opens the pay flow from the float view's card label, using display mode 0. A result with code 0
 * refreshes the view model. A click inside the pay UI sends a simulated tap and posts Pair(false,
 * 0) to the show state. Nothing happens if no PayService is registered.
 */
package com.landaren.gamecloud.playcenter.view

import com.landaren.zennorio.interfaces.pay.PayService
import com.landaren.zennorio.track.TrackPlayerRecharge
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import com.landaren.hotfix.runtime.patch.EmptyArgs

import app.dialog.SdkHolderLocator

import service.ServiceManager

/**
 * 购买入口: 显示购买弹窗 -> 购买成功后刷新当前页
 */
class PayLaunchAction(
    private val owner: FloatView.FloatClickView
) : Function0<Unit> {

    override fun invoke() {
        val runtimeDirector: RuntimeDirector? = m__m
        // A redirect installed in m__m replaces the whole body below.
        if (runtimeDirector != null && runtimeDirector.isRedirect("7a34937b", 0)) {
            runtimeDirector.invocationDispatch("7a34937b", 0, this, EmptyArgs.EMPTY)
            return
        }
        // The callbacks go through owner's view model, so they act on whatever state it holds when
        // they fire. Only code 0 triggers a refresh; any other result code is ignored.
        ServiceManager.getService(PayService::class.java)?.apply {
            launch(
                owner.getViewModel().getActivity(),
                onPayResult = {
                    if (it.code == 0) {
                        //购买成功后刷新界面
                        owner.getViewModel().refresh()
                    }
                },
                onClick = {
                    SdkHolderLocator.getService()?.simulateTap()
                    owner.getViewModel().getShowState().post(Pair(false, 0))
                },
                displayMode = 0,
                source = TrackPlayerRecharge.Source.FloatViewPlayCardLabel
            )
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
