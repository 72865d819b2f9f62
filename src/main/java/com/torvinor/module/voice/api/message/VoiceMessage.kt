/*
 * Pairs an event name with its parameters, both as plain strings.
 */
package com.torvinor.module.voice.api.message

data class VoiceMessage(val event:String,val params:String)
