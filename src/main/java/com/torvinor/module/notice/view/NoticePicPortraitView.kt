/*
 * Builds a dimmed full-screen overlay for a dialog that shows one notice picture loaded with
 * Glide, with an optional "no more today" checkbox and a countdown text below the picture. init
 * must run first, because url and uniwebview are lateinit and are read when createContentView
 * builds the picture. createContentView sizes the content area and then places the picture and
 * checkbox in it; startTimer later adds the countdown. Tapping the picture forwards the uniwebview
 * string through InvokeNotify, while touches outside it dismiss the dialog. The countdown timer
 * writes countDownLeft and the picture's click handler reads it; the checkbox state is read by
 * updateNoToday when the dialog closes.
 */
package com.torvinor.module.notice.view

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.NoticePicHandler
import com.torvinor.module.notice.constants.Icon
import com.torvinor.module.notice.h5log.NoticeH5Log
import com.torvinor.module.notice.utils.NoticeUtils
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.support.ToastUtils
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import kotlin.math.ceil

internal class NoticePicPortraitView(private val activity: Activity, private val dialog: Dialog) : RelativeLayout(activity), INoticePicView {

    private lateinit var url: String

    private lateinit var uniwebview: String

    /**
     * Stays null until init; updateNoToday does nothing while it is null.
     */
    private var id: Int? = null

    private var mode: Int? = null

    /**
     * Seconds of preview wait given to init; zero or less means no countdown is shown and taps act
     * at once.
     */
    private var previewCountdown = 0

    /**
     * Epoch seconds at init, so createPreNoticeCount can subtract the time already elapsed before
     * startTimer is called.
     */
    private var timestampWhenCreate: Long = 0

    private var closeListener: ((Boolean) -> Unit)? = null

    private var onLoadResult: ((Boolean) -> Unit)? = null

    private var noticeImageView: ImageView? = null

    private var noInterruptedImageView: PicImageView? = null

    private var mScreenContentArea: RelativeLayout? = null

    /**
     * Set together with mScreenAreaHeight by createScreenContentArea; the other create methods
     * read both, so that method has to run before them.
     */
    private var mScreenAreaWidth = 0

    private var mScreenAreaHeight = 0

    /**
     * Remaining preview seconds, written by the timer; while it is above zero, a tap on the
     * picture only shows a toast.
     */
    private var countDownLeft: Long = 0

    /**
     * Non-null once the countdown text is added, which keeps startTimer from adding a second one.
     */
    private var countDownTextViewBelowPic: View? = null

    private var countDownTimer: CountDownTimer? = null

    private var isCallback = false

    /**
     * Records the checkbox choice through updateNoToday before telling closeListener whether the
     * close came from a tap outside or on the close control (true) or from a jump link (false).
     */
    private fun callback(isFromClose: Boolean) {
        if (isCallback) {
            return
        }
        updateNoToday()
        closeListener?.invoke(isFromClose)
    }

    private fun createCloseImage(): ImageView {
        return ImageView(activity).let {
            val lp = LayoutParams(getPx(58), getPx(58))
            it.layoutParams = lp
            lp.addRule(ALIGN_PARENT_BOTTOM)
            lp.addRule(CENTER_HORIZONTAL)
            lp.bottomMargin = getPx(139)
            it.layoutParams = lp
            it.setBackgroundDrawable(DrawableUtils.getDrawable(activity, Icon.getIconPath("popimage_close_default.png"), getPx(58), getPx(58)))
            it.setOnClickListener {
                dialog.dismiss()
                callback(true)
            }
            it
        }
    }

    // 不再弹出复选框
    private fun createNoNotice(): View {
        // Bottom-left row holding the checkbox and its label; its 7.5% left margin matches the
        // countdown text's margin.
        return LinearLayout(activity).let {
            val lp = LayoutParams(LayoutParams.WRAP_CONTENT, getPx(48))
            it.layoutParams = lp
            lp.addRule(ALIGN_PARENT_BOTTOM)
            lp.addRule(ALIGN_PARENT_LEFT)
            lp.leftMargin = (mScreenAreaWidth * 0.075).toInt()

            // 创建复选框
            noInterruptedImageView = PicImageView(activity)
            val imageLayoutParams = LinearLayout.LayoutParams(getPx(48), getPx(48))

            noInterruptedImageView?.setImageDrawable(DrawableUtils.newSelectedDrawable(DrawableUtils.getDrawable(activity, Icon.getIconPath("popimage_no_disturb_default.png")), DrawableUtils.getDrawable(activity, Icon.getIconPath("popimage_no_disturb_pressed.png"))))
            noInterruptedImageView?.layoutParams = imageLayoutParams

            // 为父容器添加监听
            it.setOnClickListener {
                noInterruptedImageView?.apply {
                    isSelected = !isSelected
                }
            }
            it.addView(noInterruptedImageView)
            // 创建 "今天不再提示"
            val noNotice = StrokeTextView.create(
                activity, 16, 0x99FFFFFF.toInt(),
                MultiLangManager.getString("no_more_interruptions_today"), 0xFF89888B.toInt(), getPx(4)
            )
            val textViewLayoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            // The size is given in raw pixels, converted from design unit 26 for the current
            // screen.
            noNotice.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, 26f).toFloat())
            // 设置边距
            textViewLayoutParams.leftMargin = getPx(4)
            // 居中
            textViewLayoutParams.gravity = Gravity.CENTER_VERTICAL
            noNotice.layoutParams = textViewLayoutParams
            it.addView(noNotice)
            it
        }
    }

    /**
     * The picture fills the area width and 400/519 of its height, e.g. an area 1038 px tall gives
     * 800 px. ID_CONTENT lets the countdown text be placed below it.
     */
    private fun createNoticeImage(): ImageView {
        val imageView = PicImageView(activity)
        imageView.id = ID_CONTENT
        val adHeight = (mScreenAreaHeight * 400f / 519f).toInt()
        val layoutParamAd = LayoutParams(LayoutParams.MATCH_PARENT, adHeight)
        layoutParamAd.addRule(ALIGN_PARENT_TOP)
        imageView.layoutParams = layoutParamAd
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        val target = object : SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                ComboLog.d("onResourceReady:${resource?.intrinsicWidth}|${resource?.intrinsicHeight}")
                // A loop count of -1 is Glide's loop-forever value, so animated pictures keep
                // playing.
                if (resource is GifDrawable) {
                    resource.setLoopCount(-1)
                    resource.start()
                }
                imageView.setImageDrawable(resource)
                // 只创建，未注册到 viewTreeObserver
                val globalListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val param = imageView.layoutParams as LayoutParams
                        var imageHeight = param.width
                        val desireHeight = (imageView.parent as ViewGroup).height
                        if (resource != null && resource.intrinsicWidth != 0) {
                            imageHeight = ScreenUtils.getScreenWidth(context) * resource.intrinsicHeight / resource.intrinsicWidth
                            if (imageHeight > desireHeight - getPx(MARGIN) * 2) {
                                imageHeight = desireHeight - getPx(MARGIN) * 2
                                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                            }
                        }
                        var top = (desireHeight - imageHeight) shr 1
                        top -= (desireHeight * 0.05).toInt()
                        param.topMargin = if (top < getPx(MARGIN)) getPx(MARGIN) else top
                        param.height = imageHeight
                        imageView.layoutParams = param
                        imageView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        imageView.requestLayout()
                    }
                }
                // The download-finished report is sent only on a successful load, and only when a
                // result listener was given. A failed load calls onLoadResult with false.
                onLoadResult?.let {
                    it.invoke(true)
                    val params = HashMap<String, String?>().apply {
                        put("pic_dialog_id", this@NoticePicPortraitView.id.toString())
                        put("pic_dialog_mode", this@NoticePicPortraitView.mode.toString())
                        put("pic_dialog_image_url", this@NoticePicPortraitView.url)
                        put("pic_dialog_uni", this@NoticePicPortraitView.uniwebview)
                    }
                    NoticeH5Log.h5Report("notice_pic_download_finished", params)
                }
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                onLoadResult?.invoke(false)
            }
        }
        // The request is bound to the application context, so the load is not tied to the
        // activity's lifecycle; url must already be set by init.
        Glide.with(activity.applicationContext).load(url).into(target)
        imageView.setOnClickListener {
            // countDownLeft only becomes positive after startTimer has created the countdown, so
            // before that call taps go straight through.
            if (previewCountdown > 0 && countDownLeft > 0) {
                ToastUtils.show(getCountDownText(countDownLeft))//未开始倒计时
            } else {
                // The uniwebview string is always forwarded. Links starting with the gamegoto
                // prefix also close the notice, with the listener called before the dialog is
                // dismissed.
                InvokeNotify.notify("uniwebview", uniwebview)
                if (uniwebview.startsWith("uniwebview://gamegoto")) {
                    callback(false)
                    InvokeNotify.notify("uniwebview", "uniwebview://notice_pic_close")
                    dialog.dismiss()
                }
                val params = HashMap<String, String?>().apply {
                    put("pic_dialog_id", this@NoticePicPortraitView.id.toString())
                    put("pic_dialog_mode", this@NoticePicPortraitView.mode.toString())
                    put("pic_dialog_image_url", this@NoticePicPortraitView.url)
                    put("pic_dialog_uni", this@NoticePicPortraitView.uniwebview)
                }
                NoticeH5Log.h5Report("notice_pic_click", params)
            }
        }
        return imageView
    }

    /**
     * Remaining wait is previewCountdown minus the seconds elapsed since init, e.g. 600 − 100 =
     * 500. When nothing is left, the method returns null and no text is created.
     */
    private fun createPreNoticeCount(): View? {
        val channelViewWidth = (mScreenAreaWidth * 0.85).toInt()
        var countdownSeconds = previewCountdown - (System.currentTimeMillis() / 1000 - timestampWhenCreate)
        if (countdownSeconds <= 0) {
            return null
        }
        val countDownTextView = TextView(activity)
        countDownTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, 30f).toFloat())
        countDownTextView.setTextColor(-1)
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(ALIGN_PARENT_LEFT)
        layoutParams.addRule(BELOW, ID_CONTENT)
        // Sits below the picture at a gap of 20/519 of the area height.
        layoutParams.topMargin = (mScreenAreaHeight * 20f / 519f).toInt()
        layoutParams.leftMargin = (mScreenAreaWidth * 0.075).toInt()
        countDownTextView.gravity = Gravity.START
        countDownTextView.layoutParams = layoutParams
        countDownTextView.maxWidth = channelViewWidth
        countDownTextView.text = getCountDownText(countdownSeconds)
        countDownLeft = countdownSeconds
        // Any earlier timer is cancelled before it is replaced, so two timers never write
        // countDownLeft.
        countDownTimer?.cancel()
        // Ticks every second. onTick only refreshes countDownLeft, truncating to whole seconds
        // (499,600 ms gives 499); the text keeps the value set above.
        countDownTimer = object : CountDownTimer(countDownLeft * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                countDownLeft = millisUntilFinished / 1000
            }

            override fun onFinish() {
                countDownTextView.visibility = View.GONE
                countDownLeft = 0
            }
        }.also { it.start() }
        // The listener makes the text clickable, so it consumes its own taps.
        countDownTextView.setOnClickListener { }
        return countDownTextView
    }

    /**
     * Keeps a width:height ratio of 0.61657035. At 1080 px width the height would be 1751 px; if
     * the screen is only 1700 px tall, the height becomes 1530 px (90%) and the width 943 px.
     */
    private fun createScreenContentArea(): RelativeLayout {
        val displayWidth = ScreenUtils.getScreenWidth(activity)
        val displayHeight = ScreenUtils.getScreenHeight(activity)
        mScreenAreaWidth = displayWidth
        mScreenAreaHeight = (displayWidth / 0.61657035f).toInt()
        if (mScreenAreaHeight > displayHeight) {
            mScreenAreaHeight = (displayHeight * 0.9).toInt()
            mScreenAreaWidth = (mScreenAreaHeight * 0.61657035f).toInt()
        }
        return RelativeLayout(activity.applicationContext).also {
            it.layoutParams = LayoutParams(mScreenAreaWidth, mScreenAreaHeight).apply { addRule(CENTER_IN_PARENT) }
            it.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Up to 3540 s the wait is shown in minutes rounded up (61 s gives 2). Up to three days it is
     * shown in hours rounded up (3541 s gives 1). Beyond that it shows whole days plus rounded-up
     * hours: 270000 s gives 3 days 3 hours, and 345599 s rounds the hours to 24, so it shows 4
     * days only. The result is inserted into the activity_start_when text.
     */
    private fun getCountDownText(countdownSeconds: Long): String {
        val durationText: String
        if (countdownSeconds <= 3540) { //单位：分钟
            var min = ceil(countdownSeconds / 60f).toInt()
            durationText = min.toString() + MultiLangManager.getString("minute")
        } else if (countdownSeconds <= 3 * 24 * 3600) { //单位：小时
            var hour = ceil(countdownSeconds / (60f * 60)).toInt()
            durationText = hour.toString() + MultiLangManager.getString("hour")
        } else { //单位：天
            var day = countdownSeconds.toInt() / (24 * 3600)
            var hour = ceil((countdownSeconds - day * 24 * 3600) / (60f * 60)).toInt()
            durationText = if (hour.toInt() == 24) {
                day += 1
                day.toString() + MultiLangManager.getString("day")
            } else {
                day.toString() + MultiLangManager.getString("day") + hour.toString() + MultiLangManager.getString("hour")
            }
        }
        return StringUtils.safeFormat(MultiLangManager.getString("activity_start_when"), durationText)
    }

    /**
     * Converts a design-unit length to pixels for this screen.
     */
    private fun getPx(data: Int) = (ScreenUtils.getDesignPx(activity, data) * 1).toInt()

    /**
     * Acts only when the checkbox exists (mode 3), is ticked and an id was given. It adds this
     * picture's value to the handler's set of pictures shown today and passes the set to
     * NoticeUtils.updateTodaySet.
     */
    private fun updateNoToday() {
        if (noInterruptedImageView != null && noInterruptedImageView?.isSelected == true && id != null) {
            val propToday = NoticePicHandler.instance.todayPicShow
            propToday.add(NoticeUtils.getPicShowValue(id!!))
            NoticeUtils.updateTodaySet(context, propToday)
        }
    }

    /**
     * Must be called after init. The content area is created first because createNoticeImage and
     * createNoNotice read its measured size.
     */
    override fun createContentView(): View {
        return RelativeLayout(activity.applicationContext).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundColor(0xb2000000.toInt()) // 透明度70%
            mScreenContentArea = createScreenContentArea()
            addView(mScreenContentArea)

            noticeImageView = createNoticeImage()
            noticeImageView?.apply {
                mScreenContentArea?.addView(this)
            }
            // The checkbox row is added only in mode 3.
            if (mode == 3) {
                mScreenContentArea?.addView(createNoNotice())
            }
        }
    }

    override fun imageView(): ImageView {
        // Throws if createContentView has not run yet.
        return noticeImageView!!
    }

    override fun init(url: String, uniwebview: String, id: Int, mode: Int, previewCountdown: Int, onLoadResult: (Boolean) -> Unit, closeListener: (Boolean) -> Unit) {
        this.url = url
        this.uniwebview = uniwebview
        this.id = id
        this.mode = mode
        this.previewCountdown = previewCountdown
        timestampWhenCreate = System.currentTimeMillis() / 1000
        this.onLoadResult = onLoadResult
        this.closeListener = closeListener
    }

    /**
     * Acts only when the finger is lifted. If the lift point falls inside the picture's bounds,
     * extended downward by the checkbox height when the checkbox exists, the dialog stays open.
     * Otherwise the dialog is dismissed and the close listener gets true. The method returns false
     * in every case.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            noticeImageView?.run {
                val outOfBottom = if (noInterruptedImageView != null) {
                    event.rawY > y + height + noInterruptedImageView!!.height
                } else {
                    event.rawY > y + height
                }
                val outOfImage = event.rawX < x || event.rawX > x + width || event.rawY < y || outOfBottom
                if (!outOfImage) {
                    return false
                }
            }
            dialog.dismiss()
            callback(true)
        }
        return false
    }

    /**
     * If createPreNoticeCount returns null, the field stays null, so a later call will check the
     * countdown again.
     */
    override fun startTimer() {
        // 添加倒计时
        if (previewCountdown > 0 && countDownTextViewBelowPic == null) {
            createPreNoticeCount()?.run {
                countDownTextViewBelowPic = this
                // The countdown text gets the framework's font before it is shown.
                Tools.applyFont(this, ComboFontManager.getFontEntirePath(this.context), ComboFontManager.createTypeface(context))
                mScreenContentArea?.run { this.addView(countDownTextViewBelowPic) }
            }
        }
    }

    override fun onBackPressed() = true

    override fun showSafeInsetHeight(safeVInsetHeight: Int) {

    }

    companion object {

        /**
         * Margin in design units, applied through getPx.
         */
        const val MARGIN = 80

        /**
         * View id of the picture, used by the countdown text's BELOW rule.
         */
        const val ID_CONTENT = 2
    }
}
