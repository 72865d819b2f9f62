/*
 * Forwards initialization, listener registration, verification requests and window attachment to
 * the cover WelteLorManager, imported under an alias. It also holds a list of OkHttp interceptors
 * that callers fill through addInterceptor. Each method delegates in one call.
 */
package weltelor

import android.app.Activity
import android.view.Window
import com.landaren.sdk.weltelor.constant.WelteLorEnv
import com.landaren.sdk.weltelor.constant.WelteLorTokenType
import okhttp3.Interceptor
import org.json.JSONException
import weltelor.cover.WelteLorManager as CoverWelteLorManager

object WelteLorManager {

    /**
     * The list is a public var, so callers can replace it or change it without the duplicate check
     * in addInterceptor.
     */
    var interceptors = mutableListOf<Interceptor>()

    fun addInterceptor(interceptor: Interceptor) {
        // contains uses equals, so adding the same interceptor twice keeps a single entry.
        if (!interceptors.contains(interceptor)) {
            interceptors.add(interceptor)
        }
    }

    fun init(
        appId: String,
        env: WelteLorEnv = WelteLorEnv.PROD,
    ) {
        // When no environment is given, PROD is used.
        CoverWelteLorManager.initialize(appId, env)
    }

    /**
     * The default null is passed through unchanged.
     */
    fun registerListener(listener: CoverListener? = null) {
        CoverWelteLorManager.setListener(listener)
    }

    fun clear() {
        CoverWelteLorManager.reset()
    }

    /**
     * 启动验证
     * @param activity 启动拼图的界面
     * @param content 验证内容
     * @param tokenInfo 验证需要的token
     * @param tokenType token类型
     */
    @Throws(JSONException::class)
    fun startVerify(
        activity: Activity,
        content: String,
        tokenInfo: String,
        tokenType: WelteLorTokenType,
        refreshCallback: RefreshCallback,
    ) {
        // The Throws annotation declares JSONException for Java callers. Any such exception comes
        // from the delegated call.
        CoverWelteLorManager.requestWelteLor(activity, content, tokenInfo, tokenType, refreshCallback)
    }

    /**
     * 按指定宽高启动验证
     * @param content 验证内容
     * @param tokenInfo 验证需要的token
     * @param tokenType token类型
     */
    fun startVerifyInternal(
        bizWidth: Int,
        bizHigh: Int,
        content: String,
        tokenInfo: String,
        tokenType: WelteLorTokenType,
        timeout: Int = 30,
        resetTimeout: Boolean = false,
        refreshCallback: RefreshCallback,
    ) {
        // Unlike startVerify, this takes no Activity. The size comes from bizWidth and bizHigh,
        // timeout defaults to 30 and resetTimeout defaults to false.
        CoverWelteLorManager.requestSpecialWelteLor(
            bizWidth, bizHigh,
            content, tokenInfo, tokenType,
            timeout, resetTimeout,
            refreshCallback,
        )
    }

    fun stop() {
        // Only clears the listener, while clear calls reset on the cover manager.
        CoverWelteLorManager.clearListener()
    }

    fun attachWindow(window: Window) {
        // Pair each attachment with detachWindow for the same window.
        CoverWelteLorManager.addCover(window)
    }

    fun detachWindow(window: Window) {
        CoverWelteLorManager.removeCover(window)
    }

}
