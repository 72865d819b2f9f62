/*
 * Gathers app-wide helpers in one Kotlin object: an Application holder, view visibility, RxBinding
 * click throttling and double-click detection, number parsing, storage paths, custom toasts, APK
 * install and notification-settings intents, RPC request headers, text spans, simple dialogs, date
 * and number formatting, Unicode unescaping and parameter signing. Most members first copy
 * runtimeDirector. When it is non-null and isRedirect accepts the member's fixed key and index,
 * the arguments go to invocationDispatch and its result replaces the body. setApplication must run
 * before any member that reads app, because app is lateinit. lastRunTime is shared by
 * runIfIntervalElapsed and its getter and setter, currentToast links successive showToast calls,
 * and dateFormatCache is shared by every formatTimestamp call.
 */
package app.util4

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.h5log.WalletDataCenter
import com.landaren.hotfix.runtime.patch.EmptyArgs
import app.language.LocaleManager
import app.log.Logger
import app.res.R
import app.text.RuntimeConfigLoader
import channel.ChannelUtils
import com.jakewharton.rxbinding3.view.clicks
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import com.didiglobal.booster.instrument.ShadowToast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.io.File
import java.lang.reflect.Method
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.system.exitProcess
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.os.Handler
import android.os.Looper
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import app.build.BuildConfig
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URLEncoder
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.regex.Pattern

/**
 * Singleton holding every helper. Its mutable fields (app, lastRunTime, currentToast,
 * dateFormatCache) are plain object fields, so all callers on all threads see the same values.
 */
object AppUtils {

/**
 * Read at the top of most members. While it is null, every member runs its own body. Each member
 * passes its own index with the shared key, for example 0 for getApplication and 1 for
 * setApplication, so isRedirect can decide member by member.
 */
private var runtimeDirector: RuntimeDirector? = null

/**
 * Assigned only by setApplication. getApplication, the path helpers, the toast helpers,
 * isNetworkConnected, getStringRes and getRpcHeaders read it directly, so calling any of them
 * first throws UninitializedPropertyAccessException.
 */
private lateinit var app: Application

/**
 * Epoch milliseconds of the last run accepted by runIfIntervalElapsed. It starts at 0, so the
 * first call runs as soon as the clock is beyond intervalMs, which is effectively always.
 */
private var lastRunTime = 0L

/**
 * One Gson instance, returned by getGson and used by toObject. Gson instances can be reused across
 * threads.
 */
private val gson = Gson()

/**
 * Returns whatever setApplication stored, unless the call is redirected.
 */
fun getApplication(): Application {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 0)) {
            return runtimeDirector.invocationDispatch("46c288e", 0, null, *EmptyArgs.EMPTY) as Application
        }
    }
    return app
}

/**
 * Must be called before any helper that reads app. Calling it again replaces the stored
 * Application.
 */
fun setApplication(application: Application) {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 1)) {
            runtimeDirector.invocationDispatch("46c288e", 1, null, application)
            return
        }
    }
    app = application
}

/**
 * Returns Color.TRANSPARENT (0) when the context or its resources are null or resId is negative. A
 * non-negative id that does not exist still reaches ContextCompat.getColor, which throws
 * Resources.NotFoundException.
 */
fun getColorSafe(context: Context?, resId: Int): Int {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 2)) {
            return runtimeDirector.invocationDispatch("46c288e", 2, null, context, resId) as Int
        }
    }
    return if (context != null && context.resources != null && resId > -1) ContextCompat.getColor(
        context,
        resId
    ) else Color.TRANSPARENT
}

/**
 * Uses the same guard as getColorSafe, but falls back to a new, empty and transparent
 * ColorDrawable. Null is returned only when ContextCompat.getDrawable itself returns null.
 */
fun getDrawableSafe(context: Context?, resId: Int): Drawable? {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 3)) {
            return runtimeDirector.invocationDispatch(
                "46c288e",
                3,
                null,
                context,
                resId
            ) as Drawable?
        }
    }
    return if (context != null && context.resources != null && resId > -1) ContextCompat.getDrawable(
        context,
        resId
    ) else ColorDrawable()
}

fun show(view: View) {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 4)) {
            runtimeDirector.invocationDispatch("46c288e", 4, null, view)
            return
        }
    }
    view.visibility = View.VISIBLE
}

fun setInvisible(view: View) {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 6)) {
            runtimeDirector.invocationDispatch("46c288e", 6, null, view)
            return
        }
    }
    view.visibility = View.INVISIBLE
}

/**
 * Reads the system Resources' display metrics, not an Activity's, so the value describes the
 * default display rather than the current window. It is recomputed on every access.
 */
val screenHeight: Int
    get() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect("46c288e", 7)) {
                return runtimeDirector.invocationDispatch("46c288e", 7, null, *EmptyArgs.EMPTY) as Int
            }
        }
        val m = Resources.getSystem().displayMetrics
        return m.heightPixels
    }
val screenWidth: Int
    get() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect("46c288e", 8)) {
                return runtimeDirector.invocationDispatch("46c288e", 8, null, *EmptyArgs.EMPTY) as Int
            }
        }
        val m = Resources.getSystem().displayMetrics
        return m.widthPixels
    }

/**
 * Overwrites the same lastRunTime that runIfIntervalElapsed checks. Setting it to the current time
 * suppresses the next run for a full interval.
 */
fun setLastRunTime(time: Long) {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 10)) {
            runtimeDirector.invocationDispatch("46c288e", 10, null, time)
            return
        }
    }
    lastRunTime = time
}

fun getLastRunTime(): Long {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 9)) {
            return runtimeDirector.invocationDispatch("46c288e", 9, null, *EmptyArgs.EMPTY) as Long
        }
    }
    return lastRunTime
}

/**
 * Runs execute only when strictly more than intervalMs has passed since lastRunTime. For example,
 * with lastRunTime 1000 and intervalMs 500, a call at 1500 is skipped and a call at 1501 runs.
 */
fun runIfIntervalElapsed(intervalMs: Long, execute: Function0<Unit>) {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 11)) {
            runtimeDirector.invocationDispatch("46c288e", 11, null, intervalMs, execute)
            return
        }
    }
    val currentTime = System.currentTimeMillis()
    if (currentTime - lastRunTime > intervalMs) {
        execute.invoke() // 执行方法
        // The time is read again after execute, so the next interval is measured from when execute
        // finished. If execute throws, lastRunTime keeps its old value and the next call runs
        // again.
        lastRunTime = System.currentTimeMillis() // 更新上次执行时间
    }
}

/**
 * Converts with the system display density and truncates toward zero. For example, 10 dp at
 * density 2.75 is 27.5, returned as 27. Any Number is accepted through toFloat.
 */
fun dp2px(dp: Number): Int {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 12)) {
            return runtimeDirector.invocationDispatch(
                "46c288e",
                12,
                null,
                dp
            ) as Int
        }
    }
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp.toFloat(),
        Resources.getSystem().displayMetrics
    ).toInt()
}

/**
 * 替代原生的 setOnClickListener
 */
fun setSafeClickListener(view: View, onClick: (() -> Unit)) {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 13)) {
            runtimeDirector.invocationDispatch("46c288e", 13, null, view, onClick)
            return
        }
    }
    // Delegates to throttleClick, so after an accepted tap, further taps within 500 ms are
    // dropped.
    throttleClick(view) {
        onClick.invoke()
    }
}

/**
 * Works like setSafeClickListener, but the caller chooses the throttle window in milliseconds.
 */
fun setThrottledClickListener(
    view: View,
    delayMilliseconds: Long,
    onClick: (() -> Unit)
) {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 14)) {
            runtimeDirector.invocationDispatch(
                "46c288e",
                14,
                null,
                view,
                delayMilliseconds,
                onClick
            )
            return
        }
    }
    throttleFirstClick(view, delayMilliseconds) {
        onClick.invoke()
    }
}

/**
 * 控件防抖
 */
@SuppressLint("CheckResult")
fun throttleClick(view: View, action: Consumer<Any>) {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 15)) {
            runtimeDirector.invocationDispatch("46c288e", 15, null, view, action)
            return
        }
    }
    // throttleFirst passes the first click and ignores clicks until 500 ms have elapsed.
    // Subscribing installs the view's OnClickListener, replacing any listener set earlier. The
    // returned Disposable is discarded, which is why CheckResult is suppressed. Stream errors go
    // to PrintStackErrorConsumer.
    view.clicks()
        .throttleFirst(500L, TimeUnit.MILLISECONDS)
        .subscribe(
            action, PrintStackErrorConsumer
        )
}

/**
 * 控件防抖
 */
@SuppressLint("CheckResult")
fun throttleFirstClick(
    view: View,
    delayMilliseconds: Long,
    action: Consumer<Any>
) {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 16)) {
            runtimeDirector.invocationDispatch(
                "46c288e",
                16,
                null,
                view,
                delayMilliseconds,
                action
            )
            return
        }
    }
    // Uses the same pattern as throttleClick, but with the caller's window and
    // PrintStackErrorConsumerB as the error handler.
    view.clicks()
        .throttleFirst(delayMilliseconds, TimeUnit.MILLISECONDS)
        .subscribe(action, PrintStackErrorConsumerB)
}

// 设置双击监听器
@SuppressLint("CheckResult")
fun setDoubleClickListener(
    v: View,
    action: (() -> Unit)
) {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 17)) {
            runtimeDirector.invocationDispatch("46c288e", 17, null, v, action)
            return
        }
    }
    // share() lets the buffer and its debounce boundary use a single click subscription. Without
    // it, each subscription would install its own OnClickListener, and the second would replace
    // the first.
    val clicks = v.clicks().share()
    // Groups clicks into bursts. debounce fires once 200 ms pass with no new click, and buffer
    // then emits every click collected so far. For example, taps at 0 and 150 ms give a list of 2
    // at about 350 ms.
    clicks
        .buffer(clicks.debounce(200L, TimeUnit.MILLISECONDS))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : Consumer<List<Unit>> {
            // This anonymous consumer has its own runtimeDirector and key, separate from the
            // enclosing object's.
            private var runtimeDirector: RuntimeDirector? = null

            override fun accept(list: List<Unit>?) {
                val runtimeDirector = runtimeDirector
                if (runtimeDirector != null) {
                    if (runtimeDirector.isRedirect("-1403a692", 0)) {
                        runtimeDirector.invocationDispatch(
                            "-1403a692",
                            0,
                            this,
                            list
                        )
                        return
                    }
                }
                // Any burst of two or more clicks runs action once, so a triple tap also counts. A
                // single tap gives a list of 1 and does nothing.
                if (list!!.size >= 2) {
                    // 执行方法
                    action.invoke()
                }
            }
        }, NoopErrorConsumer)
}

/**
 * Subscription and disposal happen on the io scheduler, and downstream callbacks are delivered on
 * the main thread. Wrap the source before subscribing, for example
 * applySchedulers(source).subscribe(...).
 */
fun <T> applySchedulers(observable: Observable<T>): Observable<T> {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 31)) {
            @Suppress("UNCHECKED_CAST")
            return runtimeDirector.invocationDispatch("46c288e", 31, null, observable) as Observable<T>
        }
    }
    return observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}

/**
 * Returns app-specific storage and needs no storage permission.
 */
fun getFilesPath(): String {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 43)) {
            return runtimeDirector.invocationDispatch(
                "46c288e",
                43,
                null,
                *EmptyArgs.EMPTY
            ) as String
        }
    }
    // When external storage is mounted, the external files directory is preferred. If
    // getExternalFilesDir returns null, the internal filesDir is used. An empty string is returned
    // only when filesDir itself is null.
    return if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
        val externalFilesDir = app.getExternalFilesDir(null)
        externalFilesDir?.path ?: app.filesDir.path
    } else {
        val files = app.filesDir
        files?.path ?: ""
    }
}

/**
 * Chooses in the same order as getFilesPath, but uses the external cache directory, then the
 * internal cacheDir, then an empty string.
 */
fun getCachePath(): String {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 42)) {
            return runtimeDirector.invocationDispatch("46c288e", 42, null, *EmptyArgs.EMPTY) as String
        }
    }
    return if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
        val externalCacheDir = app.externalCacheDir
        externalCacheDir?.path ?: app.cacheDir.path
    } else {
        val cacheDir = app.cacheDir
        cacheDir?.path ?: ""
    }
}

/**
 * Skips when either path is empty. The Boolean returned by renameTo is not passed back to the
 * caller.
 */
fun renameFile(fromPath: String, toPath: String) {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 45)) {
            runtimeDirector.invocationDispatch("46c288e", 45, null, fromPath, toPath)
            return
        }
    }
    if (!TextUtils.isEmpty(fromPath) && !TextUtils.isEmpty(toPath)) {
        val from = File(fromPath)
        val to = File(toPath)
        from.renameTo(to)
    }
}

/**
 * Deletes depth-first. Children are removed before their directory, because File.delete only
 * removes empty directories. A path that does not exist is left untouched.
 */
fun deleteRecursively(dir: File) {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 44)) {
            runtimeDirector.invocationDispatch("46c288e", 44, null, dir)
            return
        }
    }
    if (dir.isDirectory) {
        Logger.debug("删除本地cache目录 :" + dir.absolutePath)
        val children = dir.listFiles()
        for (child in children) {
            deleteRecursively(child)
        }
        // Runs after the loop has emptied the directory, so the directory itself can now be
        // removed.
        dir.delete()
    } else {
        if (dir.exists()) {
            Logger.debug("删除本地文件 :" + dir.name)
            dir.delete()
        }
    }
}

/**
 * Returns the direct children of dir, least recently modified first. The list is empty when dir is
 * not a directory or cannot be listed, because listFiles then returns null.
 */
fun listFilesSorted(dir: File): List<File> {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 46)) {
            @Suppress("UNCHECKED_CAST")
            return runtimeDirector.invocationDispatch(
                "46c288e",
                46,
                null,
                dir
            ) as List<File>
        }
    }
    val fileList: MutableList<File> = ArrayList()
    val files = dir.listFiles()
    if (files != null) {
        for (file in files) {
            fileList.add(file)
        }
        // Sorts fileList in place. This works because fileList is an ArrayList.
        sortFilesByTime(fileList)
    }
    return fileList
}

/**
 * Sorts the passed list in place even though its type is read-only List, so callers must pass a
 * mutable list. An immutable list throws UnsupportedOperationException. Files with equal
 * timestamps keep their relative order, because Collections.sort is stable.
 */
fun sortFilesByTime(fileList: List<File>) {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 47)) {
            runtimeDirector.invocationDispatch("46c288e", 47, null, fileList)
            return
        }
    }
    // 按最后修改时间升序排列
    Collections.sort(
        fileList,
        Comparator { f1, f2 ->
            f1.lastModified().compareTo(f2.lastModified())
        })

}

/**
 * Needs a view attached to a window. The view's windowToken identifies the window whose keyboard
 * is closed, and the token is null until the view is attached.
 */
fun hideKeyboard(it: View) {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 21)) {
            runtimeDirector.invocationDispatch("46c288e", 21, null, it)
            return
        }
    }
    val imm = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(it.windowToken, 0) // 强制隐藏键盘
}

/**
 * showSoftInput is directed at this view, which normally needs input focus before the keyboard
 * appears.
 */
fun showKeyboard(it: View) {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 20)) {
            runtimeDirector.invocationDispatch("46c288e", 20, null, it)
            return
        }
    }
    val imm = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(it, 0) // 强制显示键盘
}

/**
 * Uses GONE rather than INVISIBLE for false, so the hidden view also gives up its layout space.
 */
fun setVisibleOrGone(view: View, isShow: Boolean) {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 19)) {
            runtimeDirector.invocationDispatch("46c288e", 19, null, view, isShow)
            return
        }
    }
    view.visibility = if (isShow) View.VISIBLE else View.GONE
}

fun setGone(view: View) {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 5)) {
            runtimeDirector.invocationDispatch("46c288e", 5, null, view)
            return
        }
    }
    view.visibility = View.GONE
}

/**
 * A null input gives defaultValue through the elvis operator. Blank text, decimals such as "1.5"
 * and out-of-range values such as "3000000000" throw NumberFormatException and also give
 * defaultValue.
 */
fun parseIntOrDefault(input: String?, defaultValue: Int = 0): Int {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 22)) {
            return runtimeDirector.invocationDispatch(
                "46c288e",
                22,
                null,
                input,
                defaultValue
            ) as Int
        }
    }
    return try {
        input?.toInt()
    } catch (e: NumberFormatException) {
        defaultValue
    } ?: defaultValue
}

fun parseDoubleOrDefault(input: String?, defaultValue: Double = 0.0): Double {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 23)) {
            return runtimeDirector.invocationDispatch(
                "46c288e",
                23,
                null,
                input,
                defaultValue
            ) as Double
        }
    }
    return try {
        input?.toDouble()
    } catch (e: NumberFormatException) {
        defaultValue
    } ?: defaultValue
}

/**
 * Follows the same rules as parseDoubleOrDefault, but the fallback is always 0f.
 */
fun parseFloatOrZero(input: String?): Float {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 25)) {
            return runtimeDirector.invocationDispatch("46c288e", 25, null, input) as Float
        }
    }
    return try {
        input?.toFloat()
    } catch (e: NumberFormatException) {
        0f
    } ?: 0f
}

/**
 * A null input, text that is not an integer, and values beyond the Long range all give 0L.
 */
fun parseLongOrZero(input: String?): Long {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 24)) {
            return runtimeDirector.invocationDispatch(
                "46c288e",
                24,
                null,
                input
            ) as Long
        }
    }
    return try {
        input?.toLong()
    } catch (e: NumberFormatException) {
        0L
    } ?: 0L
}

/**
 * Formats as #AARRGGBB in uppercase hex, alpha first. For example, opaque red 0xFFFF0000 gives
 * "#FFFF0000" and fully transparent gives "#00000000".
 */
fun colorToHex(color: Int): String {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 27)) {
            return runtimeDirector.invocationDispatch(
                "46c288e",
                27,
                null,
                color
            ) as String
        }
    }
    val alpha = Color.alpha(color)
    val red = Color.red(color)
    val green = Color.green(color)
    val blue = Color.blue(color)

    return String.format("#%02X%02X%02X%02X", alpha, red, green, blue)
}

/**
 * Both color strings come from the same resource, so the same #AARRGGBB value fills the first and
 * fourth template arguments. minutes passes through abs, so -30 and 30 produce the same text.
 */
fun formatFreeTime(
    minutes: Long,
    context: Context,
    numSize: Int
): String {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 26)) {
            return runtimeDirector.invocationDispatch(
                "46c288e",
                26,
                null,
                minutes,
                context,
                numSize
            ) as String
        }
    }
    val colorsId = R.color.text_brand_2
    val strServerType =
        colorToHex(ContextCompat.getColor(context, colorsId))
    val strMinutes =
        colorToHex(ContextCompat.getColor(context, colorsId))

    // Argument order must match the "format_free_time_min" template held by LocaleManager: color,
    // numSize, minutes, color.
    return LocaleManager.format(
        "format_free_time_min",
        strServerType,
        numSize,
        abs(minutes),
        strMinutes
    )
}

/**
 * Falls back to a fixed channel name when ChannelUtils returns no info, a null channel or an empty
 * string. The !! is reached only when s is non-empty.
 */
fun getChannel(context: Context): String {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 55)) {
            return runtimeDirector.invocationDispatch(
                "46c288e",
                55,
                null,
                context
            ) as String
        }
    }
    val s = ChannelUtils.getChannelInfo(context)?.getChannel()
    return if (TextUtils.isEmpty(s)) "mihoyo" else s!!
}

/**
 * Returns an empty string when the package cannot be found or declares no versionName. The stack
 * trace is printed, but nothing is thrown.
 */
fun getVersionName(context: Context): String {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 30)) {
            return runtimeDirector.invocationDispatch(
                "46c288e",
                30,
                null,
                context
            ) as String
        }
    }
    var versionName = ""
    try {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        versionName = info.versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return versionName
}

/**
 * Returns a fixed literal rather than reading the package, so it can differ from getVersionName.
 * It feeds the x-rpc-app_version header.
 */
val appVersion: String
    get() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect("46c288e", 54)) {
                return runtimeDirector.invocationDispatch("46c288e", 54, null, *EmptyArgs.EMPTY) as String
            }
        }
        return "4.4.0"
    }

/**
 * Reports ForegroundTracker's foreground state. showToast uses it to drop toasts that are not
 * server toasts while the app is in the background.
 */
fun isServiceFlagOn(): Boolean {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 29)) {
            return runtimeDirector.invocationDispatch("46c288e", 29, null, *EmptyArgs.EMPTY) as Boolean
        }
    }
    return ForegroundTracker.getInstance().isInForeground()
}

/**
 * Returns the same value as the overload with no arguments.
 */
fun isServiceFlagOn(context: Context): Boolean {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 28)) {
            return runtimeDirector.invocationDispatch(
                "46c288e",
                28,
                null,
                context
            ) as Boolean
        }
    }
    return ForegroundTracker.getInstance().isInForeground()
}

/**
 * True only when an active network exists and is both available and connected. The
 * missing-permission lint check is suppressed, and ConnectivityManager needs ACCESS_NETWORK_STATE.
 */
@SuppressLint("MissingPermission")
fun isNetworkConnected(): Boolean {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 32)) {
            return runtimeDirector.invocationDispatch("46c288e", 32, null, *EmptyArgs.EMPTY) as Boolean
        }
    }
    val connectivityManager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetworkInfo = connectivityManager.activeNetworkInfo
    return activeNetworkInfo != null && activeNetworkInfo.isAvailable && activeNetworkInfo.isConnected
}

fun showToastRes(
    @StringRes stringId: Int,
    isOneToast: Boolean = true,
    isServer: Boolean = false,
    @DrawableRes drawableId: Int = R.drawable.toast_notice
) {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 33)) {
            runtimeDirector.invocationDispatch(
                "46c288e",
                33,
                null,
                stringId,
                isOneToast,
                isServer,
                drawableId
            )
            return
        }
    }
    // Passes duration 0, which equals Toast.LENGTH_SHORT, so showToastRes always shows short
    // toasts.
    showToast(app.getString(stringId), isOneToast, isServer, 0, drawableId)
}

fun showToast(
    message: String?,
    isOneToast: Boolean = true,
    isServer: Boolean = false,
    duration: Int = Toast.LENGTH_SHORT,
    @DrawableRes drawableId: Int = R.drawable.toast_notice
) {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 34)) {
            runtimeDirector.invocationDispatch(
                "46c288e",
                34,
                null,
                message,
                isOneToast,
                isServer,
                duration,
                drawableId
            )
            return
        }
    }
    // Null or empty messages are ignored before any inflation.
    if (message.isNullOrEmpty()) return
    if (!isServer) {
        // Toasts that are not server toasts are dropped while isServiceFlagOn reports false.
        // Server toasts skip this check.
        if (!isServiceFlagOn(app)) {
            return
        }
    }
    // Cancelling the last toast makes the new one replace it instead of waiting in the system
    // queue. With isOneToast false, both stay queued.
    if (isOneToast) currentToast?.cancel()

    // 加载自定义布局
    val layout = LayoutInflater.from(app).inflate(R.layout.view_toast, null)

    // The !! requires view_toast to contain mToastTv. A layout without that id throws
    // NullPointerException.
    val textView = layout.findViewById<TextView>(R.id.mToastTv)!!

    //文字
    textView.text = message

    // Passing -1 keeps the icon already set in the layout. Any other value must be a valid
    // drawable id.
    if (drawableId != -1) {
        // 设置图标
        val toastIcon = layout.findViewById<ImageView>(R.id.ivIcon)!!
        toastIcon.setImageResource(drawableId)
    }

    FontUtil.applyCustomFont(layout)

    // 创建Toast 设置位置、持续时间和自定义视图
    val toast = Toast(app).apply {
        setGravity(Gravity.CENTER, 0, 0) // 将Toast设置在屏幕中央
        view = layout // 设置自定义布局文件
        setDuration(duration) // 设置Toast持续时间
    }
    // Stored before showing, and on every call even when isOneToast is false, so the next
    // one-toast call cancels this most recent toast.
    currentToast = toast
    // 显示Toast
    ShadowToast.show(toast)
}

/**
 * The reified T lets the anonymous TypeToken capture the full generic type, so
 * toObject<List<Item>>(json) keeps the element type. It goes through getGson, so a redirected Gson
 * applies too. Malformed JSON throws JsonSyntaxException.
 */
inline fun <reified T> toObject(json: String): T {
    return getGson().fromJson(json, object : TypeToken<T>() {}.type)
}

/**
 * Works like toObject, but uses the Gson passed in, for callers with a custom configuration.
 */
inline fun <reified T> fromJson(gson: Gson, json: String): T {
    return gson.fromJson(json, object : TypeToken<T>() {}.type)
}

fun getGson(): Gson {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 35)) {
            return runtimeDirector.invocationDispatch(
                "46c288e",
                35,
                null,
                *EmptyArgs.EMPTY
            ) as Gson
        }
    }
    return gson
}

/**
 * Resolves against the stored Application, so the app's current resource configuration decides the
 * language.
 */
fun getStringRes(stringId: Int): String {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 36)) {
            return runtimeDirector.invocationDispatch("46c288e", 36, null, stringId) as String
        }
    }
    return app.getString(stringId)
}

/**
 * 判断应用是否已安装
 * @param context 上下文对象
 * @param packageName 应用包名
 * @return 是否已安装
 */
fun isPackageInstalled(context: Context, packageName: String): Boolean {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 49)) {
            return runtimeDirector.invocationDispatch(
                "46c288e",
                49,
                null,
                context,
                packageName
            ) as Boolean
        }
    }
    // An empty package name is rejected before any PackageManager lookup.
    return if (TextUtils.isEmpty(packageName)) {
        false
    } else try {
        // GET_UNINSTALLED_PACKAGES also matches packages that were removed with their data kept.
        // On Android 11 and later, another app is visible only if the manifest declares it in
        // queries; otherwise NameNotFoundException yields false.
        context.packageManager.getApplicationInfo(
            packageName,
            PackageManager.GET_UNINSTALLED_PACKAGES
        )
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/**
 * Builds the install intent without starting it. From API 24, file URIs cannot be shared with
 * other apps, so the file goes through FileProvider instead.
 */
fun buildInstallIntent(context: Context, localPath: String): Intent {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 41)) {
            return runtimeDirector.invocationDispatch(
                "46c288e",
                41,
                null,
                context,
                localPath
            ) as Intent
        }
    }
    val apkFile = File(localPath)
    val intent = Intent(Intent.ACTION_VIEW)
    if (Build.VERSION.SDK_INT >= 24) {
        // Grants the installer temporary read access to the content URI. Without it, the installer
        // cannot open the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The authority packageName + ".fileProvider" must match a provider declared in the
        // manifest whose paths cover localPath. Otherwise getUriForFile throws
        // IllegalArgumentException.
        val fileUri = FileProvider.getUriForFile(
            context, context.packageName + ".fileProvider",
            apkFile
        )
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive")
    } else {
        val fileUri = Uri.fromFile(apkFile)
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive")
        // Only this branch adds NEW_TASK. For API 24 and later, installApk adds it after resolving
        // the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    return intent
}

/**
 * 安装APK
 */
fun installApk(
    context: Context,
    localPath: String
) {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 40)) {
            runtimeDirector.invocationDispatch("46c288e", 40, null, context, localPath)
            return
        }
    }
    // A missing file is only logged, and the method returns without starting anything.
    val file = File(localPath)
    if (!file.exists()) {
        Logger.debug("download installapk file not exits $localPath")
        return
    }
    Logger.debug("download installapk apkFile : " + file.getAbsoluteFile())
    try {
        val intent = buildInstallIntent(context, localPath)
        // Resolving the intent first means that when no installer activity exists, nothing starts,
        // instead of startActivity throwing ActivityNotFoundException.
        val activitys: List<ResolveInfo> =
            context.packageManager.queryIntentActivities(intent, 0)
        if (activitys.size > 0) {
            // NEW_TASK lets a non-Activity context such as the Application start the installer.
            // Adding it again to pre-24 intents changes nothing.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    } catch (e: Throwable) {
        // Any failure, including a FileProvider misconfiguration from buildInstallIntent, is
        // printed and swallowed.
        e.printStackTrace()
    }
}

/**
 * 读取保存的签到时间，任一字段为 -1 时返回 0
 */
val signInTime: Long
    get() {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect("46c288e", 38)) {
                return runtimeDirector.invocationDispatch(
                    "46c288e",
                    38,
                    null,
                    *EmptyArgs.EMPTY
                ) as Long
            }
        }
        // Five separate preference reads. If any of them is -1, the time is treated as unset.
        val mYear = SPUtils.getSharedPreferences().getInt("sign_in_year")
        val mMonth = SPUtils.getSharedPreferences().getInt("sign_in_month")
        val mDayOfMonth = SPUtils.getSharedPreferences().getInt("sign_in_day_of_month")
        val mHourOfDay = SPUtils.getSharedPreferences().getInt("sign_in_hour_of_day")
        val mMinute = SPUtils.getSharedPreferences().getInt("sign_in_minute")
        if (mYear == -1 || mMonth == -1 || mDayOfMonth == -1 || mHourOfDay == -1 || mMinute == -1) {
            return 0L
        }
        val c = Calendar.getInstance()
        // The indexing operator calls Calendar.set(year, month, day, hour, minute). Calendar
        // months are zero-based, so the stored month must be too, with 0 meaning January.
        c[mYear, mMonth, mDayOfMonth, mHourOfDay] = mMinute

        // Seconds and milliseconds keep the values from getInstance, so two reads of the same
        // stored time can differ by up to a minute.
        return c.time.time
    }

/**
 * 判断是否开启应用通知权限
 */
fun isNotificationEnabled(mContext: Context): Boolean {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 50)) {
            return runtimeDirector.invocationDispatch(
                "46c288e",
                50,
                null,
                mContext
            ) as Boolean
        }
    }
    // On Android 13 and later, only the runtime POST_NOTIFICATIONS grant is checked. On older
    // versions, the user's notification toggle is read through NotificationManagerCompat.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        return ContextCompat.checkSelfPermission(
            mContext,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }
    val mNotificationManagerCompat = NotificationManagerCompat.from(mContext)
    return mNotificationManagerCompat.areNotificationsEnabled()
}

/**
 * 跳转应用权限设置页面
 */
fun startNotificationSettings(activity: Activity) {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 51)) {
            runtimeDirector.invocationDispatch("46c288e", 51, null, activity)
            return
        }
    }
    // One Intent object serves both attempts, so the extras put in the first attempt are still
    // present when the fallback changes the action.
    val intent = Intent()
    try {
        // android 8.0引导
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, activity.applicationInfo.uid)
        } else {
            // android 8.0 以下
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        }
        // These extra keys are added on every version, in addition to the Settings extras above.
        intent.putExtra("app_package", activity.packageName)
        intent.putExtra("app_uid", activity.applicationInfo.uid)
        activity.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        try {
            // 找不到通知设置页时，跳转应用详情页
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.putExtra("package", activity.packageName)
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

fun getQueryParameter(url: String, queryName: String): String? {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 39)) {
            return runtimeDirector.invocationDispatch(
                "46c288e",
                39,
                null,
                url,
                queryName
            ) as String?
        }
    }
    // Returns null when url or queryName is empty. It also returns null when the parameter is
    // absent, because Uri.getQueryParameter returns null in that case.
    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(queryName)) {
        return null
    }
    val uri = Uri.parse(url)
    return try {
        // Returns the decoded value of the first occurrence. On URIs that are not hierarchical,
        // such as mailto: links, this throws UnsupportedOperationException, and the method then
        // returns an empty string instead of null.
        uri.getQueryParameter(queryName)
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
        ""
    }
}

fun parseUri(uri: String?): Uri? {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 37)) {
            return runtimeDirector.invocationDispatch(
                "46c288e",
                37,
                null,
                uri
            ) as Uri?
        }
    }
    // Null and empty input give null. Uri.parse does not validate, so any other text yields a Uri
    // object.
    if (TextUtils.isEmpty(uri)) {
        return null
    }
    return Uri.parse(uri)
}

//' 读取rpc相关的请求头
fun getRpcHeaders(): MutableMap<String, String> {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 52)) {
            @Suppress("UNCHECKED_CAST")
            return runtimeDirector.invocationDispatch(
                "46c288e",
                52,
                null,
                *EmptyArgs.EMPTY
            ) as MutableMap<String, String>
        }
    }
    // Builds a new mutable map on each call, so callers may add headers. Every value is gathered
    // at call time, so changes to channel, device id or language are picked up.
    return mutableMapOf(
        "x-rpc-client_type" to "2",
        "x-rpc-app_version" to appVersion,
        "x-rpc-sys_version" to Build.VERSION.RELEASE,
        "x-rpc-channel" to getChannel(app),
        "x-rpc-device_id" to DeviceInfo4.getDeviceId(app),
        "x-rpc-device_name" to DeviceInfo4.getDeviceModel(),
        "x-rpc-device_model" to Build.MODEL,
        "x-rpc-app_id" to RuntimeConfigLoader.runtimeConfig.appEnv.appUpgrade.appId,
        "x-rpc-vendor_id" to WalletDataCenter.platformType
    ).apply {
        put("x-rpc-cg_game_biz", "hk4e_cn")
        put("x-rpc-op_biz", "clgm_cn")
        // When the stored code read with the true flag is "zh", the code read without the flag is
        // sent instead. Either way, the value is lowercased with the default locale.
        val strLanguage =
            if (LanguageManager.getSpLanguageCode(true) == "zh") {
                LanguageManager.getSpLanguageCode().lowercase(Locale.getDefault())
            } else {
                LanguageManager.getSpLanguageCode(true)
                    .lowercase(Locale.getDefault())
            }
        put("x-rpc-language", strLanguage)
        // Sends the same channel value as x-rpc-channel under a second name.
        put("x-rpc-cps", getChannel(app))
        put("x-rpc-cg_game_id", WalletDataCenter.returnUrl)
        // Set only when the debug panel is on and the stored key_switch_preview switch is on.
        if (isPreviewEnabled()) {
            put("x-rpc-preview", "1")
        }
        // Depends only on the debug panel flag, regardless of the preview switch.
        if (isDebugPanelEnabled()) {
            put("x-rpc-cover-session", "ZennoRio_Android_4.4.0_hk4e_cn")
        }
    }
}

//' 是否开启预览
fun isPreviewEnabled(): Boolean {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 53)) {
            return runtimeDirector.invocationDispatch(
                "46c288e",
                53,
                null,
                *EmptyArgs.EMPTY
            ) as Boolean
        }
    }
    // The && short-circuits, so the preference is not read while the debug panel is off. The
    // switch defaults to false when it is unset.
    return isDebugPanelEnabled(app) && SPUtils.getSharedPreferences()
        .getBoolean("key_switch_preview", false)
}

/**
 * Only the first occurrence of text gets the span. For example, in "Pay 10 now" the text "10"
 * starts at 4 and the span covers indices 4 to 6. A later match is never touched.
 */
fun setSpanForText(builder: SpannableStringBuilder, text: String, span: Any) {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 58)) {
            runtimeDirector.invocationDispatch(
                "46c288e",
                58,
                null,
                builder,
                text,
                span
            )
            return
        }
    }
    // 查找文本的索引位置
    val start = builder.indexOf(text)

    // 检查是否找到了该文本
    if (start < 0) {
        return
    }

    // 设置 span 的范围
    builder.setSpan(
        span,
        start,
        start + text.length,
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
    )
}

/**
 * Applies every span to the first match only. Reusing a span object already attached to this
 * builder moves it to the new range rather than copying it.
 */
fun setSpansForText(
    builder: SpannableStringBuilder,
    text: String,
    vararg spans: Any
) {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 59)) {
            runtimeDirector.invocationDispatch(
                "46c288e",
                59,
                null,
                builder,
                text,
                spans
            )
            return
        }
    }
    // 查找文本的索引位置
    val start = builder.indexOf(text)

    // 检查是否找到了该文本
    if (start < 0) {
        return
    }
    spans.forEach {
        // 设置 span 的范围
        builder.setSpan(
            it,
            start,
            start + text.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }
}

fun appendMultiSpan(
    builder: SpannableStringBuilder,
    textContent: String,
    vararg spans: Any
): SpannableStringBuilder {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 60)) {
            return runtimeDirector.invocationDispatch(
                "46c288e",
                60,
                null,
                builder,
                textContent,
                spans
            ) as SpannableStringBuilder
        }
    }
    // Length is captured before appending, so the spans cover exactly the new text. For example,
    // builder length 5 with textContent "abc" gives the range 5 to 8.
    val start = builder.length

    // 追加文本
    builder.append(textContent)

    spans.forEach {
        // 设置 span 的范围，覆盖追加的文本
        builder.setSpan(
            it,
            start,
            start + textContent.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
    }

    // Returns the same builder, so calls can be chained.
    return builder
}

/**
 * Swallows stream errors. setDoubleClickListener passes it so that an error ends the stream
 * without RxJava raising OnErrorNotImplementedException.
 */
object NoopErrorConsumer : Consumer<Throwable> {
    private var runtimeDirector: RuntimeDirector? = null
    override fun accept(throwable: Throwable?) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect("-1403a691", 0)) {
                runtimeDirector.invocationDispatch("-1403a691", 0, this, throwable)
            }
        }
    }
}

/**
 * Used by throttleClick. It has its own key, so it can be redirected separately from
 * PrintStackErrorConsumerB.
 */
object PrintStackErrorConsumer : Consumer<Throwable> {
    private var runtimeDirector: RuntimeDirector? = null
    override fun accept(throwable: Throwable?) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect("e3d39e5", 0)) {
                runtimeDirector.invocationDispatch("e3d39e5", 0, this, throwable)
                return
            }
        }
        // The !! holds because RxJava does not signal null errors to onError.
        throwable!!.printStackTrace()
    }
}

/**
 * Used by throttleFirstClick. Apart from its redirect key, it behaves like
 * PrintStackErrorConsumer.
 */
object PrintStackErrorConsumerB : Consumer<Throwable> {
    private var runtimeDirector: RuntimeDirector? = null
    override fun accept(throwable: Throwable?) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null) {
            if (runtimeDirector.isRedirect("e3d39e6", 0)) {
                runtimeDirector.invocationDispatch("e3d39e6", 0, this, throwable)
                return
            }
        }
        throwable!!.printStackTrace()
    }
}

/**
 * From Android P, Application.getProcessName answers directly. Older versions call the hidden
 * static ActivityThread.currentProcessName through reflection. A result that is not a String, or
 * any reflection failure, gives an empty string.
 */
@SuppressLint("DiscouragedPrivateApi", "PrivateApi")
fun getProcessName(): String {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 57)) {
            return runtimeDirector.invocationDispatch(
                "46c288e",
                57,
                null,
                *EmptyArgs.EMPTY
            ) as String
        }
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        return Application.getProcessName()
    }
    try {
        @SuppressLint("PrivateApi")
        val activityThread = Class.forName(
            "android.app.ActivityThread",
            false,
            Application::class.java.classLoader
        )
        val methodName = "currentProcessName"
        val getProcessName: Method = activityThread.getDeclaredMethod(methodName)
        // The method is hidden, so it is made accessible before invoke. Passing null as the
        // receiver works because the method is static.
        getProcessName.isAccessible = true
        val result = getProcessName.invoke(null)
        if (result is String) {
            return result
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return ""
}

/**
 * The main process runs under the package name. Processes declared with android:process get other
 * names, such as packageName plus a colon suffix, and compare unequal. An empty name from
 * getProcessName also gives false.
 */
fun isMainProcess(context: Context): Boolean {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 56)) {
            return runtimeDirector.invocationDispatch(
                "46c288e",
                56,
                null,
                context
            ) as Boolean
        }
    }
    //获取App的包名
    val packageName: String = context.packageName
    //获取App当前运行的进程名
    val processName: String? = getProcessName()
    //根据 进程名 是否等于 包名 判断是否在主进程
    return processName == packageName
}

fun finishAndExitProcess(activity: Activity) {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 18)) {
            runtimeDirector.invocationDispatch("46c288e", 18, null, activity)
            return
        }
    }
    // finishAffinity finishes this activity and those below it in the task with the same affinity.
    // exitProcess(0) then ends the VM immediately, so onDestroy and similar callbacks may not run.
    ActivityCompat.finishAffinity(activity)
    exitProcess(0)
}

/**
 * The most recent toast shown by showToast. Only this one is cancelled when isOneToast is set.
 */
private var currentToast: Toast? = null

/**
 * 是否有虚拟导航
 */
fun hasNavigationBar(windowManager: WindowManager): Boolean {
    val runtimeDirector = runtimeDirector
    if (runtimeDirector != null) {
        if (runtimeDirector.isRedirect("46c288e", 48)) {
            return runtimeDirector.invocationDispatch(
                "46c288e",
                48,
                null,
                windowManager
            ) as Boolean
        }
    }
    // Compares the full physical display size (getRealMetrics) with the size available to apps
    // (getMetrics). Any difference counts as a navigation bar. For example, real 1080x2400 against
    // usable 1080x2274 gives true.
    val d = windowManager.defaultDisplay
    val realDisplayMetrics = DisplayMetrics()
    d.getRealMetrics(realDisplayMetrics)
    val realHeight = realDisplayMetrics.heightPixels
    val realWidth = realDisplayMetrics.widthPixels
    val displayMetrics = DisplayMetrics()
    d.getMetrics(displayMetrics)
    val displayHeight = displayMetrics.heightPixels
    val displayWidth = displayMetrics.widthPixels
    return realWidth - displayWidth > 0 || realHeight - displayHeight > 0
}


/**
 * Read under both names the callers use: the mainHandler property and getMainHandler().
 */
@get:JvmName("mainHandler")
val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * The lazy Handler is created on first access, from any thread, and is bound to the main Looper,
 * so work posted to it runs on the UI thread.
 */
fun getMainHandler(): Handler = mainHandler

/**
 * Holds one SimpleDateFormat per pattern for formatTimestamp. The Locale is fixed when an entry is
 * first created, so later locale changes do not affect entries already cached.
 */
val dateFormatCache = mutableMapOf<String, SimpleDateFormat>()



fun Context.getBuildConfigValue(field: String): Any? {

    return try {

        // Reads a public static field from the class with this fixed name. A missing class or
        // field, or an inaccessible field, gives null. Other exceptions are not caught.
        val buildConfigClass = Class.forName("v7.a")

        val buildConfigField = buildConfigClass.getField(field)

        buildConfigField[null]

    } catch (e: ClassNotFoundException) {

        e.printStackTrace()

        null

    } catch (e: NoSuchFieldException) {

        e.printStackTrace()

        null

    } catch (e: IllegalAccessException) {

        e.printStackTrace()

        null

    }

}



/**
 * Calls Resources.getColor without a theme, so theme attributes in color state lists are not
 * resolved. getColorSafe goes through ContextCompat instead.
 */
fun getColor2(context: Context, id: Int): Int {

    return context.resources.getColor(id)

}



/**
 * Unlike the single-argument getStringRes, resolves through the given context rather than the
 * stored Application.
 */
fun getStringRes(context: Context, id: Int): String {

    return context.getString(id)

}



/**
 * Returns a builder without showing it, so the caller must call show(). It returns null when
 * activity is null. Each item becomes the hint of its own EditText inside a scrollable vertical
 * layout.
 */
fun showInputDialog(

    activity: Activity?,

    items: Array<String>,

    callback: (inputs: List<String>) -> Unit

): AlertDialog.Builder? {

    return activity?.let {

        // 使用ScrollView防止当布局很长时无法显示全

        val scrollView = ScrollView(activity)

        val answerView = LinearLayout(activity).apply {

            orientation = LinearLayout.VERTICAL

            items.forEach { t ->

                addView(EditText(activity).apply {

                    hint = t

                })

            }

        }

        scrollView.addView(answerView)



        // The confirm action is wired to the negative button. Dismissing the dialog any other way
        // never calls callback.
        AlertDialog.Builder(activity)

            .setTitle("请输入")

            .setIcon(android.R.drawable.ic_dialog_info)

            .setView(scrollView)

            .setNegativeButton("确定") { dialog, _ ->

                dialog.dismiss()

                // 得到输入的字符

                val list = mutableListOf<String>()

                // Collects the text of every EditText in item order, empty strings included, so
                // the list size equals items.size.
                for (i in 0 until answerView.childCount) {

                    val et = answerView.getChildAt(i)

                    if (et is EditText) {

                        val s = et.text.toString()

                        list.add(s)

                    }

                }

                callback(list)

            }

    }

}



/**
 * Each inner array supplies the hint at [0] and the prefilled text at [1]. An inner array shorter
 * than 2 throws ArrayIndexOutOfBoundsException while the dialog is built.
 */
fun showInputDialogWithPairs(

    activity: Activity?,

    items: Array<Array<String>>,

    callback: (inputs: List<String>) -> Unit

): AlertDialog.Builder? {

    return activity?.let {

        // 使用ScrollView防止当布局很长时无法显示全

        val scrollView = ScrollView(activity)

        val answerView = LinearLayout(activity).apply {

            orientation = LinearLayout.VERTICAL

            items.forEach { t ->

                addView(EditText(activity).apply {

                    hint = t[0]

                    setText(t[1])

                })

            }

        }

        scrollView.addView(answerView)



        AlertDialog.Builder(activity)

            .setTitle("请输入")

            .setIcon(android.R.drawable.ic_dialog_info)

            .setView(scrollView)

            .setNegativeButton("确定") { dialog, _ ->

                dialog.dismiss()

                // 得到输入的字符

                val list = mutableListOf<String>()

                for (i in 0 until answerView.childCount) {

                    val et = answerView.getChildAt(i)

                    if (et is EditText) {

                        val s = et.text.toString()

                        list.add(s)

                    }

                }

                callback(list)

            }

    }

}



/**
 * Tapping any row dismisses the dialog and reports its zero-based index. checkItem marks the row
 * checked at first, and -1 marks none. No buttons are added, so backing out never calls callback.
 */
fun showSingleChoiceDialog(

    activity: Activity?,

    items: Array<String>,

    checkItem: Int = 0,

    callback: (checkedIndex: Int) -> Unit

): AlertDialog.Builder? {

    return activity?.let {

        AlertDialog.Builder(activity)

            .setTitle("请选择")

            .setIcon(android.R.drawable.ic_dialog_info)

            .setSingleChoiceItems(items, checkItem) { dialog, which ->

                // which 下标从0开始

                dialog.dismiss()

                callback(which)

            }

    }

}



/**
 * The result comes only from RuntimeConfigLoader.getInstance().enableDebugPanel, whatever context
 * is passed.
 */
fun isDebugPanelEnabled(context: Context? = null): Boolean {

    val configLoader = RuntimeConfigLoader.getInstance()

    return configLoader.enableDebugPanel

}



/**
 * True only for length 0. Whitespace-only strings count as text.
 */
fun String.isTextEmpty(): Boolean {

    return TextUtils.isEmpty(this)

}



/**
 * Repeated four times below to form a pattern for exactly four hex digits. Pattern.matches
 * requires the whole input to match.
 */
const val hexDigitPattern = "[0-9a-fA-F]"



// 任意4位16进制字符组成的正则表达式

@JvmField
val fourHexDigitsPattern = hexDigitPattern + hexDigitPattern + hexDigitPattern + hexDigitPattern



private fun isUnicodeEscape(str: String?): Boolean {

    if (str.isNullOrEmpty()) {

        return false

    }



    // 必须以\u开头

    if (!str.startsWith("\\u")) {

        return false

    }



    if (str.length < 6) {

        return false

    }



    // 查看\u后紧跟着4个字符是不是16进制字符

    val s = str.substring(2, 6)

    // s is exactly four characters here, because the length check passed.
    return Pattern.matches(fourHexDigitsPattern, s)

}



/**
 * True when the system setting display_notch_status is 0 or absent, since the default is 0. Any
 * other value gives false.
 */
fun hasNotch(context: Context): Boolean {

    return Settings.Secure.getInt(context.contentResolver, "display_notch_status", 0) == 0

}



fun unescapeUnicode(str: String): String {

    val sb = StringBuilder()

    var i = 0

    while (i < str.length) {

        val tmp = str.substring(i)

        if (isUnicodeEscape(tmp)) {

            sb.append(decodeUnicodeChar(tmp))

            i += 6

        } else {

            val ch = str[i]

            i++

            sb.append(ch)

        }

    }

    var s = sb.toString()

    // Removes a backslash that directly precedes a full-width space and keeps the space. In the
    // regex, "\\\\" matches one literal backslash.
    if (s.contains("\\　")) {

        s = s.replace("\\\\　".toRegex(), "　") //解决中文全角空格问题  u3000为unicode全角转义

    }



    // Turns the two-character sequence backslash-n into a real newline. This runs after escape
    // decoding.
    if (s.contains("\\n")){

        s = s.replace("\\\\n".toRegex(), "\n")

    }

    return s

}



/**
 * Integer.decode("0x0041") gives 65, which becomes a single UTF-16 char. It is called only after
 * isUnicodeEscape has confirmed four hex digits, so it does not throw there.
 */
private fun decodeUnicodeChar(str: String): String {

    val s = str.substring(2, 6)

    return Integer.decode("0x$s").toChar().toString()

}



/**
 * Builds a new formatter on each call instead of using dateFormatCache, so a change to the
 * localized pattern takes effect at once. The receiver is epoch milliseconds.
 */
fun Long.formatDateTime(): String {

    val pattern = dateDisplayPattern

    return formatDate(createDateFormat(pattern))

}



val dateDisplayPattern: String

    get() {

        // Uses the localized date_display_formatter text, or a default chosen by
        // BuildConfig.isOversea, then appends a quoted "(UTC" literal, the offset and ")". On
        // Android, ZZZZZ prints the extended offset, giving a suffix such as "(UTC+08:00)".
        return LocaleManager.getText("date_display_formatter", if (BuildConfig.isOversea) "M/d/yyyy HH:mm" else "yyyy-M-d HH:mm") + " '(UTC'ZZZZZ')'"

    }



/**
 * Creates missing parent directories first, because createNewFile fails without them. Returns true
 * when the file existed or was created, and false on any exception. For a bare relative name
 * parentFile is null, which throws inside the try and so also gives false.
 */
fun File.createFileIfAbsent(): Boolean {

    try {

        if (!parentFile.exists()) {

            parentFile.mkdirs()

        }

        if (!exists()) {

            createNewFile()

        }

        return true

    } catch (e: Exception) {

        return false

    }

}



fun Long.formatTimestamp(pattern: String): String {

    // The first call for a pattern creates and stores its formatter, and later calls reuse that
    // same instance. The receiver is epoch milliseconds.
    val dateFormat = dateFormatCache.getOrPut(pattern) {

        SimpleDateFormat(pattern, Locale.getDefault())

    }

    return dateFormat.format(this)

}



fun createDateFormat(pattern: String): SimpleDateFormat {

    return SimpleDateFormat(pattern, Locale.getDefault())

}



fun Long.formatDate(dateFormat: SimpleDateFormat): String = dateFormat.format(this)



/**
 * Codec names are matched by substrings whatever their case, and the list is rescanned on every read.
 */
val isHevcDecoderAvailable: Boolean

    get() {

        // getCodecCount and getCodecInfoAt list encoders and decoders together, so the name test
        // is what filters for HEVC decoders.
        val codecCount = MediaCodecList.getCodecCount()

        for (i in 0 until codecCount) {

            val codecInfo: MediaCodecInfo = MediaCodecList.getCodecInfoAt(i)

            val codecName = codecInfo.name

            if (codecName.contains("decoder", true) && codecName.contains("hevc", true)) {

                return true

            }

        }

        return false

    }



fun loadResourceMap(

    context: Context,

    path: String,

    defaultAssetsPath: String

): Map<String, String>? {

    return try {

        val file = File(path)

        // A file at path takes priority. Otherwise the bundled asset at defaultAssetsPath is read.
        val inputStream: InputStream = if (!file.exists()) {

            context.assets.open(defaultAssetsPath)

        } else {

            FileInputStream(file)

        }

        val s = readStreamAsString(inputStream)

        // The whole stream is read into one string, without line breaks, before JSON parsing.
        JsonUtils.fromJsonMap(s)

    } catch (e: IOException) {

        // Any IOException, including a missing asset, is logged and gives an empty HashMap rather
        // than null.
        Logger.warn("load resource failed", e)

        HashMap()

    }

}



/**
 * Uses form encoding: spaces become "+". The one-argument overload uses the platform default
 * charset, which is UTF-8 on Android.
 */
fun String.urlEncode(): String {

    return URLEncoder.encode(this)

}



/**
 * Values 1 to 9 get a leading zero. Values of 10 and above print unchanged, so 123 stays "123".
 * Zero and any negative number give "00".
 */
fun padTwoDigits(number: Long): String {

    return if (number > 0)

        if (number < 10) "0$number" else "" + number

    else

        "00"

}



/**
 * Keeps at most two fraction digits, drops trailing zeros and rounds HALF_EVEN. For example, 1.5f
 * gives "1.5" and 2.0f gives "2". The decimal separator follows the default locale.
 */
fun formatDecimal(amount: Float): String {

    val df = DecimalFormat("#.##")

    return df.format(amount)

}



/**
 * Groups by thousands using the default locale's separator. For example, 1234567 gives "1,234,567"
 * where the comma is the grouping separator.
 */
fun formatAmount(amount: Long): String {

    val df = DecimalFormat("#,###")

    return df.format(amount)

}



/**
 * Subtracts 32 from the first char code, which maps ASCII a–z to A–Z, so "name" becomes "Name".
 * Input must be non-empty and start with a lowercase ASCII letter.
 */
private fun capitalizeString(name: String): String {

    val chars = name.toCharArray()

    chars[0] = chars[0] - 32

    return String(chars)

}



/**
 * Splits on underscores, drops trailing empty parts and capitalizes every part after the first.
 * For example, "user_name_id" becomes "userNameId". An empty middle part, as in "a__b", reaches
 * capitalizeString and throws.
 */
fun String.toCamelCase(): String {

    if (!this.contains("_")) return this

    val names = this.split("_".toRegex()).dropLastWhile { it.isTextEmpty() }.toTypedArray()

    for (i in 1 until names.size) {

        names[i] = capitalizeString(names[i])

    }

    val builder = StringBuilder()

    for (name in names) builder.append(name)

    return builder.toString()

}



/**
 * Returns an empty string for a null stream. Lines are joined without their terminators, so "a\nb"
 * reads as "ab". Closing the reader also closes inputStream. Uses the default charset, UTF-8 on
 * Android.
 */
@Throws(IOException::class)
fun readStreamAsString(inputStream: InputStream?): String {

    var br: BufferedReader? = null

    if (inputStream == null) {

        return ""

    }

    br = BufferedReader(InputStreamReader(inputStream))



    val sb = StringBuilder()

    while (true) {

        val line = br.readLine() ?: break

        sb.append(line)

    }

    br.close()

    return sb.toString()

}



/**
 * Sorts keys in natural String order and joins them as key=value&… with the trailing "&" removed,
 * then signs the result with appKey. For example, {b=2, a=1} gives "a=1&b=2". Null values appear
 * as the text "null", and values are not URL-encoded.
 */
fun buildSignature(params: Map<String, Any?>, appKey: String?): String? {

    val keys = ArrayList(params.keys)

    keys.sort()

    val builder = StringBuilder()

    for (paramKey in keys) {

        builder.append(paramKey)

        builder.append("=")

        builder.append(params[paramKey])

        builder.append("&")

    }

    // Drops the final "&". With an empty map, the builder length is 0, so substring(0, -1) throws
    // StringIndexOutOfBoundsException.
    val content = builder.substring(0, builder.length - 1)

    return SignUtils.sign(content, appKey)

}
}
