/*
 * Holds one process-wide JsonParser2; getParser throws IllegalStateException until setParser is
 * called.
 */
package app.util

object JsonParserHolder {

    private var parser: JsonParser2? = null

    fun getParser(): JsonParser2 {
        return parser ?: throw IllegalStateException("you must init CommJsonParser first")
    }

    fun setParser(jsonParser: JsonParser2) {
        parser = jsonParser
    }

}
