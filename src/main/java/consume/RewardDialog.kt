/*
 * Shows a full-screen, blocking popup for one reward notification, and acknowledges that
 * notification to the server once the dialog is attached. onAttachedToWindow sends the
 * acknowledgement and passes its response and error to two handlers that do nothing. onCreate
 * loads the layout, lays the window out edge to edge with the system bars hidden, and picks a
 * dimmed or blurred background based on orientation. It then fills the title, icon, product name
 * and amount according to the notification type. Tapping the background calls
 * RemindManager.requestWallet and then closes the dialog.
 */
package consume

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.landaRen.cloudgames.ys.R
import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.zennorio.interfaces.NotificationMsg

import app.cloud.ApiErrorHandler
import app.event.RemindManager
import androidx.core.text.HtmlCompat
import app.h5log.WalletDataCenter
import jp.wasabeef.blurry.Blurry
import zennorio.bridge.NotificationApi
import network.RetrofitClient
import app.language.LocaleManager
import app.page.lifecycle.disposeOnDestroyByContext
import app.log.Logger
import app.popup.BasePopupDialog
import app.util4.AppUtils
import app.util4.AppUtils.getColor2
import app.util4.FontUtil

import io.reactivex.functions.Consumer

/**
 * notificationId is used both as the dialog tag and as the id sent in the acknowledgement, and
 * notificationMsg supplies every piece of displayed text and amount.
 */
class RewardDialog(val activity: AppCompatActivity, private val notificationId: Long, val notificationMsg: NotificationMsg) : BasePopupDialog(activity) {

    /**
     * 显示超出部分的提示文案
     */
    fun bindOverMessage(view: TextView, msg: NotificationMsg) {
        // The text turns the error color when isAllOver() is true, and otherwise uses the same
        // brand color as the amount.
        view.setTextColor(if (msg.isAllOver()) getColor2(context, R.color.function_error) else getColor2(context, R.color.text_brand_2))
        view.text = msg.overMsg(context, 10)
    }
    /**
     * The tag is the decimal string of notificationId, so each notification id gives a different
     * tag.
     */
    override val tag: String get() = notificationId.toString()

    override fun getPriority(): Int {
        return 20000
    }

    override fun isBlocking(): Boolean {
        return true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The acknowledgement is sent every time the dialog is attached to a window, so attaching
        // it again sends it again.
        val disposable = AppUtils.applySchedulers(
            RetrofitClient.getOrCreate(NotificationApi::class.java)
                .ackNotification(mapOf("id" to notificationId.toString()))
        )
            .subscribe(ResponseConsumer, ApiErrorHandler(mBlock = EmptyMessageHandler))

        // The subscription is tied to the destroy of the dialog's context, so the request is not
        // kept running after that point.
        disposable.disposeOnDestroyByContext(context)
    }

    /**
     * The acknowledgement body is never read, so accept has nothing to do.
     */
    object ResponseConsumer : Consumer<BaseEntity<Any>> {

        override fun accept(entity: BaseEntity<Any>) {
        }
    }

    /**
     * Receives the error code and message from ApiErrorHandler and ignores both.
     */
    object EmptyMessageHandler : (Int, String) -> Unit {
        override fun invoke(code: Int, msg: String) {
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before any findViewById call below; if it is not, those
        // calls return null and the !! throws.
        setContentView(R.layout.dialog_layout_reward)

        FontUtil.applyCustomFont(findViewById<FrameLayout>(R.id.mRootBg)!!)
        // If the dialog has no window, every window setting below is skipped.
        window?.let { window ->
            with(window) {
                setBackgroundDrawableResource(R.color.transparent)
                // The dialog covers the whole screen.
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // The dim is zero because mRootBg paints its own dark or blurred backdrop.
                setDimAmount(0f)

            }
            with(window.decorView) {
                // These flags hide the status and navigation bars and let the content draw beneath
                // them; with IMMERSIVE_STICKY, bars that the user swipes into view are shown only
                // for a short time.
                val flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                Logger.debug("hideSystemUI flags : $flag")
                setSystemUiVisibility(flag)
                // Whenever the system changes bar visibility, the listener applies the same flags
                // again.
                setOnSystemUiVisibilityChangeListener(SystemUiRestorer(this, flag))
            }
            // On Lollipop and later the window draws its own transparent bars; older versions fall
            // back to a translucent status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.statusBarColor = Color.TRANSPARENT
                window.navigationBarColor = Color.TRANSPARENT
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                with(window.attributes) {
                    layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    // The cutout mode is written into the object returned by window.attributes,
                    // and assigning that object back is what makes the window apply the change.
                    window.attributes = window.attributes
                }
            }

        }

        // In portrait the backdrop is a flat color from the resource; in landscape it is a blurred
        // copy of the activity's screen.
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById<FrameLayout>(R.id.mRootBg)!!.background = ColorDrawable(
                ContextCompat.getColor(
                    context,
                R.color.black_alpha_60))
        } else {
            // The snapshot of the screen behind is taken with Blurry and handed to the same
            // callback body.
            val snapshot: Bitmap? = Blurry.with(activity).capture(activity.window.decorView).get()
            // When the captured bitmap is null, onCapture returns at once and mRootBg keeps
            // whatever background the layout gives it.
            object {
                fun onCapture(bitmap: Bitmap?) {
                    with(bitmap ?: return) {
                        findViewById<FrameLayout>(R.id.mRootBg)!!.background =
                            BitmapDrawable(activity.resources, bitmap)
                    }
                }
            }.onCapture(snapshot)
        }
        // The click listener is on the full-size root, so a tap anywhere in the dialog runs both
        // steps.
        AppUtils.setSafeClickListener(findViewById<FrameLayout>(R.id.mRootBg)!!) {
            RemindManager.requestWallet()
            dismiss()
        }

        with(findViewById<TextView>(R.id.mTvPopTitle)!!) {
            text = notificationMsg.funcMsg()
        }

        // Each amount begins with "x ", which is passed with a 16dp AbsoluteSizeSpan, and the
        // formatted text for the type is appended after it.
        val builder = SpannableStringBuilder()
        AppUtils.appendMultiSpan(builder, "x ", AbsoluteSizeSpan(16, true))

        // The amount shown includes the over part; for example, num 30 and overNum 10 display 40.
        val num = notificationMsg.num + notificationMsg.overNum
        // Only types 1, 2 and 4 are handled; for any other type the amount reads just "x ", and
        // the icon and product name keep their layout defaults.
        when (notificationMsg.type) {
            1 -> {
                //代币
                val totalMinute = num / WalletDataCenter.maxPending
                builder.append(
                    LocaleManager.format(
                        "format_coin_amount_duration_full",
                        *arrayOf<Any>(
                            AppUtils.colorToHex(ContextCompat.getColor(context, R.color.text_brand_2)),
                            16, totalMinute,
                            AppUtils.colorToHex(ContextCompat.getColor(context, R.color.text_brand_2)),
                            12,
                            AppUtils.colorToHex(ContextCompat.getColor(context, R.color.white_alpha_80)),
                            12,
                            num
                        )
                    ).let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
                )
                findViewById<ImageView>(R.id.mIvRewardIcon)!!.setImageResource(R.drawable.icon_home_coin)
                findViewById<TextView>(R.id.mTvProductName)!!.text = LocaleManager.getText("ingame_panel_coin_duration")
                findViewById<TextView>(R.id.mTvRewardNumber)!!.setTextColor(getColor2(context, R.color.text_brand_2))

            }
            2 -> {
                //分钟
                builder.append(
                    LocaleManager.format("format_free_time_min", *arrayOf<Any>(AppUtils.colorToHex(ContextCompat.getColor(context, R.color.text_brand_2)), 16, num, AppUtils.colorToHex(ContextCompat.getColor(context, R.color.text_brand_2)))).let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
                )
                findViewById<ImageView>(R.id.mIvRewardIcon)!!.setImageResource(R.drawable.icon_notice_freetime)
                findViewById<TextView>(R.id.mTvProductName)!!.text = LocaleManager.getText("common_free_time")
                findViewById<TextView>(R.id.mTvRewardNumber)!!.setTextColor(getColor2(context, R.color.text_brand_2))

            }
            4 -> {
                builder.append(
                    LocaleManager.format("format_reward_dialog_play_card_full", *arrayOf<Any>(num)).let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
                )
                findViewById<ImageView>(R.id.mIvRewardIcon)!!.setImageResource(R.drawable.icon_common_playcard_enable)

                findViewById<TextView>(R.id.mTvProductName)!!.text = LocaleManager.getText("zennorio_wallet_play_card")
                findViewById<TextView>(R.id.mTvRewardNumber)!!.setTextColor(getColor2(context, R.color.text_receive_pop_playcard))
            }

        }
        // The text is set once after the when, so every branch, including unhandled types, shares
        // this step.
        findViewById<TextView>(R.id.mTvRewardNumber)!!.text = builder

        // The over message appears only when overNum is positive; zero or a negative value hides
        // it with setGone.
        if (notificationMsg.overNum > 0) {
            AppUtils.show(findViewById<TextView>(R.id.mTvOver)!!)
            bindOverMessage(findViewById<TextView>(R.id.mTvOver)!!, notificationMsg)
        } else {
            AppUtils.setGone(findViewById<TextView>(R.id.mTvOver)!!)
        }

    }

    /**
     * Holds the decor view and the flags chosen in onCreate, and writes those flags back on every
     * visibility change, so the bars are hidden again after the user reveals them.
     */
    class SystemUiRestorer(private val view: View, private val flags: Int) : View.OnSystemUiVisibilityChangeListener {
        override fun onSystemUiVisibilityChange(visibility: Int) {
            // 系统栏状态变化后重新应用隐藏标志
            view.systemUiVisibility = flags
        }
    }
}
