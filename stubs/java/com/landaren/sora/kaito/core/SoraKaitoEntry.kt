// Stand-in for the native text codec of the log SDK (not served by Maven Central), reached through
// codec.KaitoCodec: a/b are hex decode/encode (handed on to codec.HexCodec), c encodes a log batch
// for the wire as Base64 of its UTF-8 bytes and d decodes that again; e passes text through and f
// has no native state to release.
package com.landaren.sora.kaito.core

import android.util.Base64
import codec.HexCodec

class SoraKaitoEntry {
    fun a(input: String): String = HexCodec.decodeHex(input)

    fun b(input: String): String = HexCodec.encodeHex(input)

    fun c(input: String): String = Base64.encodeToString(input.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

    fun d(input: String): String = String(Base64.decode(input, Base64.NO_WRAP), Charsets.UTF_8)

    fun e(input: String): String = input

    fun f() {
    }
}
