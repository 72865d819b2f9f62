package wolf.monitor

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.View
import okhttp3.Interceptor
import app.panel.PanelConfig

/**
 * Default arguments on open and openPage are fixed here; Kotlin forbids overrides from redeclaring
 * them.
 */
interface MonitorUiHost {

    /**
     * 获取当前 Activity
     */
    fun getTopActivity(): Activity?

    /**
     * 页面跳转
     */
    fun openPage(cls: Class<out View>?, bundle: Any? = null)

    /**
     * 打开
     */
    fun open(enableWhenUnsupported: Boolean = true, activity: Activity)

    /**
     * Returns an okhttp3 Interceptor, so the result plugs into an OkHttpClient builder.
     */
    fun getNetInterceptor(): Interceptor

    /**
     * 上报错误
     * @param throwable 一个 Throwable 对象
     */
    fun reportError(throwable: Throwable)

    /**
     * 初始化监控
     *
     * @param context 上下文
     */
    fun initMonitor(context: Context, dev: Boolean)


    /**
     * 使用 Application 进行初始化
     *
     * @param app Application
     * @param cfg 面板配置
     */
    fun initApplication(app: Application, cfg: PanelConfig)


    /**
     * 当前环境是否支持
     */
    fun isSupported(context: Context): Boolean

}
