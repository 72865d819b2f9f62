package codec

internal object HexCodec {
    /**
     * Example: "4142" gives "AB". A pair that is not hex throws NumberFormatException.
     */
    fun decodeHex(input: String): String {
        val builder = StringBuilder()
        var i = 0
        // Every two hex digits form one character; a trailing odd digit is ignored.
        while (i < input.length - 1) {
            val hex = input.substring(i, i + 2)
            builder.append(hex.toInt(16).toChar())
            i += 2
        }
        return builder.toString()
    }

    fun encodeHex(input: String): String {
        val builder = StringBuilder()
        // Each character code is written in hex without zero padding.
        for (char in input) {
            builder.append(char.code.toString(16))
        }
        return builder.toString()
    }
}
