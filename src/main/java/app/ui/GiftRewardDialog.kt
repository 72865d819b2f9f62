/*
 * Shows a full-screen dialog that tells the user about a gift reward described by a
 * NotificationMsg, and can add a purchase tip read from the notification's JSON extension string.
 * onCreate inflates the binding and sets the window to edge-to-edge with the system bars hidden.
 * It then uses a dim colour background in portrait or a blurred snapshot of the activity in
 * landscape. Last, it fills the icon, title and status text from private getters that all branch
 * on notification.type. When the dialog is attached to a window it posts a NotificationEvent and
 * reports the notification id to the server, and any dismissal refreshes the wallet.
 */
package app.ui

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.R
import app.api.ApiService
import network.RetrofitClient
import app.blur.Blur
import app.blur.BlurCache
import app.config.AppSettings
import app.databinding.DialogGiftRewardBinding
import app.dialog.BaseDialog
import app.event.NotificationEvent
import app.http.SubscribeOptions
import app.i18n.Localization
import app.lifecycle.bindTo
import app.log.Logger
import app.pay.PaymentDialog
import app.session.GameSessionInfo
import app.text.HtmlUtil
import app.tools.EventBus
import app.tools.ViewTools
import com.cmic.gen.sdk.view.f_2
import com.landaren.zennorio.commonlib.utils.colorToHex
import com.landaren.zennorio.commonlib.utils.hideView
import com.landaren.zennorio.commonlib.utils.observeOnMain
import com.landaren.zennorio.commonlib.utils.setDebouncedClick
import com.landaren.zennorio.commonlib.utils.showView
import com.landaren.zennorio.interfaces.NotificationMsg
import com.landaren.zennorio.interfaces.pay.http.entity.GoodItemType
import org.json.JSONObject

/**
 * The host activity is kept public because the landscape blur captures its decor view and keys
 * BlurCache by it. The notification id serves as both the dialog tag and the id reported to the
 * server.
 */
class GiftRewardDialog constructor(
    val activity: AppCompatActivity,
    private val notificationId: Long,
    private val notification: NotificationMsg
) : BaseDialog(activity) {

    /**
     * Assigned in onCreate, so no view may be read before onCreate has run.
     */
    private lateinit var binding: DialogGiftRewardBinding

    /**
     * The tag is the notification id as text, so each notification gets a distinct tag that
     * BaseDialog can see.
     */
    override fun getTag(): String =
        notificationId.toString()

    override fun canDismiss(): Boolean = true

    /**
     * A fixed value handed to BaseDialog; its effect is decided there, not here.
     */
    override fun priority(): Int = 20000

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The event goes out once per attach, before the network report, whether or not that
        // report succeeds.
        EventBus.post(NotificationEvent(notification))
        // The success and error handlers are both empty, so a failed report is ignored and never
        // changes what the dialog shows.
        observeOnMain(RetrofitClient.getService(ApiService::class.java).reportNotification(mapOf(
            "id" to notificationId.toString()
        ))).subscribe({ }, SubscribeOptions { _, _, _ -> }).bindTo(context)
    }

    /**
     * Types 4, 5 and 6 and every unknown type share the same pass icon. Only type 1 and type 2 get
     * icons of their own.
     */
    private fun getIconRes(): Int {
        return when (notification.type) {
            1 -> R.drawable.icon_pop_events_gift_cloudcoin
            4 -> R.drawable.icon_pop_events_gift_cloudpass
            6 -> R.drawable.icon_pop_events_gift_cloudpass
            5 -> R.drawable.icon_pop_events_gift_cloudpass
            2 -> R.drawable.icon_pop_events_gift_freetime
            else -> R.drawable.icon_pop_events_gift_cloudpass
        }
    }

    /**
     * The amount adds the granted, over-limit and already-gifted counts. Example for type 1: num
     * 300, overNum 0, overGifted 100 gives amount 400, and a coin rate of 100 makes timeCount 4;
     * both values go into the title along with the colour of the non-highlighted text. Types 5 and
     * 6 use the same trial-card string, and unknown types give an empty title.
     */
    private fun getTitleText(): CharSequence {
        val amount = notification.num + notification.overNum + notification.overGifted
        return when (notification.type) {
            1 -> {
                // The time count is derived from the full amount here, but the status messages
                // below derive it from num alone.
                val timeCount = amount / GameSessionInfo.getCoinRate()
                HtmlUtil.fromHtml(
                    Localization.format(
                        "gifted_msg_cloud_coin_title_func_type_13",
                        timeCount,
                        colorToHex(ContextCompat.getColor(context, R.color.text_pop_events_gift_name_unhighlight)),
                        amount
                    )
                )
            }
            4 -> {
                Localization.format("gifted_msg_play_card_title_func_type_13", amount)
            }
            6 -> {
                Localization.format("gifted_msg_trial_play_card_title_func_type_13", amount)
            }
            5 -> {
                Localization.format("gifted_msg_trial_play_card_title_func_type_13", amount)
            }
            2 -> {
                Localization.format("gifted_msg_free_time_title_func_type_13", amount)
            }
            else -> ""
        }
    }

    /**
     * Used when nothing was over the limit but some of the gift was already given. Every branch
     * passes the highlight colour first, so the localized string decides where that colour
     * appears. Only types 1, 4 and 2 have a message; any other type returns empty text and the
     * text view stays empty.
     */
    private fun getPartialOverMessage(): CharSequence {
        val amountText = colorToHex(ContextCompat.getColor(context, R.color.text_pop_events_gift_receive_tips_highlight))
        return when (notification.type) {
            1 -> {
                val timeCount = notification.num / GameSessionInfo.getCoinRate()
                HtmlUtil.fromHtml(
                    Localization.format(
                        "gifted_partial_over_msg_cloud_coin_func_type_13",
                        amountText, timeCount, notification.num
                    )
                )
            }
            4 -> {
                HtmlUtil.fromHtml(
                    Localization.format(
                        "gifted_partial_over_msg_play_card_func_type_13",
                        amountText, notification.num
                    )
                )
            }
            2 -> {
                HtmlUtil.fromHtml(Localization.format(
                    "gifted_partial_over_msg_freetime_func_type_13",
                    amountText, notification.num
                )
                )
            }
            else -> ""
        }
    }

    /**
     * The method guards itself with overNum <= 0 even though onCreate only calls it when overNum >
     * 0. If num is 0 the whole gift was over the limit and a fixed string with no numbers is used.
     * Otherwise the partial string shows num, the amount actually granted, in the highlight
     * colour.
     */
    private fun getOverMessage(): CharSequence {
        if (notification.overNum <= 0) return ""

        // num is compared with a Long zero, so num is a Long and this test is exact.
        val isAllOver = notification.num == 0L
        val amountText = colorToHex(ContextCompat.getColor(context, R.color.text_pop_events_gift_receive_tips_highlight))
        return when (notification.type) {
            1 -> {
                when (isAllOver) {
                    true -> Localization.getString("over_msg_cloud_coin_all_over")
                    else -> {
                        val timeCount = notification.num / GameSessionInfo.getCoinRate()
                        HtmlUtil.fromHtml(Localization.format(
                            "over_msg_cloud_coin_partial_over_func_type_13",
                            amountText, timeCount, notification.num
                        )
                        )
                    }
                }
            }
            4 -> {
                when (isAllOver) {
                    true -> Localization.getString("over_msg_play_card_all_over")
                    else -> HtmlUtil.fromHtml(Localization.format(
                        "over_msg_play_card_partial_over_func_type_13",
                        amountText, notification.num
                    )
                    )
                }
            }
            2 -> {
                when (isAllOver) {
                    true -> Localization.getString("over_msg_free_time_all_over")
                    else -> HtmlUtil.fromHtml(Localization.format(
                        "over_msg_free_time_partial_over_func_type_13",
                        amountText, notification.num
                    )
                    )
                }
            }
            else -> ""
        }
    }

    /**
     * The order matters: the binding must exist before any view is set up, and the window is
     * configured before the content is filled in.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DialogGiftRewardBinding.inflate(this.layoutInflater)
        setContentView(binding.root)
        // Applied to the root background view before the window layout is set to full screen.
        ViewTools.adapt(binding.mRootBg)
        window?.run {
            // A transparent window, full-size layout and zero dim leave mRootBg as the only
            // backdrop, chosen below by orientation.
            setBackgroundDrawableResource(R.color.transparent)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setDimAmount(0f)
            // hide the system bars and keep them hidden
            val decorView = this.decorView
            // IMMERSIVE_STICKY, together with the hide flags, lets the bars appear briefly on a
            // swipe and then hide again without clearing these flags.
            val flags = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            Logger.d("hideSystemUI flags : $flags")
            decorView.systemUiVisibility = flags
            // The listener puts the same flags back on every visibility change, so anything that
            // shows the bars is undone straight away.
            decorView.setOnSystemUiVisibilityChangeListener {
                decorView.systemUiVisibility = flags
            }
            val version = Build.VERSION.SDK_INT
            if (version > 10) {
                // Drawing the bar backgrounds while clearing translucent status is what lets the
                // transparent bar colours take effect.
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                statusBarColor = Color.TRANSPARENT
                navigationBarColor = Color.TRANSPARENT
            }
            if (version >= Build.VERSION_CODES.P) {
                // Attributes are read, changed through that helper and then assigned back, because
                // changes to the copy do not reach the window until it is reassigned.
                val layoutParams = attributes
                f_2.a(layoutParams, 1)

                attributes = layoutParams
            }
        }
        // Only portrait gets the plain 60% black background. Landscape and any other orientation
        // value take the blur path.
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏显示正常的弹窗背景色
            binding.mRootBg.background =
                ColorDrawable(ContextCompat.getColor(context, R.color.black_alpha_60))
        } else {
            //横屏显示背景模糊
            val bitmapDrawable = BlurCache.get(activity)
            // A cached blurred drawable for this activity is reused, so the snapshot is only
            // captured the first time.
            if (bitmapDrawable != null) {
                binding.mRootBg.background = bitmapDrawable
            } else {
                // The capture is asynchronous, so until the callback runs the background stays
                // unset and the transparent window shows through. A null bitmap leaves it that way
                // and caches nothing.
                Blur.with(activity)
                    .radius(4)
                    .sampling(16)
                    .color(Color.parseColor("#1A000000"))
                    .capture(activity.window.decorView)
                    .getAsync { bitmap: Bitmap? ->
                        if (bitmap == null) return@getAsync
                        val drawable = BitmapDrawable(activity.resources, bitmap)
                        binding.mRootBg.background = drawable
                        // The drawable is cached only after it has been applied, so later dialogs
                        // on the same activity skip the capture.
                        BlurCache.put(activity, drawable)
                    }
            }
        }

        // This runs on every dismissal, whether from the button or from cancelling, because
        // canDismiss returns true.
        setOnDismissListener {
            Logger.d("OnDismissListener: call refreshWallet")
            PaymentDialog.refreshWallet()
        }

        // 是否展示零赠送说明
        val showZeroNotice = AppSettings.module_settingRewardZeroNotice && notification.num == 0L
        // The zero notice needs both the module setting and num equal to 0; if either fails the
        // view is hidden.
        if (showZeroNotice) {
            binding.tvRewardSettingDes.showView()
        } else {
            binding.tvRewardSettingDes.hideView()
        }

        binding.tvIKnow.apply {
            text = Localization.getString("common_i_know")
            // The debounced click stops repeated taps from calling dismiss more than once in quick
            // succession.
            setDebouncedClick {
                dismiss()
            }
        }

        // 加载内容
        binding.ivGiftIcon.setImageResource(getIconRes())
        binding.tvGiftTitle.text = getTitleText()
        // Only the first matching case is shown: a converted gift shows its trial-card text, then
        // over-limit, then already-gifted. For example, overNum 2 with overGifted 5 shows the over
        // message. If none of these apply the view is hidden.
        if (notification.isConverted) {
            binding.tvGiftOverMsg.showView()
            binding.tvGiftOverMsg.text = notification.trialPlayCardDesMsg
        } else if (notification.overNum > 0) {
            binding.tvGiftOverMsg.showView()
            binding.tvGiftOverMsg.text = getOverMessage()
        } else if (notification.overGifted > 0) {
            binding.tvGiftOverMsg.showView()
            binding.tvGiftOverMsg.text = getPartialOverMessage()
        } else {
            binding.tvGiftOverMsg.hideView()
        }
        try {
            // 是否展示购买通知
            if (notification.funcExt.isNotEmpty()) {
                // The section is shown before parsing, so both the unknown-type branch and the
                // catch block must hide it again.
                binding.llGoodsContent.showView()
                val jsonObject = JSONObject(notification.funcExt)
                // getString throws if "item_type" is missing, and the constructor throws on
                // malformed JSON; the catch block below handles both cases the same way.
                val goodItemType = jsonObject.getString("item_type")
                val colorHex = colorToHex(ContextCompat.getColor(context, R.color.text_pop_events_goods_receive_tips_highlight))
                // Matching uses the enum constant names as strings. The large and small pass each
                // accept a discount variant as well, which maps to the same icon and tip.
                when (goodItemType) {
                    GoodItemType.ITEM_TYPE_LARGE_BP.name ,
                    GoodItemType.ITEM_TYPE_DISCOUNT_LARGE_BP.name -> {
                        binding.ivGoodsIcon.setImageResource(R.drawable.icon_pop_events_big_bp)
                        binding.tvGoodsTips.text = HtmlUtil.fromHtml(Localization.format("notification_dialog_buy_large_bp_tips", colorHex))
                    }
                    GoodItemType.ITEM_TYPE_UPGRADE_BP.name -> {
                        binding.ivGoodsIcon.setImageResource(R.drawable.icon_pop_events_upgrade_bp)
                        binding.tvGoodsTips.text = HtmlUtil.fromHtml(Localization.format("notification_dialog_buy_upgrade_bp_tips", colorHex))
                    }
                    GoodItemType.ITEM_TYPE_SMALL_BP.name ,
                    GoodItemType.ITEM_TYPE_DISCOUNT_SMALL_BP.name -> {
                        binding.ivGoodsIcon.setImageResource(R.drawable.icon_pop_events_small_bp)
                        binding.tvGoodsTips.text = HtmlUtil.fromHtml(Localization.format("notification_dialog_buy_small_bp_tips", colorHex))
                    }
                    GoodItemType.ITEM_TYPE_MONTH_CARD.name -> {
                        binding.ivGoodsIcon.setImageResource(R.drawable.icon_pop_events_monthly_pass)
                        binding.tvGoodsTips.text = HtmlUtil.fromHtml(Localization.format("notification_dialog_buy_month_card_tips", colorHex))
                    }
                    GoodItemType.ITEM_TYPE_CRYSTAL.name -> {
                        binding.ivGoodsIcon.setImageResource(R.drawable.icon_pop_events_crystal)
                        binding.tvGoodsTips.text = HtmlUtil.fromHtml(Localization.format("notification_dialog_buy_crystal_tips", colorHex))
                    }
                    GoodItemType.ITEM_TYPE_DISCOUNT_PACK.name -> {
                        binding.ivGoodsIcon.setImageResource(R.drawable.icon_pop_events_pack_discount)
                        binding.tvGoodsTips.text = HtmlUtil.fromHtml(Localization.format("notification_dialog_buy_discount_pack_tips", colorHex))
                    }
                    GoodItemType.ITEM_TYPE_AVATAR_SUPPLY_PACK.name -> {
                        binding.ivGoodsIcon.setImageResource(R.drawable.icon_pop_events_avatar_supply)
                        binding.tvGoodsTips.text = HtmlUtil.fromHtml(Localization.format("notification_dialog_buy_avatar_supply_pack_tips", colorHex))
                    }
                    GoodItemType.ITEM_TYPE_GACHA_PACK.name -> {
                        binding.ivGoodsIcon.setImageResource(R.drawable.icon_pop_events_pack_gacha)
                        binding.tvGoodsTips.text = HtmlUtil.fromHtml(Localization.format("notification_dialog_buy_gacha_pack_tips", colorHex))
                    }
                    GoodItemType.ITEM_TYPE_UGC_LARGE_BP.name -> {
                        binding.ivGoodsIcon.setImageResource(R.drawable.icon_pop_events_ugc_big_bp)
                        binding.tvGoodsTips.text = HtmlUtil.fromHtml(Localization.format("notification_dialog_buy_ugc_large_bp_tips", colorHex))
                    }
                    GoodItemType.ITEM_TYPE_UGC_SMALL_BP.name -> {
                        binding.ivGoodsIcon.setImageResource(R.drawable.icon_pop_events_ugc_small_bp)
                        binding.tvGoodsTips.text = HtmlUtil.fromHtml(Localization.format("notification_dialog_buy_ugc_small_bp_tips", colorHex))
                    }
                    GoodItemType.ITEM_TYPE_UGC_UPGRADE_BP.name -> {
                        binding.ivGoodsIcon.setImageResource(R.drawable.icon_pop_events_ugc_upgrade_bp)
                        binding.tvGoodsTips.text = HtmlUtil.fromHtml(Localization.format("notification_dialog_buy_ugc_upgrade_bp_tips", colorHex))
                    }
                    GoodItemType.ITEM_TYPE_UGC_CRYSTAL.name -> {
                        binding.ivGoodsIcon.setImageResource(R.drawable.icon_pop_events_ugc_crystal)
                        binding.tvGoodsTips.text = HtmlUtil.fromHtml(Localization.format("notification_dialog_buy_ugc_crystal_tips", colorHex))
                    }
                    else -> {
                        // An item type with no mapping hides the whole goods section rather than
                        // leaving it shown without an icon or tip.
                        binding.llGoodsContent.hideView()
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure while parsing or filling the goods section hides it, so a bad extension
            // string never stops the rest of the dialog from showing.
            binding.llGoodsContent.hideView()
        }
    }
}
