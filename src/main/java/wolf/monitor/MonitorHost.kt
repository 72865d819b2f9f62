/*
 * Defines the contract each monitoring service implements: it reports a FeatureInfo describing
 * itself, takes a Context in init, and is switched with open, close and isOpen. FeatureInfo is an
 * immutable record. Each of its getters first asks the RuntimeDirector in FeatureInfo.m__m whether
 * that getter's index is redirected, and if so returns the dispatched value instead of the stored
 * one. The companion supplies two built-in FeatureInfo values, for exceptions and networking,
 * whose display names come from application resources.
 */
package wolf.monitor

import android.content.Context
import app.util4.AppUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import wolf.R

interface MonitorHost {

    /**
     * 功能元信息
     */
    class FeatureInfo(
        name: String,
        /**
         * 显示名
         */
        znName: String,
        /**
         * 是否在外部显示该功能
         */
        showInExternal: Boolean = true,
        dataCanClear: Boolean = true,
    ) {
        /**
         * Getter indices 0 to 3 map to name, znName, showInExternal and dataCanClear. A redirected
         * dispatch that returns null or another type makes the cast throw.
         */
        val name: String = name
            get() {
                val runtimeDirector = m__m
                if (runtimeDirector != null && runtimeDirector.isRedirect("699321bb", 0)) {
                    return runtimeDirector.invocationDispatch("699321bb", 0, this, *EmptyArgs.EMPTY) as String
                }
                return field
            }

        val znName: String = znName
            get() {
                val runtimeDirector = m__m
                if (runtimeDirector != null && runtimeDirector.isRedirect("699321bb", 1)) {
                    return runtimeDirector.invocationDispatch("699321bb", 1, this, *EmptyArgs.EMPTY) as String
                }
                return field
            }

        /**
         * Defaults to true, as does dataCanClear, so a FeatureInfo built with only two arguments
         * is shown externally and its data can be cleared.
         */
        val showInExternal: Boolean = showInExternal
            get() {
                val runtimeDirector = m__m
                if (runtimeDirector != null && runtimeDirector.isRedirect("699321bb", 2)) {
                    return runtimeDirector.invocationDispatch("699321bb", 2, this, *EmptyArgs.EMPTY) as Boolean
                }
                return field
            }

        val dataCanClear: Boolean = dataCanClear
            get() {
                val runtimeDirector = m__m
                if (runtimeDirector != null && runtimeDirector.isRedirect("699321bb", 3)) {
                    return runtimeDirector.invocationDispatch("699321bb", 3, this, *EmptyArgs.EMPTY) as Boolean
                }
                return field
            }

        companion object {
            // 热修复补丁分发入口
            @JvmField
            var m__m: RuntimeDirector? = null
        }
    }


    /**
     * 服务的功能元信息
     */
    fun getFeatureInfo(): FeatureInfo


    /**
     * 服务初始化
     */
    fun init(ctx: Context)

    /**
     * 服务的启动
     */
    fun open(enable: Boolean)


    /**
     * 服务的关闭
     */
    fun close()


    /**
     * 服务是否开启
     */
    fun isOpen(): Boolean


    /**
     * 内置的功能元信息
     */
    companion object {
        // 热修复补丁分发入口
        private var m__m: RuntimeDirector? = null

        /**
         * Built when the companion is first touched, so AppUtils.getApplication() must already
         * return the application by then. The display name is read once into the field and is not
         * re-read later.
         */
        val exceptionFeature: FeatureInfo = FeatureInfo(
            "exception",
            AppUtils.getApplication().resources.getString(R.string.wolf_feat_exception)
        )
            get() {
                // Uses the companion's own private m__m, which is separate from FeatureInfo.m__m.
                // The index is 0 here and 1 for netFeature.
                val runtimeDirector = m__m
                if (runtimeDirector != null && runtimeDirector.isRedirect("4c2ab45f", 0)) {
                    return runtimeDirector.invocationDispatch("4c2ab45f", 0, this, *EmptyArgs.EMPTY) as FeatureInfo
                }
                return field
            }

        val netFeature: FeatureInfo = FeatureInfo(
            "net",
            AppUtils.getApplication().resources.getString(R.string.wolf_feat_net)
        )
            get() {
                val runtimeDirector = m__m
                if (runtimeDirector != null && runtimeDirector.isRedirect("4c2ab45f", 1)) {
                    return runtimeDirector.invocationDispatch("4c2ab45f", 1, this, *EmptyArgs.EMPTY) as FeatureInfo
                }
                return field
            }
    }
}
