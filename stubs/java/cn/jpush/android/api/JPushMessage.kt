package cn.jpush.android.api

/** Stand-in for the JPush SDK's alias/tag/mobile-number operation result. */
open class JPushMessage(
    @JvmField var alias: String? = null,
    @JvmField var tags: Set<String>? = null,
    @JvmField var errorCode: Int = 0,
    @JvmField var sequence: Int = 0
) {
    override fun toString(): String = "JPushMessage{alias='$alias', tags=$tags, errorCode=$errorCode, sequence=$sequence}"
}
