package app.text

import androidx.core.text.HtmlCompat

/**
 * Turns the styled texts of the language packs into spans. Besides plain HTML they use the tag
 * <CloudFont size=.. color=#..>, which keeps its colour (as a <font> tag); the size is dropped.
 */
object HtmlStyleConverter {

    private val cloudFontOpen = Regex("<CloudFont\\b[^>]*?color\\s*=\\s*\"?(#[0-9A-Fa-f]{6,8})\"?[^>]*>", RegexOption.IGNORE_CASE)
    private val cloudFontPlainOpen = Regex("<CloudFont\\b[^>]*>", RegexOption.IGNORE_CASE)
    private val cloudFontClose = Regex("</CloudFont>", RegexOption.IGNORE_CASE)

    fun convert(html: String): CharSequence {
        val text = html
            .replace(cloudFontOpen) { "<font color=\"${it.groupValues[1]}\">" }
            .replace(cloudFontPlainOpen, "<font>")
            .replace(cloudFontClose, "</font>")
        return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    fun fromHtmlWithBody(html: String): CharSequence = convert("<body>$html</body>")

    fun toStyledText(html: String): CharSequence = convert(html)
}
