/*
 * Open configuration with overridable defaults for the web module: a new WebOption, no cookies,
 * the system web core, an empty app user-agent string and no core-init callback. Subclasses
 * override only the parts they change.
 */
package com.landaren.sora.web.core.config

import android.content.Context
import option.WebOption

open class SoraWebConfig {

    /**
     * 获取Web模块加载对象
     */
    open fun getWebOption(): WebOption {
        return WebOption()
    }

    open fun getCookieMap(): Map<String, String> {
        return emptyMap()
    }

    open fun getWebCore(): WebCore {
        return WebCore.WEB_CORE_SYS
    }

    open fun getAppUA(): String {
        return ""
    }

    open fun getCoreInitInterf(): CoreInitCallback? {
        return null
    }

    enum class WebCore {
        WEB_CORE_SYS,   //系统自带Web内核
        WEB_CORE_X5     //X5，腾讯内核
    }

    interface CoreInitCallback {
        fun onCoreInit(context: Context)
    }
}
