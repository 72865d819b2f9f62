/*
 * Declares five string-to-string operations that KaitoCodec implements by delegation.
 */
package codec

internal interface TextCodec {
    fun decodeHex(input: String): String

    fun encodeHex(input: String): String

    fun transform(input: String): String

    fun convert(input: String): String

    fun process(input: String): String
}
