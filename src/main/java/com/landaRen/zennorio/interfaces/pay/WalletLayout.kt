/*
 * A wallet panel view that inflates its layout and, at construction, shows or hides the play-card,
 * card-purchase and coin-purchase controls from cloud-config shield flags, wiring their clicks to
 * callbacks the host supplies later. The host fills the panel by calling bindWalletInfo with
 * wallet data and elapsed game time, and loadBannerImage with an optional news row whose image
 * Glide loads into the banner. Each public setter and binder first asks the shared companion
 * runtimeDirector whether its method id is redirected; if so the arguments are dispatched there
 * and the local body is skipped. Clicks read the callback fields at click time, so the setters may
 * be called after construction.
 */
package com.landaren.zennorio.interfaces.pay

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.Transition
import com.landaren.zennorio.commonlib.bean.QueueNewsRow
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.config.CloudConfig
import com.landaren.zennorio.commonlib.http.entity.WalletInfo
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import androidx.fragment.app.FragmentActivity
import app.language.LocaleManager
import app.log.Logger
import app.text.HtmlStyleConverter
import app.util4.AppUtils
import app.widget.span.SpaceSpan
import com.bumptech.glide.request.target.SimpleTarget
import kotlinx.android.synthetic.main.view_wallet_layout.view.*
import kotlin.math.ceil
import res.R

/**
 * All four constructors run the same setup sequence, so any change to visibility rules or click
 * wiring has to be repeated in each one.
 */
class WalletLayout : ConstraintLayout {

    companion object {
        /**
         * Shared by every instance and exposed as a static Java field; while it is null, every
         * method runs its own body.
         */
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
    }

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_wallet_layout, this)
        // The buy-card button is shown and wired only when both the play-card and charge functions
        // are unshielded; a shielded play-card hides the whole area, button included.
        if (CloudConfig.isFunctionShielded(context, "cg.key_function_play_card")) {
            AppUtils.setGone(llPlayCardArea)
        } else {
            AppUtils.show(llPlayCardArea)
            if (CloudConfig.isFunctionShielded(context, "cg.key_function_charge")) {
                AppUtils.setGone(btnBuyCard)
            } else {
                AppUtils.show(btnBuyCard)
                AppUtils.setSafeClickListener(btnBuyCard, buyCardClickListener(this))
            }
        }
        // The charge flag also governs the coin-purchase button, independently of the play-card
        // flag, so one shielded charge flag hides both purchase buttons.
        if (CloudConfig.isFunctionShielded(context, "cg.key_function_charge")) {
            AppUtils.setGone(btnBuyCloudCoin)
        } else {
            AppUtils.show(btnBuyCloudCoin)
            AppUtils.setSafeClickListener(btnBuyCloudCoin, buyCloudCoinClickListener(this))
        }
        AppUtils.setSafeClickListener(btnShowWalletTip, walletTipClickListener(this))
        // Box defaults to true, so the game-time group stays visible unless the key is explicitly
        // stored as false.
        val enableFloatGamingTime = Box.getBoolean(
            "enable_float_view_gaming_time", true
        )
        AppUtils.setVisibleOrGone(gameTimeGroup, enableFloatGamingTime)
        // The banner image triggers the same buy-card callback as btnBuyCard, so both clicks end
        // in one host action.
        AppUtils.setSafeClickListener(ivActiveGoodBg, activeGoodClickListener(this))
    }

    /**
     * The layout is read when the click happens, not when the listener is built, so a callback set
     * after construction is still reached; with no callback set the click does nothing.
     */
    private fun buyCardClickListener(layout: WalletLayout): () -> Unit = {
        layout.buyCardCallback?.invoke()
    }

    /**
     * Always reports an amount of 0 to the host.
     */
    private fun buyCloudCoinClickListener(layout: WalletLayout): () -> Unit = {
        layout.amountCallback?.invoke(0)
    }

    /**
     * Requires the view's context to be a FragmentActivity, because the tip dialog is shown
     * through its supportFragmentManager, tagged with the fragment's class name.
     */
    private fun walletTipClickListener(layout: WalletLayout): () -> Unit = {
        InGameTipFragment.newInstance()
            .show((layout.context as FragmentActivity).supportFragmentManager, InGameTipFragment::class.java.name)
    }

    private fun activeGoodClickListener(layout: WalletLayout): () -> Unit = {
        layout.buyCardCallback?.invoke()
    }

    private var buyCardCallback: (() -> Unit)? = null

    fun setBuyCardCallback(callback: () -> Unit) {
        val runtimeDirector2 = runtimeDirector
        // Method ids under "-35e8c972" are 0 here, 1 for loadBannerImage, 2 for setAmountCallback
        // and 3 for bindWalletInfo; each method must keep its own id for dispatch to reach the
        // right handler.
        if (runtimeDirector2 != null && runtimeDirector2.isRedirect("-35e8c972", 0)) {
            runtimeDirector2.invocationDispatch("-35e8c972", 0, this, *arrayOf<Any>(callback))
        } else {
            this.buyCardCallback = callback
        }
    }

    private var amountCallback: ((Int) -> Unit)? = null

    fun setAmountCallback(callback: (Int) -> Unit) {
        val runtimeDirector2 = runtimeDirector
        if (runtimeDirector2 != null && runtimeDirector2.isRedirect("-35e8c972", 2)) {
            runtimeDirector2.invocationDispatch("-35e8c972", 2, this, *arrayOf<Any>(callback))
        } else {
            this.amountCallback = callback
        }
    }

    fun bindWalletInfo(
        info: WalletInfo?,
        gameTime: Long,
        costMethod: Int = 0
    ) {
        val runtimeDirector2 = runtimeDirector
        if (runtimeDirector2 != null && runtimeDirector2.isRedirect("-35e8c972", 3)) {
            // gameTime is boxed to a Long so it can travel in the Object array alongside the other
            // arguments.
            runtimeDirector2.invocationDispatch(
                "-35e8c972", 3, this, *arrayOf<Any?>(
                    info, java.lang.Long.valueOf(gameTime), costMethod
                )
            )
            return
        }
        // A null info returns before any view is touched, so all previously bound text stays on
        // screen.
        if (info == null) return
        btnBuyCard.text =
            if (info.cardAvailable()) LocaleManager.getText("zennorio_wallet_card_renew") else LocaleManager.getText(
                "zennorio_wallet_card_open"
            )
        // No play card gives an empty status. expire > 0 with remainingSeconds <= 0 gives
        // "expired"; expire <= 0 gives "never activated" whatever remainingSeconds is; otherwise a
        // gray "available" label, a 5dp gap and the styled reminder text are joined.
        tvPlayCardStatus.text = info.playCard?.run {
            if (expire > 0L && remainingSeconds <= 0L) LocaleManager.getText("game_page_playcard_expired")
            else {
                if (expire <= 0L) return@run LocaleManager.getText("game_page_playcard_never_activated")
                val builder = SpannableStringBuilder()
                AppUtils.appendMultiSpan(
                    builder,
                    LocaleManager.getText("floatball_playcard_available"),
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.gray_gray01))
                )
                // A single space carries a SpaceSpan so the gap between label and reminder is a
                // fixed 5dp rather than a font-width space.
                builder.append(
                    " ",
                    SpaceSpan(AppUtils.dp2px(5)),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                builder.append(
                    HtmlStyleConverter.toStyledText(homeCardRemind(context)),
                )
                builder
            }
        } ?: ""
        tvCoinTitle.text = LocaleManager.getText("ingame_panel_coin_duration")

        // Missing coin data counts as 0 for both values. A negative deduction or a negative
        // balance is colored with the error color instead of brand or gray, and the colors, the
        // literal 14/14/12 and both amounts are passed positionally in the order the format key
        // consumes them.
        val cloudCoinDeductAmount = info.coin?.coinNumExchange() ?: 0L
        val cloudCoinBalance = info.coin?.coinNum ?: 0L
        tvCoinCount.text =
            HtmlStyleConverter.toStyledText(LocaleManager.format(
                "format_coin_amount_duration_full",
                AppUtils.colorToHex(
                    ContextCompat.getColor(
                        context,
                        if (cloudCoinDeductAmount < 0) R.color.function_error else R.color.text_brand_1
                    )
                ),
                14,
                cloudCoinDeductAmount,
                AppUtils.colorToHex(ContextCompat.getColor(context, R.color.gray_gray03)),
                14,
                AppUtils.colorToHex(
                    ContextCompat.getColor(
                        context,
                        if (cloudCoinBalance < 0) R.color.function_error else R.color.gray_gray03
                    )
                ),
                12,
                cloudCoinBalance

            ))

        // Missing free-time data counts as 0 minutes; a negative count switches its color to the
        // error color.
        val freeMin = info.freeTime?.freeTime ?: 0L
        tvFreeTimeCount.text =
            HtmlStyleConverter.toStyledText(LocaleManager.format(
                "format_free_time_full_min",
                AppUtils.colorToHex(ContextCompat.getColor(context, R.color.gray_gray01)),
                AppUtils.colorToHex(
                    ContextCompat.getColor(
                        context,
                        if (freeMin < 0) R.color.function_error else R.color.text_brand_1
                    )
                ),
                freeMin,
                AppUtils.colorToHex(
                    ContextCompat.getColor(
                        context,
                        R.color.gray_gray03
                    )
                )
            ))
        // Played minutes, rounded up, shown as hours and minutes
        val gameOnlineTimeStr = (gameTime / 60f / 1000f).let {
            // Rounds up to whole minutes, so any started minute counts: 90_500 ms gives 1.508,
            // which becomes 2.
            ceil(it)
        }.let {
            // Splits minutes into hours and remainder: 2 gives 0 and 2, 125 gives 2 and 5; a
            // gameTime of 0 gives 0 and 0.
            LocaleManager.format("format_float_view_time", it.toLong() / 60, it.toLong() % 60)
        }
        // An available card wins first; free time is named only when minutes are positive and
        // costMethod is not 1; everything else falls to coins. With no card, 30 free minutes and
        // costMethod 1, the coin title is shown.
        val freeType = when {
            info.cardAvailable() -> LocaleManager.getText(
                "title_using_playcard",
                LocaleManager.getText("default_title_using_playcard")
            )
            freeMin > 0 && costMethod != 1 -> LocaleManager.getText(
                "title_using_freetime",
                LocaleManager.getText("default_title_using_freetime")
            )
            else -> LocaleManager.getText(
                "title_using_coin",
                LocaleManager.getText("default_title_using_cloud_coin")
            )
        }
        tvGameOnlineTip.text = LocaleManager.format("online_game_time_tip", gameOnlineTimeStr)

        tvGameUsingCoin.text = freeType
    }

    /**
     * A null news row hides the banner; a non-null row shows it before the image arrives, so the
     * placeholder is what appears first.
     */
    fun loadBannerImage(news: QueueNewsRow?) {
        val runtimeDirector2 = runtimeDirector
        if (runtimeDirector2 != null && runtimeDirector2.isRedirect("-35e8c972", 1)) {
            runtimeDirector2.invocationDispatch("-35e8c972", 1, this, *arrayOf<Any?>(news))
        } else {
            if (news != null) {
                AppUtils.show(ivActiveGoodBg)
                Glide.with(context).load(news.bannerImageUrl)
                    .placeholder(R.drawable.placeholder_load_loading)
                    .error(R.drawable.placeholder_load_failed).into(object : SimpleTarget<Drawable>() {
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            val runtimeDirector3 = bannerRuntimeDirector
                            // Ids "3ae0ae4d" 0 and 1 belong to the failure and success paths of
                            // this target; the director is separate from the companion one, so
                            // each can be redirected on its own.
                            if (runtimeDirector3 == null || !runtimeDirector3.isRedirect("3ae0ae4d", 0)) {
                                super.onLoadFailed(errorDrawable)
                                Logger.log("Load failed")
                                // The error drawable is applied only when Glide supplies one;
                                // otherwise the image keeps whatever it showed before.
                                if (errorDrawable != null) {
                                    ivActiveGoodBg.setImageDrawable(errorDrawable)
                                }
                            } else {
                                runtimeDirector3.invocationDispatch("3ae0ae4d", 0,
                                    this, *arrayOf(errorDrawable))
                            }
                        }
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            val runtimeDirector3 = bannerRuntimeDirector
                            if (runtimeDirector3 == null || !runtimeDirector3.isRedirect("3ae0ae4d", 1)) {
                                // On success the loaded drawable replaces the placeholder
                                // directly, and the transition argument is not applied.
                                ivActiveGoodBg.setImageDrawable(resource)
                            } else {
                                runtimeDirector3.invocationDispatch("3ae0ae4d", 1,
                                    this, *arrayOf(resource, transition))
                            }
                        }
                    })
            } else {
                AppUtils.setGone(ivActiveGoodBg)
            }
        }
    }

    /**
     * The same setup as the one-argument constructor, used when the view is inflated from XML with
     * attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_wallet_layout, this)
        if (CloudConfig.isFunctionShielded(context, "cg.key_function_play_card")) {
            AppUtils.setGone(llPlayCardArea)
        } else {
            AppUtils.show(llPlayCardArea)
            if (CloudConfig.isFunctionShielded(context, "cg.key_function_charge")) {
                AppUtils.setGone(btnBuyCard)
            } else {
                AppUtils.show(btnBuyCard)
                AppUtils.setSafeClickListener(btnBuyCard, buyCardClickListener(this))
            }
        }
        if (CloudConfig.isFunctionShielded(context, "cg.key_function_charge")) {
            AppUtils.setGone(btnBuyCloudCoin)
        } else {
            AppUtils.show(btnBuyCloudCoin)
            AppUtils.setSafeClickListener(btnBuyCloudCoin, buyCloudCoinClickListener(this))
        }
        AppUtils.setSafeClickListener(btnShowWalletTip, walletTipClickListener(this))
        val enableFloatGamingTime = Box.getBoolean(
            "enable_float_view_gaming_time", true)
        AppUtils.setVisibleOrGone(gameTimeGroup, enableFloatGamingTime)
        AppUtils.setSafeClickListener(ivActiveGoodBg, activeGoodClickListener(this))
    }

    /**
     * Repeats the same setup, with a default style attribute also passed to the superclass.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_wallet_layout, this)
        if (CloudConfig.isFunctionShielded(context, "cg.key_function_play_card")) {
            AppUtils.setGone(llPlayCardArea)
        } else {
            AppUtils.show(llPlayCardArea)
            if (CloudConfig.isFunctionShielded(context, "cg.key_function_charge")) {
                AppUtils.setGone(btnBuyCard)
            } else {
                AppUtils.show(btnBuyCard)
                AppUtils.setSafeClickListener(btnBuyCard, buyCardClickListener(this))
            }
        }
        if (CloudConfig.isFunctionShielded(context, "cg.key_function_charge")) {
            AppUtils.setGone(btnBuyCloudCoin)
        } else {
            AppUtils.show(btnBuyCloudCoin)
            AppUtils.setSafeClickListener(btnBuyCloudCoin, buyCloudCoinClickListener(this))
        }
        AppUtils.setSafeClickListener(btnShowWalletTip, walletTipClickListener(this))
        val enableFloatGamingTime = Box.getBoolean(
            "enable_float_view_gaming_time", true
        )
        AppUtils.setVisibleOrGone(gameTimeGroup, enableFloatGamingTime)
        AppUtils.setSafeClickListener(ivActiveGoodBg, activeGoodClickListener(this))
    }

    /**
     * Repeats the same setup; only context, attrs and defStyleAttr are handed to the superclass
     * call.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_wallet_layout, this)
        if (CloudConfig.isFunctionShielded(context, "cg.key_function_play_card")) {
            AppUtils.setGone(llPlayCardArea)
        } else {
            AppUtils.show(llPlayCardArea)
            if (CloudConfig.isFunctionShielded(context, "cg.key_function_charge")) {
                AppUtils.setGone(btnBuyCard)
            } else {
                AppUtils.show(btnBuyCard)
                AppUtils.setSafeClickListener(btnBuyCard, buyCardClickListener(this))
            }
        }
        if (CloudConfig.isFunctionShielded(context, "cg.key_function_charge")) {
            AppUtils.setGone(btnBuyCloudCoin)
        } else {
            AppUtils.show(btnBuyCloudCoin)
            AppUtils.setSafeClickListener(btnBuyCloudCoin, buyCloudCoinClickListener(this))
        }
        AppUtils.setSafeClickListener(btnShowWalletTip, walletTipClickListener(this))
        val enableFloatGamingTime = Box.getBoolean(
            "enable_float_view_gaming_time", true
        )
        AppUtils.setVisibleOrGone(gameTimeGroup, enableFloatGamingTime)
        AppUtils.setSafeClickListener(ivActiveGoodBg, activeGoodClickListener(this))
    }

}

// Hotfix redirect hook for the banner image target
private var bannerRuntimeDirector: RuntimeDirector? = null
