package app.util2

/**
 * Formats one byte as two lower-case hex digits, e.g. 10 as "0a" and -1 as "ff", as a joinToString
 * transform.
 */
internal object HexByteFormatter : (Byte) -> CharSequence {
    override fun invoke(byte: Byte): CharSequence {
        return String.format("%02x", byte)
    }
}
