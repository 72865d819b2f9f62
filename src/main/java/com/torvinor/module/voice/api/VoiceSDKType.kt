/*
 * Defines the voice SDKs the module knows, each pairing a string code with a short SDK name, and
 * maps a code back to its constant.
 */
package com.torvinor.module.voice.api

enum class VoiceSDKType(val value: String,val sdkName:String) {
    GME_SDK("1","gme");
    companion object{
        fun toType(value:String): VoiceSDKType {
            return when (value) {
                "1" -> {
                    GME_SDK
                }
                else -> {
                    // Any code other than "1" throws instead of returning null.
                    throw IllegalArgumentException("No such type: $value")
                }
            }
        }
    }
}
