/*
 * Opens the recharge flow with type 2 and the low-coin top notice as its tracked source. If no
 * PayService is registered, loadFirst yields null and run does nothing.
 */
package com.landaren.gamecloud.playcenter.main

import com.landaren.zennorio.interfaces.pay.PayService
import com.landaren.zennorio.track.TrackPlayerRecharge
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import service.registry.ServiceRegistry

class RechargePromptTask(private val activity: MainActivity) : Runnable {
    override fun run() {
        val director = m__m
        if (director != null && director.isRedirect("34e38fed", 0)) {
            director.invocationDispatch("34e38fed", 0, this, *EmptyArgs.EMPTY)
            return
        }
        // A pay result with code 0 tells the view model the recharge succeeded, and other codes
        // are ignored. Quitting the order asks the activity's SDK service, if one exists, to
        // simulate a tap.
        ServiceRegistry.loadFirst(PayService::class.java)?.openRecharge(
            activity = activity,
            onPayCallback = {
                if (it.code == 0) {
                    activity.viewModel.onRechargeSuccess()
                }
            },
            onQuitOrder = {
                MainActivity.getSdkService(activity)?.simulateTap()
            },
            type = 2,
            source = TrackPlayerRecharge.Source.TopNoticeLowCoin,
        )
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
