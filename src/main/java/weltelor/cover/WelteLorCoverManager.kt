/*
 * Builds one cover bitmap for given screen sizes and request parameters and draws it over the
 * decor view of every registered window. requestWelteLor sizes its request from the activity's
 * real screen and records the display rotation. On success it sends the bitmap to all registered
 * windows and caches it, and windows registered later receive the cached bitmap.
 * requestSpecialRatioWelteLor serves any size through a second cache, keeps at most one request in
 * flight, and touches the windows only when a -10006 error blanks them. A -10006 error from either
 * path clears both caches.
 */
package weltelor.cover

import android.app.Activity
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import app.rxerror.RxException
import app.watermark.WaterMarkReporter
import com.landaren.sdk.weltelor.constant.WelteLorEnv
import com.landaren.sdk.weltelor.constant.WelteLorTokenType
import com.landaren.sdk.weltelor.internal.constant.WelteLorInnerEnv
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import pe.b0_2
import pe.z_2
import weltelor.WelteLorCallback
import weltelor.WelteLorClient
import sa.WatermarkCallback
import sf.b_2
import ue.c_2
import xe.g_2

@Suppress("MemberVisibilityCanBePrivate", "unused")
object WelteLorCoverManager {

    /**
     * Created on the main looper, so posted cover work runs on the main thread whichever thread
     * posts it.
     */
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    var appId = ""
        private set
    /**
     * Stays production until init maps the public env onto it by constant name.
     */
    var innerEnv = WelteLorInnerEnv.PROD
        private set
    /**
     * env.name must match a WelteLorInnerEnv constant, or valueOf throws IllegalArgumentException.
     */
    fun init(appId: String, env: WelteLorEnv = WelteLorEnv.PROD) {
        this.appId = appId
        this.innerEnv = WelteLorInnerEnv.valueOf(env.name)
    }

    private var coverBitmap: Bitmap? = null
    /**
     * Display rotation (0 to 3, in quarter turns) at the last window-sized request; drawCover
     * rotates each bitmap by the difference from it.
     */
    private var rotation = 0
    /**
     * Key of the last window-sized request; empty means there is nothing to reuse, so the next
     * call always sends a request.
     */
    private var lastRequestKey = ""
    private var specialRatioBitmap: Bitmap? = null
    private var specialRatioRequestKey = ""
    /**
     * Handle of the latest special-ratio request, kept so a newer call can dispose of it.
     */
    private var specialRatioRequest: c_2? = null

    /**
     * Keyed by window, so each window gets at most one cover view.
     */
    private val windowCoverViews = mutableMapOf<Window, ImageView>()

    fun addCoverToWindowAsync(window: Window) {
        // Posting lets callers register from any thread while the view is created and attached on
        // the main thread.
        mainHandler.post { addWindowCover(window) }
    }

    private fun addWindowCover(window: Window) {
        if (!windowCoverViews.containsKey(window)) {
            val newCoverView = ImageView(window.context)
            newCoverView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            (window.decorView as? FrameLayout)?.addView(newCoverView)
            windowCoverViews[window] = newCoverView
            // A window added after a successful request shows the cached cover at once instead of
            // waiting for the next request.
            val bitmap = coverBitmap
            if (bitmap != null) {
                postCoverBitmap(window, bitmap)
            }
        } else {
            Log.w("WelteLorSDK", "add window cover rune mark duplicate")
        }
    }

    fun removeWindowCover(window: Window) {
        if (windowCoverViews.containsKey(window)) {
            // Only forgets the window, so later bitmaps are no longer applied to it; the image
            // view stays where it was added.
            windowCoverViews.remove(window)
        } else {
            Log.w("WelteLorSDK", "remove window cover rune mark not contains")
        }
    }

    /**
     * Blanks every registered cover and empties both caches, so the next request of either kind is
     * always sent. Registered windows and the stored rotation are kept.
     */
    fun reset() {
        applyBitmapToWindows(null)
        coverBitmap = null
        lastRequestKey = ""
        specialRatioBitmap = null
        specialRatioRequestKey = ""
    }

    private fun postCoverBitmap(window: Window, bitmap: Bitmap?) {
        mainHandler.post { drawCover(bitmap, window) }
    }

    private fun drawCover(bitmap: Bitmap?, window: Window) {
        if (bitmap != null) {
            try {
                var coverDrawable = BitmapDrawable(window.context.resources, bitmap)
                // rotate the cover by the rotation change since the mark was requested
                val rotationDiff = getWindowRotation(window) - rotation
                if (rotationDiff != 0) {
                    val matrix = Matrix()
                    matrix.setRotate(rotationDiff * 90f)
                    val rotateBitmap = Bitmap.createBitmap(
                        bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false
                    )
                    coverDrawable = BitmapDrawable(window.context.resources, rotateBitmap)
                }
                // A window removed after the post was queued has no entry, so the draw is skipped.
                windowCoverViews[window]?.setImageDrawable(coverDrawable)
            } catch (e: IOException) {
                Log.w("WelteLorSDK", "coverWelteLor exception")
                e.printStackTrace()
            }
        } else {
            windowCoverViews[window]?.setImageDrawable(null)
        }
    }

    private fun applyBitmapToWindows(bitmap: Bitmap?) {
        // Each registered window gets its own post carrying the same bitmap, or null to clear it.
        windowCoverViews.keys.forEach {
            postCoverBitmap(it, bitmap)
        }
    }

    private fun getWindowRotation(window: Window): Int {
        return window.windowManager.defaultDisplay.rotation
    }

    private fun getScreenSize(window: Window): Size {
        val display = window.windowManager.defaultDisplay
        // getRealMetrics gives the full display size including system bars; the system resource
        // metrics are used only when there is no display.
        val displayMetrics: DisplayMetrics = if (display != null) {
            DisplayMetrics().apply { display.getRealMetrics(this) }
        } else {
            Resources.getSystem().displayMetrics
        }

        var realWidth = 0
        var realHeight = 0
        // The hidden fields are read by reflection; if they are missing or unreadable, both values
        // stay 0 and the fallback below applies.
        try {
            val c: Class<*> = displayMetrics.javaClass
            realWidth = c.getField("noncompatWidthPixels").get(displayMetrics) as Int
            realHeight = c.getField("noncompatHeightPixels").get(displayMetrics) as Int
        } catch (e: Throwable) {
            Log.w("WelteLorSDK", "get physics screen size error:$e")
        }

        // Reported before the fallback, so a failed reflection read reports 0 x 0 alongside the
        // metrics size.
        WaterMarkReporter.reportWaterMarkSize(
            realWidth,
            realHeight,
            displayMetrics.widthPixels,
            displayMetrics.heightPixels
        )
        // Example: reflection gives 0 x 0 and the metrics give 1080 x 2340, so the result is 1080
        // x 2340.
        if (realWidth <= 0 || realHeight <= 0) {
            realWidth = displayMetrics.widthPixels
            realHeight = displayMetrics.heightPixels
        }

        return Size(realWidth, realHeight)
    }

    private fun requestBitmap(
        width: Int,
        height: Int,
        content: String,
        tokenInfo: String,
        tokenType: WelteLorTokenType,
        emitter: b0_2<Bitmap>
    ) {
        // A loaded bitmap emits one value and then completes. An error is forwarded only while the
        // emitter is not disposed, so a disposed request reports no error.
        WelteLorClient.genWelteLor(width, height, content, tokenInfo, tokenType, object : WelteLorCallback {
            override fun onBitmapLoaded(result: Bitmap) {
                emitter.onNext(result)
                emitter.onComplete()
            }

            override fun onError(rxMessage: String, rxCode: Int) {
                if (!emitter.isDisposed) {
                    emitter.onError(RxException(rxCode, rxMessage))
                }
            }

        })
    }

    private fun onSpecialRatioSuccess(refreshCallback: WatermarkCallback, result: Bitmap) {
        Log.i("WelteLorSDK", "requestSpecialRatioWelteLor special ratio request success")
        // Cached under the key that requestSpecialRatioWelteLor already stored in
        // specialRatioRequestKey.
        specialRatioBitmap = result
        refreshCallback.refreshSuccess(result)
    }

    private fun onSpecialRatioError(refreshCallback: WatermarkCallback, error: Throwable) {
        Log.i("WelteLorSDK", "requestSpecialRatioWelteLor special ratio request error")
        // Failures map to callback codes: a timeout gives -10013, an RxException keeps its own
        // code, and anything else gives -10014 with its message or a fixed text.
        when (error) {
            is TimeoutException -> {
                refreshCallback.refreshFailed(
                    "requestSpecialRatioWelteLor special ratio request time out", -10013
                )
            }
            is RxException -> {
                // -10006: the rune mark has been switched off
                if (error.code == -10006) {
                    Log.i("WelteLorSDK", "requestSpecialRatioWelteLor special ratio request error response rune mark close")
                    applyBitmapToWindows(null)
                    coverBitmap = null
                    lastRequestKey = ""
                    specialRatioBitmap = null
                    specialRatioRequestKey = ""
                }
                // Every RxException, -10006 included, is still passed on with its own message and
                // code.
                refreshCallback.refreshFailed(error.rxMessage, error.code)
            }
            else -> {
                Log.w("WelteLorSDK", "requestSpecialRatioWelteLor special ratio request error unknown exception")
                refreshCallback.refreshFailed(
                    error.message ?: "special ratio request unknown exception", -10014
                )
            }
        }
    }

    fun requestWelteLor(
        activity: Activity,
        content: String,
        tokenInfo: String,
        tokenType: WelteLorTokenType,
        refreshCallback: WatermarkCallback
    ) {
        val size = getScreenSize(activity.window)
        // Rotation is updated even when the cache is hit, so later draws rotate relative to the
        // latest request.
        rotation = getWindowRotation(activity.window)

        // Example: a 1080 x 2400 screen gives the key "1080-2400-" followed by the content, the
        // token info and the type name; a change in any part misses the cache.
        val key = "${size.width}-${size.height}-$content-$tokenInfo-${tokenType.name}"
        // A matching key with no bitmap yet, such as while the first request is pending, sends
        // another request instead of waiting.
        if (key == lastRequestKey) {
            Log.i("WelteLorSDK", "requestWelteLor params equal-$key")
            val lastBitmap = coverBitmap
            if (lastBitmap != null) {
                Log.i("WelteLorSDK", "requestWelteLor params equal lastBitmap not null")
                refreshCallback.refreshSuccess(lastBitmap)
                return
            }
        } else {
            lastRequestKey = key
            // The old cover stays on the windows until a new bitmap arrives; only the cached
            // reference is dropped.
            coverBitmap = null
        }

        WelteLorClient.genWelteLor(
            size.width, size.height, content, tokenInfo, tokenType, object : WelteLorCallback {
                override fun onBitmapLoaded(result: Bitmap) {
                    refreshCallback.refreshSuccess(result)
                    applyBitmapToWindows(result)
                    coverBitmap = result
                }

                override fun onError(rxMessage: String, rxCode: Int) {
                    // -10006: the rune mark has been switched off
                    if (rxCode == -10006) {
                        applyBitmapToWindows(null)
                        coverBitmap = null
                        lastRequestKey = ""
                        specialRatioBitmap = null
                        specialRatioRequestKey = ""
                    } else if (lastRequestKey == key) {
                        lastRequestKey = ""
                    }
                    refreshCallback.refreshFailed(rxMessage, rxCode)
                }

            })
    }

    fun requestSpecialRatioWelteLor(
        width: Int,
        height: Int,
        content: String,
        tokenInfo: String,
        tokenType: WelteLorTokenType,
        timeoutSeconds: Int,
        forceRefresh: Boolean = false,
        refreshCallback: WatermarkCallback
    ) {
        val key = "$width-$height-$content-$tokenInfo-${tokenType.name}"
        // A forced request skips both caches below and always issues a new request.
        if (!forceRefresh && key == lastRequestKey) {
            // Same parameters as the window cover: its bitmap is reused and the special cache is
            // emptied, so the two caches never hold the same image.
            val lastBitmap = coverBitmap
            if (lastBitmap != null) {
                Log.i("WelteLorSDK", "requestSpecialRatioWelteLor special ratio param equals window ratio param clear cache and return")
                specialRatioBitmap = null
                specialRatioRequestKey = ""
                refreshCallback.refreshSuccess(lastBitmap)
                return
            }
        }

        // Same key as the last special request: its bitmap is reused unless the call is forced. If
        // no bitmap has arrived yet, a new request replaces the pending one below.
        if (key == specialRatioRequestKey) {
            Log.i("WelteLorSDK", "requestSpecialRatioWelteLor params equal-$key")
            val lastBitmap = specialRatioBitmap
            if (lastBitmap != null && !forceRefresh) {
                Log.i("WelteLorSDK", "requestSpecialRatioWelteLor params equal lastBitmap not null")
                refreshCallback.refreshSuccess(lastBitmap)
                return
            }
        } else {
            specialRatioRequestKey = key
            specialRatioBitmap = null
        }

        // Only the newest special request is kept; a pending older one is disposed before the new
        // one starts.
        val disposable = specialRatioRequest
        if (disposable != null && !disposable.isDisposed) {
            Log.i("WelteLorSDK", "requestSpecialRatioWelteLor previous request not finish force finish")
            disposable.dispose()
        }

        var maybe = z_2.q1<Bitmap> {
            requestBitmap(width, height, content, tokenInfo, tokenType, it)
        }.I5(b_2.d())
        // timeoutSeconds is applied only when positive; zero or less skips this step.
        if (timeoutSeconds > 0) {
            maybe = maybe.E6(timeoutSeconds.toLong(), TimeUnit.SECONDS)
        }
        // The handle is stored for the next call to dispose of. Success fills the special cache,
        // and failures go through onSpecialRatioError.
        specialRatioRequest = maybe.E5(
            g_2<Bitmap> {
                onSpecialRatioSuccess(refreshCallback, it)
            }, g_2<Throwable> {
                onSpecialRatioError(refreshCallback, it)
            })
    }
}
