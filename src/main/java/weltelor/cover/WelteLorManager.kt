/*
 * Lays a generated mark bitmap over app windows and caches the requests that produce it. addCover
 * puts a CoverView over a window's decor view, and requestWindowWelteLor fetches a bitmap through
 * WelteLorRemote unless its parameter key matches the cache; a fresh result is pushed to every
 * registered window through postCover, which draws on the main thread. requestSpecialWelteLor
 * fetches arbitrary sizes through an RxJava wrapper and only hands the result to its callback. The
 * window cache (lastParams/lastBitmap) and the special cache (lastSpecialParams/lastSpecialBitmap)
 * are shared state, and a -10006 failure or reset clears both and blanks every cover.
 */
package weltelor.cover

import android.app.Activity
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.Window
import android.widget.FrameLayout
import app.weltelor.BitmapCallback
import app.weltelor.WelteLorRemote
import com.landaren.sdk.weltelor.constant.WelteLorEnv
import com.landaren.sdk.weltelor.constant.WelteLorTokenType
import com.landaren.sdk.weltelor.internal.constant.WelteLorInnerEnv
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import weltelor.CoverListener
import weltelor.RefreshCallback
import weltelor.exception.WelteLorException
import app.watermark.WaterMarkReporter
import weltelor.view.CoverView
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

object WelteLorManager : CoverListener {
    private const val TAG = "WelteLorSDK"

    /**
     * Receives the size-change events that cover views report to this object; when null they are
     * dropped.
     */
    private var listener: CoverListener? = null
    /**
     * Display rotation (0 to 3) captured by the last requestWindowWelteLor; drawCover rotates
     * relative to it.
     */
    private var baseRotation = 0

    /**
     * Bitmap for the window request keyed by lastParams; null while that key's fetch is pending or
     * after a reset.
     */
    private var lastBitmap: Bitmap? = null
    private var lastParams = ""
    /**
     * Kept apart from the window cache so a request of another size does not evict the window
     * bitmap.
     */
    private var lastSpecialBitmap: Bitmap? = null
    private var lastSpecialParams = ""
    /**
     * Subscription of the latest special request; a new request disposes it if it is still
     * running.
     */
    private var specialRequest: Disposable? = null
    /**
     * Keyed by Window so each window gets at most one cover; the linked map makes
     * applyToAllWindows visit windows in insertion order.
     */
    private val coverViews = LinkedHashMap<Window, CoverView>()
    var appId: String = ""
        private set
    var innerEnv: WelteLorInnerEnv = WelteLorInnerEnv.PROD
        private set

    private val mainHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    fun setListener(coverListener: CoverListener? = null) {
        this.listener = coverListener
    }

    /**
     * Posting lets callers on any thread add a cover, because the view work in impl_addCover must
     * run on the main thread.
     */
    fun addCover(window: Window) {
        mainHandler.post { impl_addCover(window) }
    }

    private fun impl_addCover(window: Window) {
        if (!coverViews.containsKey(window)) {
            val coverView = CoverView(window.context)
            coverView.setScreenSizeChangeHandle(this)
            coverView.attachTo(window)
            coverView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // The cover enters the view tree here only when the decor view is a FrameLayout, yet
            // it is still recorded in the map.
            val decorView = (window.decorView as? FrameLayout)
            decorView?.addView(coverView)
            coverViews[window] = coverView
            // A newly added window at once gets the cached window bitmap, if there is one.
            lastBitmap?.let {
                postCover(window, it)
            }
        } else {
            Log.w(TAG, "add window cover rune mark duplicate")
        }
    }

    /**
     * Runs on the main thread through postCover; a null bitmap clears the cover and passes
     * rotation 0.
     */
    private fun drawCover(bitmap: Bitmap?, window: Window) {
        if (bitmap != null) {
            try {
                // Rotate the mark by the quarter turns the window moved since it was requested
                val rotation = getWindowRotation(window) - baseRotation
                // Example: requested at rotation 1 and drawn at rotation 3 gives 2, a 180° turn;
                // drawn at 0 gives -1, a -90° turn.
                if (rotation != 0) {
                    val matrix = Matrix()
                    matrix.setRotate(90f * rotation)
                    val resultBitmap = Bitmap.createBitmap(
                        bitmap,
                        0,
                        0,
                        bitmap.width,
                        bitmap.height,
                        matrix,
                        false
                    )
                    coverViews[window]?.setBitmap(resultBitmap, getWindowRotation(window))
                } else {
                    coverViews[window]?.setBitmap(bitmap, getWindowRotation(window))
                }
            } catch (e: Exception) {
                Log.w(TAG, "coverWelteLor exception")
                e.printStackTrace()
            }
        } else {
            coverViews[window]?.setBitmap(null, 0)
        }
    }

    /**
     * Each window gets its own posted draw; null clears every cover.
     */
    fun applyToAllWindows(bitmap: Bitmap?) {
        coverViews.forEach { (window, _) ->
            postCover(window, bitmap)
        }
    }

    /**
     * Runs on the caller's thread, unlike addCover, and releases the removed cover; an unknown
     * window only logs.
     */
    fun removeCover(window: Window) {
        if (coverViews.containsKey(window)) {
            coverViews.remove(window)?.release()
        } else {
            Log.w(TAG, "remove window cover rune mark not contains")
        }
    }

    fun requestWelteLor(
        activity: Activity,
        content: String,
        tokenInfo: String,
        tokenType: WelteLorTokenType,
        refreshCallback: RefreshCallback
    ) {
        // content is passed as userId and tokenInfo as signStr.
        requestWindowWelteLor(activity.window, content, tokenInfo, tokenType, refreshCallback)
    }

    fun requestWindowWelteLor(
        window: Window,
        userId: String,
        signStr: String,
        tokenType: WelteLorTokenType,
        refreshCallback: RefreshCallback
    ) {
        val screenSize = getScreenSize(window)
        // Set before the cache check, so even a cache hit resets the rotation reference for later
        // draws.
        baseRotation = getWindowRotation(window)

        // Example: a 1080x2400 screen with userId u1 and signStr s gives "1080-2400-u1-s-"
        // followed by the token type's name.
        val bitmapRequestParams = "${screenSize.width}-${screenSize.height}-$userId-$signStr-${tokenType.name}"
        // A matching key with a cached bitmap answers from the cache without redrawing windows; a
        // matching key without a bitmap, as while a fetch is pending, falls through and fetches
        // again.
        if (bitmapRequestParams == lastParams) {
            Log.i(TAG, "requestWelteLor params equal-$bitmapRequestParams")
            lastBitmap?.let {
                Log.i(TAG, "requestWelteLor params equal lastBitmap not null")
                refreshCallback.refreshSuccess(it)
                return
            }
            Log.i(TAG, "requestWelteLor param equals window ratio param lastBitmapRequestParma=$lastParams")
        } else {
            // A new key clears the bitmap so an older result is never served for it.
            lastParams = bitmapRequestParams
            lastBitmap = null
        }

        WelteLorRemote.genMark(screenSize.width, screenSize.height, userId, signStr, tokenType, object : BitmapCallback {
            override fun onSuccess(bitmap: Bitmap) {
                Log.i(TAG, "requestWelteLor requestSuccess, params currentBitmapRequestParams=$bitmapRequestParams lastBitmapRequestParma=$lastParams")
                refreshCallback.refreshSuccess(bitmap)
                // The callback always hears of success, but windows and cache change only if this
                // key is still current, so a reply to a superseded request cannot overwrite the
                // newer state.
                if (bitmapRequestParams == lastParams) {
                    applyToAllWindows(bitmap)
                    lastBitmap = bitmap
                }
            }

            override fun onFailure(errMsg: String, status: Int) {
                Log.i(TAG, "requestWelteLor requestFailed, params currentBitmapRequestParams=$bitmapRequestParams lastBitmapRequestParma=$lastParams" + "msg=" + errMsg + " code=" + status)
                // Only a -10006 for the current key triggers the full reset and blanks all covers
                // before the failure is reported; other codes are just passed on.
                if (status == -10006 && bitmapRequestParams == lastParams) {
                    applyToAllWindows(null)
                    lastBitmap = null
                    lastParams = ""
                    lastSpecialBitmap = null
                    lastSpecialParams = ""
                }
                refreshCallback.refreshFailed(errMsg, status)
            }
        })
    }

    /**
     * The result goes only to the callback and the special cache, never onto windows.
     */
    fun requestSpecialWelteLor(
        width: Int,
        height: Int,
        content: String,
        tokenInfo: String,
        tokenType: WelteLorTokenType,
        timeOut: Int,
        filterOneRatio: Boolean = false,
        refreshCallback: RefreshCallback
    ) {
        val bitmapRequestParams = "$width-$height-$content-$tokenInfo-${tokenType.name}"

        val equalParams = bitmapRequestParams == lastParams

        // With filterOneRatio a key equal to the window key returns without calling the callback
        // at all; otherwise a cached window bitmap is reused and the special cache cleared.
        if (equalParams) {
            if (filterOneRatio) {
                return
            } else {
                lastBitmap?.let {
                    Log.i(TAG, "requestSpecialRatioWelteLor special ratio param equals window ratio param clear cache and return")
                    lastSpecialBitmap = null
                    lastSpecialParams = ""
                    refreshCallback.refreshSuccess(it)
                    return
                }
            }
        }

        // Same hit or miss logic as the window cache, against the special key.
        if (bitmapRequestParams == lastSpecialParams) {
            Log.i(TAG, "requestSpecialRatioWelteLor params equal-$bitmapRequestParams")
            lastSpecialBitmap?.let {
                Log.i(TAG, "requestSpecialRatioWelteLor params equal lastBitmap not null")
                refreshCallback.refreshSuccess(it)
                return
            }
        } else {
            lastSpecialParams = bitmapRequestParams
            lastSpecialBitmap = null
        }

        // A disposed earlier request never reaches its callback, so only the newest special
        // request reports a result.
        specialRequest?.let {
            if (!it.isDisposed) {
                Log.i(TAG, "requestSpecialRatioWelteLor previous request not finish force finish")
                specialRequest?.dispose()
            }
        }

        var observable = Observable.create<Bitmap> {
            WelteLorRemote.genMark(width, height, content, tokenInfo, tokenType, object : BitmapCallback {
                override fun onSuccess(bitmap: Bitmap) {
                    it.onNext(bitmap)
                    it.onComplete()
                }

                override fun onFailure(errMsg: String, status: Int) {
                    // Errors are emitted only while the subscriber is still attached.
                    if (!it.isDisposed) {
                        it.onError(WelteLorException(status, errMsg))
                    }
                }
            })
        }.subscribeOn(Schedulers.io())

        // timeOut is in seconds and 0 or less means no limit; for example 5 ends the request with
        // TimeoutException after five seconds, reported as -10013.
        if (timeOut > 0) {
            observable = observable.timeout(timeOut.toLong(), TimeUnit.SECONDS)
        }

        specialRequest = observable.subscribe(
            Consumer<Bitmap> {
                Log.i(TAG, "requestSpecialRatioWelteLor special ratio request success")
                // Because newer requests dispose this subscription, only the latest request's
                // bitmap lands in the special cache.
                lastSpecialBitmap = it
                refreshCallback.refreshSuccess(it)
            },
            Consumer<Throwable> {
                Log.i(TAG, "requestSpecialRatioWelteLor special ratio request error")
                // Timeout maps to -10013, a WelteLorException keeps its own code, and anything
                // else maps to -10014.
                when {
                    it is TimeoutException -> refreshCallback.refreshFailed(
                        "requestSpecialRatioWelteLor special ratio request time out",
                        -10013
                    )
                    it is WelteLorException -> {
                        // Same full reset as a -10006 failure in requestWindowWelteLor.
                        if (it.code() == -10006) {
                            Log.i(TAG, "requestSpecialRatioWelteLor special ratio request error response rune mark close")
                            applyToAllWindows(null)
                            lastBitmap = null
                            lastParams = ""
                            lastSpecialBitmap = null
                            lastSpecialParams = ""
                        }
                        refreshCallback.refreshFailed(it.message(), it.code())
                    }
                    else -> {
                        Log.w(TAG, "requestSpecialRatioWelteLor special ratio request error unknown exception")
                        refreshCallback.refreshFailed(
                            it.message ?: "special ratio request unknown exception",
                            -10014
                        )
                    }
                }
            }
        )
    }

    fun clearListener() {
        this.listener = null
    }

    /**
     * Windows stay registered and baseRotation is kept; only the caches and drawn bitmaps are
     * cleared.
     */
    fun reset() {
        applyToAllWindows(null)
        lastBitmap = null
        lastParams = ""
        lastSpecialBitmap = null
        lastSpecialParams = ""
    }

    /**
     * Cover views are given this object in impl_addCover, so their size changes arrive here and
     * pass to the listener.
     */
    override fun onChange(coverView: CoverView, window: Window, w: Int, h: Int) {
        listener?.onChange(coverView, window, w, h)
    }

    private fun postCover(window: Window, bitmap: Bitmap?) {
        mainHandler.post { drawCover(bitmap, window) }
    }

    private fun getWindowRotation(window: Window): Int {
        // Returns the display rotation constant, 0 to 3 for 0°, 90°, 180° and 270°.
        return window.windowManager.defaultDisplay.rotation
    }

    fun getScreenSize(window: Window): Size {
        val manager = window.windowManager
        val display = manager?.defaultDisplay
        // Real metrics include system bars; without a display the system resources' metrics are
        // used.
        val metrics = if (display != null) {
            DisplayMetrics().apply {
                display.getRealMetrics(this)
            }
        } else {
            Resources.getSystem().displayMetrics
        }
        var xSize = 0
        var ySize = 0
        // Physical size from hidden DisplayMetrics fields; falls back to the metrics below
        try {
            val metricsClass = metrics.javaClass
            xSize = metricsClass.getField("noncompatWidthPixels").get(metrics) as Int
            ySize = metricsClass.getField("noncompatHeightPixels").get(metrics) as Int
        } catch (throwable: Throwable) {
            Log.w(TAG, "get physics screen size error:$throwable")
        }
        // Reported before the fallback, so failed reflection reports 0 for the field sizes
        // alongside the metrics.
        WaterMarkReporter.reportWaterMarkSize(xSize, ySize, metrics.widthPixels, metrics.heightPixels)
        // Example: unreadable fields leave 0, so the metrics size such as 1080x2400 is returned
        // instead.
        if (xSize <= 0 || ySize <= 0) {
            xSize = metrics.widthPixels
            ySize = metrics.heightPixels
        }
        return Size(xSize, ySize)
    }

    fun initialize(appId: String, env: WelteLorEnv = WelteLorEnv.PROD) {
        this.appId = appId
        // The public env is mapped by name; valueOf throws IllegalArgumentException if no inner
        // constant has that name.
        this.innerEnv = WelteLorInnerEnv.valueOf(env.name)
    }
}
