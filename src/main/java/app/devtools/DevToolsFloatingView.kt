/*
 * Floating overlay view that the user can drag around the screen and that slides to the nearer
 * side edge when released. show() fills in the window layout params and adds the view through the
 * window manager, and hide() removes it. Touch handling records the finger's raw screen position
 * and moves the window with each move. On release it starts a linear ValueAnimator whose listener
 * rewrites the window x on each frame. Every method and getter first asks the static director
 * whether to redirect the call; if it does, the call is handed over and the local body is skipped.
 */
package app.devtools

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import app.display.DisplayUtils
import app.ralbeto.R
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.wolf.ui.WolfUiKernel
import kotlin.math.abs

class DevToolsFloatingView(
    context: Context
) : LinearLayout(context) {
    /**
     * Static director shared by all instances; while it is null, every method here runs its own
     * body.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * Stateless singleton listener, so the same instance is installed on the image of every
     * floating view.
     */
    private object FloatingCloseListener : OnClickListener {
        @JvmField
        var m__m: RuntimeDirector? = null

        override fun onClick(v: View?) {
            if (m__m?.isRedirect("5e4828c2", 0) == true) {
                m__m?.invocationDispatch("5e4828c2", 0, this, v)
                return
            }
            WolfUiKernel.toggle()
        }
    }

    /**
     * Supplies a default LayoutParams object for the lazy holder; the real values are written in
     * show().
     */
    private object LayoutParamsInitializer : () -> WindowManager.LayoutParams {
        @JvmField
        var m__m: RuntimeDirector? = null

        override fun invoke(): WindowManager.LayoutParams {
            if (m__m?.isRedirect("-52cc9c4e", 0) == true) {
                return m__m?.invocationDispatch("-52cc9c4e", 0, this) as WindowManager.LayoutParams
            }
            return WindowManager.LayoutParams()
        }
    }

    /**
     * Keeps the constructor context so the window service is looked up only when the lazy manager
     * is first used.
     */
    private class WindowManagerInitializer(private val context: Context) : () -> WindowManager {
        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        override fun invoke(): WindowManager {
            if (m__m?.isRedirect("5da420d", 0) == true) {
                return m__m?.invocationDispatch("5da420d", 0, this) as WindowManager
            }
            return context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }
    }

    // 吸附动画过程中更新悬浮窗的横坐标
    private class SnapAnimationListener(private val view: DevToolsFloatingView) :
        ValueAnimator.AnimatorUpdateListener {
        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        override fun onAnimationUpdate(animation: ValueAnimator) {
            if (m__m?.isRedirect("-e0554db", 0) == true) {
                m__m?.invocationDispatch("-e0554db", 0, this, animation)
                return
            }
            // Each frame sets the window x to the animated float, truncated toward zero, and
            // reapplies the params. Any exception from the update is ignored, so that frame leaves
            // the window where it was.
            try {
                val animatedValue = animation.animatedValue as Float
                view.mParams.x = animatedValue.toInt()
                view.mWindowManager.updateViewLayout(view, view.mParams)
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Created on first access through the mParams getter, so show(), touch moves and the snap
     * animation all edit one shared params object.
     */
    private val mParamsLazy = lazy(LayoutParamsInitializer)

    private val mWindowManagerLazy = lazy(WindowManagerInitializer(context))

    /**
     * Every read checks the director before falling back to the lazy instance, and the rest of the
     * class reads params only through this getter.
     */
    private val mParams: WindowManager.LayoutParams
        get() {
            if (m__m?.isRedirect("26fdad75", 0) == true) {
                return m__m?.invocationDispatch("26fdad75", 0, this) as WindowManager.LayoutParams
            }
            return mParamsLazy.value
        }

    private val mWindowManager: WindowManager
        get() {
            if (m__m?.isRedirect("26fdad75", 1) == true) {
                return m__m?.invocationDispatch("26fdad75", 1, this) as WindowManager
            }
            return mWindowManagerLazy.value
        }

    /**
     * Screen coordinates of the latest touch, used to place the view and pick the snap side.
     */
    private var lastRawX = 0f
    private var lastRawY = 0f

    /**
     * True between show() and hide(). It guards show(), so repeated calls add the view only once.
     */
    private var attached = false

    init {
        LayoutInflater.from(context).inflate(R.layout.wolf_view_floating, this)
        orientation = LinearLayout.VERTICAL
        this.layoutParams = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        isClickable = true
        findViewById<ImageView>(R.id.mDevToolsFloatingIv).setOnClickListener(FloatingCloseListener)
    }

    /**
     * Position is stored on DOWN and MOVE, the window follows on MOVE, and UP snaps using the last
     * stored position. The event is always passed on to super, so the child image still gets its
     * click.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (m__m?.isRedirect("26fdad75", 4) == true) {
            return m__m?.invocationDispatch(
                "26fdad75",
                4,
                this,
                event
            ) as Boolean
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastRawX = event.rawX
                lastRawY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                lastRawX = event.rawX
                lastRawY = event.rawY
                moveToTouch()
            }
            // 当手指抬起时，找到离自己近的边，靠边
            MotionEvent.ACTION_UP -> snapToEdge()
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * 靠边
     */
    private fun snapToEdge() {
        if (m__m?.isRedirect("26fdad75", 7) == true) {
            m__m?.invocationDispatch("26fdad75", 7, this)
            return
        }
        // 获取当前位置，所有的坐标都是相对于左上角，所以需要区分左右两侧
        val lastX = mParams.x.toFloat()
        val screenWidth = mWindowManager.defaultDisplay?.width

        // The side is chosen by the finger, not by the window. With a 1080 px screen the midpoint
        // is 540, so a release at raw x 600 aligns the inner layout to END and targets x 1080,
        // while a release at 300 goes to START and targets 0.
        val targetX = if (lastRawX > (screenWidth ?: 0) / 2) {
            // 应该靠右
            applyGravity(Gravity.END)
            (screenWidth ?: 0).toFloat()
        } else {
            // 应该靠左
            applyGravity(Gravity.START)
            0f
        }


        // Duration scales with the distance as a share of screen width, at 800 ms for a full
        // width. Moving from x 270 to 0 on a 1080 px screen gives 800 * 270 / 1080 = 200 ms.
        val duration = 800L * abs(lastX - targetX).toLong() / (screenWidth ?: 0)
        ValueAnimator.ofFloat(lastX, targetX).setDuration(duration).apply {
            interpolator = LinearInterpolator()
            addUpdateListener(SnapAnimationListener(this@DevToolsFloatingView))
        }.start()
    }

    /**
     * Sets the layout gravity of the inner container so its content sits on the side the window
     * snaps to.
     */
    private fun applyGravity(gravity: Int) {
        if (m__m?.isRedirect("26fdad75", 6) == true) {
            m__m?.invocationDispatch("26fdad75", 6, this, gravity)
            return
        }
        val childLayout = findViewById<LinearLayout>(R.id.mWolfFloatingIvParent)
        (childLayout.layoutParams as LayoutParams).gravity = gravity
    }

    private fun moveToTouch() {
        if (m__m?.isRedirect("26fdad75", 5) == true) {
            m__m?.invocationDispatch("26fdad75", 5, this)
            return
        }
        // Offsets by the view size so the window's bottom-right corner tracks the finger. A raw x
        // of 500 with a width of 120 gives a window x of 380.
        mParams.x = (lastRawX - this.width).toInt()
        mParams.y = (lastRawY - this.height).toInt()
        // Update failures are swallowed, so a move event that fails leaves the window in place.
        try {
            mWindowManager.updateViewLayout(this, mParams)
        } catch (e: Exception) {

        }
    }

    fun show() {
        if (m__m?.isRedirect("26fdad75", 2) == true) {
            m__m?.invocationDispatch("26fdad75", 2, this)
            return
        }
        if (attached) return
        attached = true
        //判断版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //android8.0以上
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            // Older releases use the system-error window type instead of the application overlay
            // type.
            mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
        }

        //WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 不接收焦点事件
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE

        mParams.format = PixelFormat.RGBA_8888

        // START or TOP gravity makes x and y offsets from the top-left corner, which the drag and
        // snap math relies on.
        mParams.gravity = Gravity.START or Gravity.TOP
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        mParams.x = 0
        // The window starts at the left edge, halfway down the screen: a 1920 px screen height
        // gives y 960.
        mParams.y = DisplayUtils.getScreenHeight(context) / 2 * 1

        mParams.windowAnimations = android.R.style.Animation_Toast



        mWindowManager.addView(this, mParams)
    }

    fun hide() {
        if (m__m?.isRedirect("26fdad75", 3) == true) {
            m__m?.invocationDispatch("26fdad75", 3, this)
            return
        }
        // The flag is cleared before removal so that a later show() can add the view again.
        attached = false
        mWindowManager.removeView(this)
    }
}
