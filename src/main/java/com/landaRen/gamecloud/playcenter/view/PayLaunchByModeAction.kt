/*
 * Opens the pay flow from a float view button, choosing display mode and tracking source from the
 * given type. It shares the result and click handling with PayLaunchAction: code 0 refreshes, and
 * a click sends a simulated tap and posts Pair(false, 0) to the show state.
 */
package com.landaren.gamecloud.playcenter.view

import com.landaren.zennorio.interfaces.pay.PayService
import com.landaren.zennorio.track.TrackPlayerRecharge
import com.landaren.hotfix.runtime.patch.RuntimeDirector

import app.dialog.SdkHolderLocator

import service.ServiceManager

/**
 * 浮层内的购买
 */
class PayLaunchByModeAction(private val owner: FloatView.FloatClickView) :
    Function1<Int, Unit> {

    override fun invoke(type: Int) {
        val runtimeDirector: RuntimeDirector? = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("7a34937d", 0)) {
            runtimeDirector.invocationDispatch("7a34937d", 0, this, type)
            return
        }
        // If no PayService is registered, the call does nothing.
        ServiceManager.getService(PayService::class.java)?.apply {
            // Type 0 gives display mode 0 with the play-card button source. Every other value
            // gives display mode 1 with the cloud-coin button source, so type 5, for example,
            // behaves like type 1.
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
                displayMode = if (type == 0) 0 else 1,
                source = if (type == 0) TrackPlayerRecharge.Source.FloatViewPlayCardButton else TrackPlayerRecharge.Source.FloatViewCloudCoinButton
            )
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
