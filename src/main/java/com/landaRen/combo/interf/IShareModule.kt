package com.landaren.combo.interf

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONArray

/**
 * 分享模块
 */
public interface IShareModule : IComboModuleInterfaceRoot, IGameLifecycle {

    /**
     * 发起分享
     * @param json 分享内容 json 格式
     * @param callback 回调接口，为 null 时代表不需要回调，否则为需要回调
     */
    public fun share(json: String?, callback: IShareCallback?)

    /**
     * GET_USABLE_CHANNELS sends "platforms", not the name of usableShareChannel.
     */
    public object InvokeName {
        public const val SHARE: String = "share"

        /**
         * 获取可用分享方式
         */
        public const val GET_USABLE_CHANNELS = "platforms"
    }

    public interface IShareCallback {
        /**
         * 成功回调
         * @param code 错误码
         * @param msg 错误信息
         * @param data tag 及其 value
         */
        public fun onShareResult(code: Int, msg: String, vararg data: Pair<String, Any>)
    }

    /**
     * 获取可用分享方式，默认返回空列表
     * */
    public fun usableShareChannel(): String {
        // Copy to a local so the null check and the calls use one reference.
        val runtimeDirector: RuntimeDirector? = runtimeDirector
        // Only a redirect on slot 0 replaces the default body. The dispatch result must be a
        // String, or the cast throws.
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return runtimeDirector.invocationDispatch(
                0,
                null,
                arrayOf(this@IShareModule)
            ) as String
        }
        // Default result is an empty JSON array, "[]".
        return JSONArray().toString()
    }

    public companion object {
        private val runtimeDirector: RuntimeDirector? = null
    }
}
