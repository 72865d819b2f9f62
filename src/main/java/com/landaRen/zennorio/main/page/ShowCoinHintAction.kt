/*
 * Toggles the cloud-coin explanation bubble anchored on the ivMiCoinExplain icon. A tap while the
 * page's coin popup is showing just dismisses it. Otherwise the code formats the coin duration,
 * coin count and exchange value into colored styled text, builds a popup around it and shows it on
 * the page. DismissPopupAction is then passed to onLayout on the popup's content view, and it
 * closes the popup only while the popup is still showing.
 */
package com.landaren.zennorio.main.page

import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.landaren.zennorio.commonlib.http.entity.WalletInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaRen.cloudgames.ys.R
import l3.SpannableHelper
import lb.onLayout
import m3.CustomizeManager
import n3.DialogText
import q6.toColorHex
import u6.PopupBuilder
import com.landaren.hotfix.runtime.patch.EmptyArgs

/**
 * 显示云币说明
 */
class ShowCoinHintAction(
    private val page: MainGameHomePage,
    private val coinDuration: Long,
    private val coinNum: Long,
    private val wallet: WalletInfo
) : () -> Unit {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke() {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("68a6ac55", 0)) {
            runtimeDirector.invocationDispatch("68a6ac55", 0, this, EmptyArgs.EMPTY)
            return
        }
        // coinPopup may return null, and a null popup counts as not showing, so the bubble gets
        // built.
        if (MainGameHomePage.coinPopup(page)?.isShowing == true) {
            MainGameHomePage.coinPopup(page)?.dismiss()
            return
        }
        val targetView: ImageView = page.findViewById(R.id.ivMiCoinExplain)
        // The six format arguments alternate color and value for duration, count and exchange. A
        // negative duration or count uses function_error, and zero or more uses white, so
        // coinDuration -30 with coinNum 5 gives an error-colored duration and a white count. When
        // the wallet has no coin info or no exchange value, 10 is shown instead.
        val coinContent = SpannableHelper.toSpannable(
            DialogText.format(
                sign = "home_wallet_coin_duration_des",
                params = arrayOf(
                    toColorHex(
                        ContextCompat.getColor(
                            page.context,
                            if (coinDuration < 0) R.color.function_error else R.color.white_alpha_100,
                        )
                    ),
                    coinDuration,
                    toColorHex(
                        ContextCompat.getColor(
                            page.context,
                            if (coinNum >= 0) R.color.white_alpha_100 else R.color.function_error,
                        )
                    ),
                    coinNum,
                    toColorHex(
                        ContextCompat.getColor(
                            page.context,
                            R.color.text_brand_2,
                        )
                    ),
                    wallet.coin?.exchange ?: 10
                )
            )
        )
        // The radius comes from the customize config and falls back to 10f when the config or any
        // hint-bubble field along the chain is null.
        val hintBubbleBgRadius = CustomizeManager
            .config()?.hintBubble?.background?.radius ?: 10f
        page.showPopup(
            PopupBuilder.build(
                targetView,
                coinContent,
                widthSpec = 3,
                paddingSpec = 12,
                paddingWidth = 12,
                paddingHeight = 12,
                arrowSpec = 12,
                margin = 180,
                arrowHeight = 4f,
                arrowLength = 17.32f,
                arrowOffset = 6f,
                bgElevation = 0f,
                bgRadius = hintBubbleBgRadius,
                bgColor = R.color.black_alpha_80,
                bgBorderColor = R.color.transparent,
            )
        )
        // The popup is read again after showPopup; if it or its content view is null, no dismiss
        // action is registered.
        MainGameHomePage.coinPopup(page)?.contentView?.onLayout(DismissPopupAction(page))
    }

    class DismissPopupAction(private val page: MainGameHomePage) : () -> Unit {
        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        override fun invoke() {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect("-2653105e", 0)) {
                runtimeDirector.invocationDispatch("-2653105e", 0, this, EmptyArgs.EMPTY)
                return
            }
            // Checking isShowing first makes this a no-op when the popup is already closed or was
            // never created.
            if (MainGameHomePage.coinPopup(page)?.isShowing == true) {
                MainGameHomePage.coinPopup(page)?.dismiss()
            }
        }
    }

}
