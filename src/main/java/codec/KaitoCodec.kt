/*
 * Implements TextCodec by passing each call unchanged to one shared SoraKaitoEntry, which is
 * created lazily on first use.
 */
package codec

import com.landaren.sora.kaito.core.SoraKaitoEntry

internal object KaitoCodec : TextCodec {
    private val entry = lazy { SoraKaitoEntry() }

    override fun decodeHex(input: String): String {
        return entry.value.a(input)
    }

    override fun encodeHex(input: String): String {
        return entry.value.b(input)
    }

    override fun transform(input: String): String {
        return entry.value.c(input)
    }

    override fun convert(input: String): String {
        return entry.value.d(input)
    }

    override fun process(input: String): String {
        return entry.value.e(input)
    }

    /**
     * Reading entry.value here creates the entry if no other method has run yet.
     */
    fun release() {
        entry.value.f()
    }
}
