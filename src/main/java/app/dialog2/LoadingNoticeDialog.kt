/*
 * Shows a loading dialog with a spinning image, a title, an optional content line and a close
 * icon, all configured through constructor arguments. The dialog cannot be cancelled by default.
 * onCreate inflates the layout and applies the text, colors, background, window animation, dim and
 * full-screen flags. onAttachedToWindow starts the spin and applies the custom font each time the
 * window is attached. showTimeoutTip starts a one-shot timer whose TimeoutConsumer later rewrites
 * the title and reveals an action button. Every method first reads the static m__m of its own
 * class; when that is non-null and isRedirect returns true, it hands the call to
 * invocationDispatch and skips its own body.
 */
package app.dialog2

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.constraintlayout.widget.ConstraintLayout
import app.animation.SpinAnimation
import com.landaren.hotfix.runtime.patch.EmptyArgs
import app.page.lifecycle.disposeOnDestroyByContext
import app.R as R2
import app.util4.FontUtil
import utils.applySchedulers
import app.util4.AppUtils
import app.util4.AppUtils.getColor2
import app.util4.AppUtils.isTextEmpty
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * 展示正在加载的弹框。
 *
 */

class LoadingNoticeDialog(

    activity: AppCompatActivity,
    private val title: String = "",
    private val content: String = "",
    private val hideStatusBar: Boolean = false,
    private val hideDimLayer: Boolean = false,
    @DrawableRes private val bgRootLayoutRes: Int = R2.drawable.bg_comm_white_bg_round9,
    @ColorRes private val titleColorRes: Int = R2.color.gray_gray01,
    @StyleRes private val windowAnimationRes: Int = R2.style.NoAnimationDialog,
    /** 弹框来源*/
    private val source: Int = 0,
) : AppCompatDialog(activity) {

    /**
     * The view is looked up again on every access, and the !! throws when the view isn't in the
     * current content, so this only works after onCreate has set the layout.
     */
    private val tvTitle: TextView get() = findViewById<TextView>(R2.id.tv_title)!!

    /**
     * Uses the same per-access lookup as tvTitle; a click on this icon is the one built-in way to
     * close the dialog while it stays non-cancelable.
     */
    private val ivClose: ImageView get() = findViewById<ImageView>(R2.id.iv_loading_close)!!


    override fun onCreate(savedInstanceState: Bundle?) {
        // m__m stays null unless something assigns it, so normally the body below runs; the same
        // guard, with a different index, opens every method here.
        val director = m__m
        if (director != null && director.isRedirect("423a071c", 0)) {
            director.invocationDispatch("423a071c", 0, this, savedInstanceState)
            return
        }
        super.onCreate(savedInstanceState)
        // The layout must be set before the findViewById calls below, which all use !! and throw
        // if a view is missing.
        this.setContentView(R2.layout.loading_notice_dialog_layout)

        val content2 = content
        this.tvTitle.let {
            it.text = title
            it.setTextColor(getColor2(this.context, titleColorRes))
        }
        this.findViewById<TextView>(R2.id.tv_content)!!.let {
            // Empty content gets no text; instead the TextView's height is forced to 0 in a
            // runnable posted to the view, so it runs later rather than during onCreate, and the
            // line under the title collapses.
            if (content2.isTextEmpty()) {
                it.post { it.height = 0 }
            } else {
                it.text = content
            }
        }

        // With both off, neither an outside tap nor the back key closes the dialog; only ivClose,
        // setCloseVisible(true) or an explicit dismiss can.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        ivClose.setOnClickListener { dismiss() }

        this.findViewById<ConstraintLayout>(R2.id.rootLayout)!!.setBackgroundResource(bgRootLayoutRes)

        window?.setWindowAnimations(windowAnimationRes)
        // A transparent window background leaves the rootLayout drawable set above as the only
        // visible frame.
        window?.setBackgroundDrawableResource(R2.color.transparent)
        if (hideDimLayer) {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        // The same flags are written here once and again in onWindowFocusChanged, so the
        // full-screen state is reapplied whenever focus changes.
        if (hideStatusBar) {
            // 沉浸式全屏，隐藏状态栏和导航栏
            window!!.decorView.systemUiVisibility = 5894
        }
        // 适配刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The attributes are edited and then assigned back through window.attributes, which is
            // what applies the new cutout mode to the window; below Android P this step is
            // skipped.
            val attributes = window?.attributes
            attributes?.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window?.attributes = attributes
        }

    }

    /**
     * Ties cancelability to the icon: with true, the back key can also close the dialog; with
     * false, the dialog returns to the non-cancelable state onCreate set. Calling this before
     * onCreate throws through the ivClose lookup.
     */
    fun setCloseVisible(visible: Boolean) {
        val director = m__m
        if (director != null && director.isRedirect("423a071c", 2)) {
            director.invocationDispatch("423a071c", 2, this, visible)
            return
        }
        if (visible) {
            AppUtils.show(ivClose)
            setCancelable(true)
        } else {
            AppUtils.setGone(ivClose)
            setCancelable(false)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        val director = m__m
        if (director != null && director.isRedirect("423a071c", 3)) {
            director.invocationDispatch("423a071c", 3, this, hasFocus)
            return
        }
        super.onWindowFocusChanged(hasFocus)
        if (hideStatusBar) {
            // 沉浸式全屏，隐藏状态栏和导航栏
            window!!.decorView.systemUiVisibility = 5894
        }
    }

    override fun onAttachedToWindow() {
        val director = m__m
        if (director != null && director.isRedirect("423a071c", 4)) {
            director.invocationDispatch("423a071c", 4, this, *EmptyArgs.EMPTY)
            return
        }
        super.onAttachedToWindow()
        val imageView = findViewById<ImageView>(R2.id.pingProgress)!!
        // A new SpinAnimation, with 3000 as its second argument, is started on every attach, so
        // the spinner restarts each time the dialog is shown again.
        val animation: Animation = SpinAnimation(this.context, 3000)
        imageView.startAnimation(animation)
        // Runs after the content exists, so the custom font reaches every view in the decor tree.
        window?.decorView?.let { FontUtil.applyCustomFont(it) }
    }

    fun showIfHidden() {
        val director = m__m
        if (director != null && director.isRedirect("423a071c", 5)) {
            director.invocationDispatch("423a071c", 5, this, *EmptyArgs.EMPTY)
            return
        }
        // These guards keep show and dismiss from running again on a dialog that is already in
        // that state.
        if (!isShowing) {
            show()
        }
    }

    fun dismissIfShowing() {
        val director = m__m
        if (director != null && director.isRedirect("423a071c", 6)) {
            director.invocationDispatch("423a071c", 6, this, *EmptyArgs.EMPTY)
            return
        }
        if (isShowing) {
            dismiss()
        }
    }

    fun getTitleText(): String {
        val director = m__m
        if (director != null && director.isRedirect("423a071c", 7)) {
            return director.invocationDispatch("423a071c", 7, this, *EmptyArgs.EMPTY) as String
        }
        // Returns the constructor value, not what tv_title currently shows; after a timeout tip
        // the two differ.
        return title
    }

    fun getContentText(): String {
        val director = m__m
        if (director != null && director.isRedirect("423a071c", 8)) {
            return director.invocationDispatch("423a071c", 8, this, *EmptyArgs.EMPTY) as String
        }
        return content
    }

    /**
     * 一段时间后还未完成，需要提示。并且提示用户后能够执行某种操作。
     * @param timeInSeconds 过了这个时间后，会调用显示提示。
     * @param tipWhenTimeout 超时后显示的提示文字。
     * @param btnText 允许用户去执行的操作按钮。
     * @param actionOnClickTimeout 点击操作按钮后执行的回调
     */
    fun showTimeoutTip(
        timeInSeconds: Long,
        tipWhenTimeout: String,
        btnText: String,
        actionOnClickTimeout: Runnable
    ) {
        val director = m__m
        if (director != null && director.isRedirect("423a071c", 1)) {
            director.invocationDispatch("423a071c", 1, this, timeInSeconds, tipWhenTimeout, btnText, actionOnClickTimeout)
            return
        }
        // timeInSeconds is passed to Observable.timer in seconds, so 5 means five seconds.
        val sus: Observable<Long> = Observable.timer(timeInSeconds, TimeUnit.SECONDS)
        // The timer emits a single value after the delay. On success TimeoutConsumer updates the
        // views, and errors go to the shared NoOpErrorConsumer. Each call starts its own timer, so
        // two calls cause two updates, with the later one overwriting the earlier.
        val dis: Disposable = sus.applySchedulers().subscribe(
            TimeoutConsumer(this, tipWhenTimeout, btnText, actionOnClickTimeout),
            NoOpErrorConsumer.instance
        )
        // The Disposable is handed to disposeOnDestroyByContext with the dialog's context and is
        // not kept anywhere else.
        dis.disposeOnDestroyByContext(context)
    }

    class TimeoutConsumer(
        private val dialog: LoadingNoticeDialog, private val tipWhenTimeout: String, private val btnText: String, private val actionOnClickTimeout: Runnable
    ) : Consumer<Long> {

        /**
         * The emitted Long is ignored; only the timer's completion matters. The title is replaced
         * by the tip, and btn_timeout gets its text and becomes visible; clicking it runs
         * actionOnClickTimeout through setSafeClickListener.
         */
        override fun accept(aLong: Long) {
            val director = m__m
            if (director != null && director.isRedirect("29063a26", 0)) {
                director.invocationDispatch("29063a26", 0, this, aLong)
                return
            }
            val tvTitle = dialog.findViewById<TextView>(R2.id.tv_title)!!
            tvTitle.text = tipWhenTimeout
            val btnTimeout = dialog.findViewById<TextView>(R2.id.btn_timeout)!!
            btnTimeout.text = btnText
            AppUtils.show(btnTimeout)
            AppUtils.setSafeClickListener(btnTimeout) { actionOnClickTimeout.run() }
        }

        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }
    }

    /**
     * Swallows timer errors. The body does nothing unless redirected, and no early return is
     * needed because nothing follows the dispatch.
     */
    class NoOpErrorConsumer : Consumer<Throwable> {

        // 超时计时出错时不做处理
        override fun accept(t: Throwable) {
            val director = m__m
            if (director != null && director.isRedirect("29063a27", 0)) {
                director.invocationDispatch("29063a27", 0, this, t)
            }
        }

        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null

            /**
             * It holds no state, so this one shared instance serves every showTimeoutTip call.
             */
            val instance = NoOpErrorConsumer()
        }
    }

    /**
     * Static hook read by the guard at the top of each LoadingNoticeDialog method; TimeoutConsumer
     * and NoOpErrorConsumer each carry their own.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
