package json

import app.util.JsonParser2
import app.util.JsonParserHolder

/**
 * The web layer's JSON converter is the parser the application sets in JsonParserHolder.
 */
object JsonHelper {
    fun getConverter(): JsonParser2 = JsonParserHolder.getParser()
}
