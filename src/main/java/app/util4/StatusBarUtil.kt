/*
 * Sets how an activity's window treats its system bars: content drawn behind the status and
 * navigation bars with chosen colors, full-screen and immersive modes, dark status bar icons
 * through platform flags or vendor reflection, and a placeholder view the height of the status
 * bar. Most methods write decorView.systemUiVisibility, several by plain assignment rather than
 * OR, so a later call can erase flags set by an earlier one, and call order matters. Reflection
 * failures are swallowed. Each method first asks m__m.isRedirect with the object's key and its own
 * index; if that returns true, it forwards the arguments to invocationDispatch instead.
 */
package app.util4

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import common.R

object StatusBarUtil {
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * 状态栏占位 View 对应的 ID
     */
    @JvmField
    val translucentViewId: Int = R.id.statusbarutil_translucent_view

    /**
     * 设置 Activity 的状态栏和导航栏颜色，直接调用 [setTranslucentWindow]
     *
     * @param activity Activity
     */
    @TargetApi(19)
    fun setTranslucentActivity(activity: Activity, statusBarColor: Int = Color.TRANSPARENT, navigationBarColor: Int = Color.TRANSPARENT) {
        val director = m__m
        if (director != null && director.isRedirect("5ac175a3", 1)) {
            director.invocationDispatch("5ac175a3", 1, this, activity, statusBarColor, navigationBarColor)
            return
        }
        setTranslucentWindow(activity.window,statusBarColor,navigationBarColor)
    }

    /**
     * 让布局延伸到状态栏和导航栏下面，并设置它们的颜色；5.0 以下只设置半透明状态栏
     *
     * @param window Activity 的 Window
     */
    @TargetApi(19)
    fun setTranslucentWindow(window: Window,statusBarColor: Int = Color.TRANSPARENT, navigationBarColor: Int = Color.TRANSPARENT) {
        val director = m__m
        if (director != null && director.isRedirect("5ac175a3", 2)) {
            director.invocationDispatch("5ac175a3", 2, this, window, statusBarColor, navigationBarColor)
            return
        }
        // From API 21 the window draws its own bar backgrounds, so the translucent-status flag is
        // cleared and the given colors apply. Below 21 only the translucent status flag is set,
        // and both colors are ignored.
        if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 5.0
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView: View = window.getDecorView()
            // The two LAYOUT flags let content extend under the status and navigation bars.
            // LAYOUT_STABLE keeps the reported insets fixed when the bars show or hide.
            val option: Int = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            window.statusBarColor = statusBarColor
            window.navigationBarColor = navigationBarColor
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * 让布局延伸到状态栏下面，并设置状态栏颜色；5.0 以下只设置半透明状态栏
     *
     * @param activity Activity
     */
    @TargetApi(19)
    fun setActivityStatusBarColor(activity: Activity, color: Int = Color.TRANSPARENT) {
        val director = m__m
        if (director != null && director.isRedirect("5ac175a3", 0)) {
            director.invocationDispatch("5ac175a3", 0, this, activity, color)
            return
        }
        if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 5.0
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val decorView: View = activity.window.decorView
            // Same as setTranslucentWindow, but without HIDE_NAVIGATION and without touching the
            // navigation bar color, so only the status bar area is extended under.
            val option: Int = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            decorView.setSystemUiVisibility(option)
            activity.window.statusBarColor = color
        } else {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * 手动设置一个假的 View 的颜色，没有时创建并添加到 content 中，用以延伸作用
     */
    fun setStatusBarViewColor(activity: Activity, color: Int) {
        val director = m__m
        if (director != null && director.isRedirect("5ac175a3", 5)) {
            director.invocationDispatch("5ac175a3", 5, this, activity, color)
            return
        }
        // The content frame is the container, so a new bar is added as its last child and overlays
        // the top of the layout. An existing bar that is GONE is made visible again before it is
        // recolored.
        val decorView: ViewGroup = activity.findViewById<View>(android.R.id.content) as ViewGroup
        val mTranslucentView: View? = decorView.findViewById(translucentViewId)
        if (mTranslucentView != null) {
            if (mTranslucentView.visibility == View.GONE) {
                mTranslucentView.setVisibility(View.VISIBLE)
            }
            mTranslucentView.setBackgroundColor(color)
        } else {
            decorView.addView(createStatusBarView(activity, color))
        }
    }

    /**
     * 设置 window 的状态栏的背景色
     *
     * @param window Window
     * @param color  背景色
     */
    fun setStatusBarColor(window: Window, color: Int = ViewDisplayUtils.getColor(window.context, R.color.white_alpha_100)) {
        val director = m__m
        if (director != null && director.isRedirect("5ac175a3", 12)) {
            director.invocationDispatch("5ac175a3", 12, this, window, color)
            return
        }
        /** 设置状态栏背景色以及布局样式  */
        applyStatusBarColor(window,color)
        // applyStatusBarColor replaces systemUiVisibility with only the light-status flag.
        // setStatusBarLayout then ORs LAYOUT_STABLE onto that value and keeps the light flag.
        // Swapping these two calls would lose LAYOUT_STABLE on API 23 and above.
        setStatusBarLayout(window, true)
    }

    /**
     * 使状态栏透明，设置 Activity 的 ContentView、 View 的铺满整个屏幕（不需要状态栏和导航栏）
     *
     * @param window Window
     */
    fun setTransparentWindow(window: Window,setStatusBarLayout : Boolean = true) {
        val director = m__m
        if (director != null && director.isRedirect("5ac175a3", 14)) {
            director.invocationDispatch("5ac175a3", 14, this, window, setStatusBarLayout)
            return
        }
        // Draws transparent bar backgrounds, then hides both bars in immersive mode: a swipe from
        // the edge shows them, and they stay visible until hidden again.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        val decorView: View = window.decorView
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
        // From API 28, setStatusBarLayout chooses whether content may extend into the display
        // cutout along the short edges (true) or never into it (false). attributes is reassigned
        // so the edited params take effect.
        if (SDK_INT >= Build.VERSION_CODES.P){
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = if (setStatusBarLayout) WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES else WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
            window.attributes = lp
        }
    }

    /**
     * 全屏显示
     * isShowNavigationBar 为 false 时隐藏状态栏和导航栏,为 true 时只隐藏状态栏并把导航栏设为透明
     * systemBarsBehavior 为系统栏的交互行为,launcherModel 不为 null 时作为刘海屏的布局模式（仅 9.0 及以上）
     */
    fun Window.fullscreen(
            isShowNavigationBar:Boolean = true,
            systemBarsBehavior:Int = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
            launcherModel:Int? = if (SDK_INT >= Build.VERSION_CODES.P) WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES else null){
        val director = m__m
        if (director != null && director.isRedirect("5ac175a3", 15)) {
            director.invocationDispatch("5ac175a3", 15, this@StatusBarUtil, this, isShowNavigationBar, systemBarsBehavior, launcherModel)
            return
        }
        if (isShowNavigationBar){
            //设置导航栏为透明
            navigationBarColor = 0
        }
        // The compat insets controller does the hiding. systemBarsBehavior decides how hidden bars
        // come back; the default shows them transiently on a swipe.
        val windowInsetsController = WindowCompat.getInsetsController(this, decorView)
        // When the navigation bar stays visible, only statusBars() is hidden; otherwise
        // systemBars() hides the status and navigation bars together.
        val hideFlag = if (isShowNavigationBar) WindowInsetsCompat.Type.statusBars() else WindowInsetsCompat.Type.systemBars()
        windowInsetsController?.hide(hideFlag)
        windowInsetsController?.systemBarsBehavior = systemBarsBehavior
        val lp = attributes
        // A null launcherModel, the default below API 28, leaves the cutout mode unchanged.
        if (SDK_INT >= Build.VERSION_CODES.P) {
            launcherModel?.let {
                lp.layoutInDisplayCutoutMode = it
                attributes = lp
            }
        }
    }

    /**
     * 清除状态栏亮色模式（黑色字符图标模式，仅适用于 6.0 及以后版本）
     *
     * @param activity activity
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun clearLightStatusBar(activity: Activity) {
        val director = m__m
        if (director != null && director.isRedirect("5ac175a3", 10)) {
            director.invocationDispatch("5ac175a3", 10, this, activity)
            return
        }
        // Vendor modes are switched off first. On API 23 and above, the visibility is then
        // replaced with LAYOUT_FULLSCREEN alone, which drops LIGHT_STATUS_BAR and any other flag
        // set before, such as LAYOUT_STABLE or HIDE_NAVIGATION.
        setMiuiDarkMode(activity, false)
        setMeizuDarkMode(activity, false)
        if (SDK_INT >= 23) {
            val decorView: View = activity.window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    /**
     * 设置状态栏高亮模式（黑色字符图标模式，仅适用于 6.0 及以后版本）
     *
     * @param activity activity
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun setLightStatusBar(activity: Activity) {
        val director = m__m
        if (director != null && director.isRedirect("5ac175a3", 11)) {
            director.invocationDispatch("5ac175a3", 11, this, activity)
            return
        }
        // The vendor calls do nothing where their classes or fields are absent. On API 23 and
        // above, the visibility is replaced with LIGHT_STATUS_BAR plus LAYOUT_FULLSCREEN,
        // discarding other flags.
        setMiuiDarkMode(activity, true)
        setMeizuDarkMode(activity, true)
        if (SDK_INT >= 23) {
            val decorView: View = activity.window.decorView
            val option: Int = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            decorView.systemUiVisibility = option
        }
    }

    /**
     * 设置 miui 的状态栏字体高亮模式，失败时忽略
     *
     * @param activity Activity
     * @param dark     是否把状态栏字体及图标颜色设置为深色
     */
    fun setMiuiDarkMode(activity: Activity, dark: Boolean) {
        val director = m__m
        if (director != null && director.isRedirect("5ac175a3", 8)) {
            director.invocationDispatch("5ac175a3", 8, this, activity, dark)
            return
        }
        val clazz: Class<out Window?> = activity.window.javaClass
        try {
            // The flag value is read from MiuiWindowManager$LayoutParams. setExtraFlags(value,
            // mask) writes only the masked bit, so passing darkModeFlag as the value sets it and
            // passing 0 clears it. Where the class or method is missing, the exception is
            // swallowed.
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            val darkModeFlag = field.getInt(layoutParams)
            val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType!!,
                    Int::class.javaPrimitiveType)
            extraFlagField.invoke(activity.window, if (dark) darkModeFlag else 0, darkModeFlag)
        } catch (ignored: Exception) {
        }
    }

    /**
     * 设置 flyme 的状态栏字体高亮模式，失败时忽略
     *
     * @param activity Activity
     * @param dark     是否把状态栏字体及图标颜色设置为深色
     */
    fun setMeizuDarkMode(activity: Activity, dark: Boolean) {
        val director = m__m
        if (director != null && director.isRedirect("5ac175a3", 9)) {
            director.invocationDispatch("5ac175a3", 9, this, activity, dark)
            return
        }
        try {
            val window: Window = activity.window
            val lp: WindowManager.LayoutParams = window.attributes
            val darkFlag = WindowManager.LayoutParams::class.java
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java
                    .getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            // darkFlag is static, so it is read with a null receiver. The bit is ORed in to turn
            // dark icons on, or masked out with its inverse to turn them off, and other meizuFlags
            // bits are kept. For example, value 0b0110 with bit 0b0010 becomes 0b0100 when
            // clearing. Reassigning attributes applies the edited params.
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(lp)
            value = if (dark) {
                value or bit
            } else {
                value and bit.inv()
            }
            meizuFlags.setInt(lp, value)
            activity.window.attributes = lp
        } catch (ignored: Exception) {
        }
    }

    /**
     * 设置状态栏颜色，并切换为深色图标（仅适用于 6.0 及以后版本）
     *
     * @param window Window
     * @param color  状态栏颜色
     */
    fun applyStatusBarColor(window: Window, @ColorInt color: Int) {
        val director = m__m
        if (director != null && director.isRedirect("5ac175a3", 13)) {
            director.invocationDispatch("5ac175a3", 13, this, window, color)
            return
        }
        // Below API 23 nothing changes. From 23 the visibility is replaced with LIGHT_STATUS_BAR
        // alone, dropping layout flags set earlier, so callers that need them must add them
        // afterwards, as setStatusBarColor does.
        if (SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = color
            val decorView: View = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * 保持布局稳定，并按 marginTop 开启或清除状态栏深色图标（仅适用于 6.0 及以后版本）
     */
    fun setStatusBarLayout(window: Window, marginTop: Boolean) {
        val director = m__m
        if (director != null && director.isRedirect("5ac175a3", 3)) {
            director.invocationDispatch("5ac175a3", 3, this, window, marginTop)
            return
        }
        val decorView: View = window.decorView
        // Reads the current flags and ORs in LAYOUT_STABLE, so earlier settings survive. On API 23
        // and above, marginTop true adds the light-status flag and false clears only that bit.
        var option = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (SDK_INT >= Build.VERSION_CODES.M) {
            if (marginTop) {
                option = option or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                option = option and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
        decorView.systemUiVisibility = option
    }

    /**
     * 生成一个和状态栏大小相同的彩色矩形条
     *
     * @param activity    Activity
     * @param color       状态栏颜色
     * @return            状态栏矩形条
     */
    fun createStatusBarView(activity: Activity, color: Int): View {
        val director = m__m
        if (director != null && director.isRedirect("5ac175a3", 6)) {
            return director.invocationDispatch("5ac175a3", 6, this, activity, color) as View
        }
        val statusBarView = View(activity)
        // The bar is full width and exactly the system status bar height, so it fills the area
        // behind a translucent status bar when placed at the top of the content frame.
        val layoutParams: ViewGroup.LayoutParams? = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getStatusBarHeight(activity))
        statusBarView.layoutParams = layoutParams
        statusBarView.setBackgroundColor(color)
        statusBarView.id = translucentViewId
        return statusBarView
    }

    fun getStatusBarHeight(context: Context): Int {
        val director = m__m
        if (director != null && director.isRedirect("5ac175a3", 4)) {
            return director.invocationDispatch("5ac175a3", 4, this, context) as Int
        }
        // Looks up the platform dimen status_bar_height by name. getDimensionPixelSize returns it
        // as whole pixels for the current density.
        val resourceId: Int = context.getResources().getIdentifier("status_bar_height", "dimen", "android")
        return context.getResources().getDimensionPixelSize(resourceId)
    }

    /**
     * 背景全透明，清除 window 的半透明标记
     */
    fun clearSemiTransparentColor(window: Window) {
        val director = m__m
        if (director != null && director.isRedirect("5ac175a3", 7)) {
            director.invocationDispatch("5ac175a3", 7, this, window)
            return
        }
        // From API 24, sets the private mSemiTransparentStatusBarColor field of the internal
        // DecorView class to transparent through reflection. If the class or field cannot be found
        // or written, the exception is swallowed and nothing changes.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            try {
                val decorClazz = Class.forName("com.android.internal.policy.DecorView")
                val mSemiTransparentStatusBarColorField = decorClazz.getDeclaredField("mSemiTransparentStatusBarColor")
                mSemiTransparentStatusBarColorField.setAccessible(true)
                mSemiTransparentStatusBarColorField.setInt(window.getDecorView(), Color.TRANSPARENT)
            } catch (e: Exception) {
            }
        }
    }

}
