/*
 * Exposes one shared handler that holds a writable game string and read-only properties forwarding
 * each read straight to SDKInfo. The forwarding properties are deprecated at ERROR level, so
 * Kotlin code that references them fails to compile and must use SDKInfo directly. The private
 * constructor leaves the holder object as the only place an instance is made.
 */
package com.torvinor.framework.module.info

import com.landaren.combo.info.SDKInfo
import kotlin.DeprecationLevel

/**
 *此类为info模块的handler，可以通过此类获取sdk的一些信息
 */
public class InfoModuleHandler private constructor() {
    /**
     * Starts as an empty string rather than null, and any caller can reassign it on the shared
     * instance.
     */
    public var game: String? = ""

    /**
     * [com.landaren.combo.info.SDKInfo.channelId]
     */
    @Deprecated(
        message = "deprecated",
        replaceWith = ReplaceWith("SDKInfo.channelId", "com.landaren.combo.info.SDKInfo"),
        level = DeprecationLevel.ERROR
    )
    /**
     * Each get reads SDKInfo again, so nothing is cached here.
     */
    public val channelId: Int
        get() = SDKInfo.channelId

    /**
     * [com.landaren.combo.info.SDKInfo.getEnvInfo]
     */
    @Deprecated(
        message = "deprecated",
        replaceWith = ReplaceWith("SDKInfo.envInfo.env", "com.landaren.combo.info.SDKInfo"),
        level = DeprecationLevel.ERROR
    )
    public val env: Int
        get() = SDKInfo.envInfo.env

    /**
     * [com.landaren.combo.info.SDKInfo.getOrientation]
     */
    @Deprecated(
        message = "deprecated",
        replaceWith = ReplaceWith("SDKInfo.orientation", "com.landaren.combo.info.SDKInfo"),
        level = DeprecationLevel.ERROR
    )
    public val orientation: Int
        get() = SDKInfo.orientation

    /**
     * [com.landaren.combo.info.SDKInfo.gameBiz]
     */
    @Deprecated(
        message = "deprecated",
        replaceWith = ReplaceWith("SDKInfo.callerInfo.gameBiz", "com.landaren.combo.info.SDKInfo"),
        level = DeprecationLevel.ERROR
    )
    /**
     * Reads through the SDKInfo.gameBiz() call, while the suggested replacement goes through
     * callerInfo.gameBiz.
     */
    public val gameBiz: String
        get() = SDKInfo.gameBiz()

    object InfoHandlerHolder {
        val holder: InfoModuleHandler = InfoModuleHandler()
    }

    public companion object {

        /**
         * Refers to the same object as InfoHandlerHolder.holder.
         */
        public val instance: InfoModuleHandler = InfoHandlerHolder.holder
    }

}
