/*
 * Routes a tap on any play-card element of the home page to payment, unless cloud config shields
 * charge or play-card. The tapped view is matched against the page's views to pick a tracking
 * source. The status callback polls wallet and notifications and re-pulls both configs, just as
 * the coin recharge click does.
 */
package com.landaren.zennorio.main.page

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.build.BuildConfig
import app.event.RemindManager
import app.util4.AppUtils.applySchedulers
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.interfaces.pay.PayService
import com.landaren.zennorio.track.TrackPlayerRecharge
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import io.reactivex.Observable
import service.registry.ServiceRegistry
import java.util.concurrent.TimeUnit

class PlayCardRechargeClick(
	private val view: View,
	private val homePage: MainGameHomePage,
) : Function0<Unit> {
	
	override fun invoke() {
		val runtimeDirector = runtimeDirector
		if (runtimeDirector != null && runtimeDirector.isRedirect("51e1016e", 0)) {
			runtimeDirector.invocationDispatch("51e1016e", 0, this, *EmptyArgs.EMPTY)
			return
		}
		// The shield check runs before any payment lookup, so a shielded feature makes the tap
		// silent.
		if (CloudConfig.isChargeOrPlayCardShielded(homePage.context)) {
			return
		}
		ServiceRegistry.loadFirst(PayService::class.java)?.pay(
			context = homePage.context,
			source = when (view) {
				homePage.findViewById<TextView>(R.id.tvCardStatus),
				homePage.findViewById<TextView>(R.id.tvPlayCardPrivilegeDes),
				-> {
					TrackPlayerRecharge.Source.HomepagePlayCardText
				}
				homePage.findViewById<ImageView>(R.id.mMyAvatar) -> {
					TrackPlayerRecharge.Source.HomepagePlayCardLabel
				}
				homePage.findViewById<TextView>(R.id.btnBuyCard) -> {
					TrackPlayerRecharge.Source.HomepagePlayCardButton
				}
				
				else -> {
					TrackPlayerRecharge.Source.HomepagePlayCardButton
				}
			},
			onStatus = {
				//每5秒轮询一次
				applySchedulers(Observable.interval(0L, 5L, TimeUnit.SECONDS)
					.take(if (BuildConfig.isOversea) 3L else 1L)) //海外版轮询3次，否则1次
					.subscribe {
						RemindManager.requestWallet()
						RemindManager.requestNotifications()
					}
				
				//重新拉取客户端配置
				Box.pullClientConfig(homePage.context)
				//重新拉取功能配置
				CloudConfig.pullFunctionShieldConfig(homePage.context)
			}
		)
	}
	
	companion object {
		var runtimeDirector: RuntimeDirector? = null
	}
}
