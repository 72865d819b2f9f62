/*
 * Shows or hides a dark arrow tip beside the coin explanation icon that describes coin duration,
 * coin count and the exchange figure. homePage.popupWindow is the shared state: a call while it is
 * showing only dismisses it, otherwise a new tip is built and stored there, and the tip's own
 * click handler reads the same field. An installed hotfix director that redirects this call
 * replaces the whole body.
 */
package com.landaren.zennorio.main.page

import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.language.LocaleManager
import app.text.HtmlStyleConverter
import app.util4.AppUtils.colorToHex
import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.commonlib.http.entity.WalletInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import ui.popup.ArrowTipPopup

class CoinPopupAction (
    private val homePage: MainGameHomePage,
    private val coinDuration: Long,
    private val coinNum: Long,
    private val wallet: WalletInfo
) : Function0<Unit> {

    override fun invoke() {
        val runtimeDirector = runtimeDirector
        // When a director is set and reports a redirect for this id at index 0, the call goes to
        // it with no arguments and none of the popup logic runs.
        if (runtimeDirector != null && runtimeDirector.isRedirect("68a6ac55", 0)) {
            runtimeDirector.invocationDispatch("68a6ac55", 0, this, *EmptyArgs.EMPTY)
            return Unit
        } else {
            //弹出微币提示
            if (homePage.popupWindow?.isShowing == true) {
                // A second tap closes the open tip instead of stacking another. The next call
                // finds it not showing and builds a fresh one.
                homePage.popupWindow?.dismiss()
                return
            }

            // Format arguments come in pairs, a hex colour and then its value. A negative value
            // gets the error colour: coinDuration = -5 paints the first value with function_error,
            // while coinNum = 20 stays white. The exchange figure falls back to 10 when
            // wallet.coin or its exchange is null. The anchor icon must exist on the page because
            // of the non-null assertion.
            homePage.popupWindow = ArrowTipPopup
                .showArrowTip(
                    homePage.findViewById<ImageView>(R.id.ivMiCoinExplain)!!,
                    HtmlStyleConverter.fromHtmlWithBody(
                        LocaleManager.format(
                            "home_wallet_coin_duration_des",
                            *arrayOf(
                                colorToHex(
                                    ContextCompat.getColor(
                                        homePage.context,
                                        if (coinDuration < 0) R.color.function_error else R.color.white_alpha_100
                                    )
                                ),
                                coinDuration,
                                colorToHex(
                                    ContextCompat.getColor(
                                        homePage.context,
                                        if (coinNum < 0) R.color.function_error else R.color.white_alpha_100
                                    )
                                ),
                                coinNum,
                                colorToHex(
                                    ContextCompat.getColor(
                                        homePage.context,
                                        R.color.text_brand_2
                                    )
                                ),
                                wallet.coin?.exchange ?: 10
                            )
                        )
                    ),
                    arrowDirection = 3,
                    paddingLeft = 12,
                    paddingTop = 12,
                    paddingRight = 12,
                    paddingBottom = 12,
                    maxWidth = 180,
                    radiusPx = 4f,
                    arrowWidthPx = 17.32f,
                    arrowHeightPx = 6f,
                    marginOfTipPx = 4f,
                    solidColor = R.color.black_alpha_80,
                    strokeColor = R.color.transparent
                )

            // Tapping the tip body closes it. The click handler reads homePage.popupWindow at
            // click time, so it acts on whichever window is stored then.
            homePage.popupWindow?.contentView?.let {
                it.setOnClickListener {
                    if (homePage.popupWindow?.isShowing == true) {
                        homePage.popupWindow?.dismiss()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Hotfix hook slot. While it is null, invoke always takes its normal path.
         */
        @JvmStatic
        var runtimeDirector: RuntimeDirector? = null
    }
}
