/*
 * Gathers top-level helpers for decoding escaped text, formatting numbers and times, signing
 * request parameters, building simple Android dialogs, unpacking zip files, creating files and
 * probing the device. Each function first asks the patch dispatcher m__m whether its index under
 * the key "-607441c" is redirected. If it is, the function returns the dispatcher's result cast to
 * its declared type and skips its own body. The state these functions share is the lazily built
 * main-thread Handler and the pattern-keyed SimpleDateFormat cache, which formatTime fills and
 * getDateFormatCache exposes. Each dialog builder routes its button or selection to a matching
 * handler, which reads the dialog's views and then calls the caller's lambda.
 */
package app.tools

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.media.MediaCodecList
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import config.DebugConfig
import log.Logger
import storage.LocalStorage
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URLEncoder
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale
import java.util.regex.Pattern
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

// Patch dispatcher consulted before each function body runs.
@JvmField
var m__m: RuntimeDirector? = null

/**
 * Holds the main-looper Handler, built on the first getMainHandler call and reused after that, so
 * every caller posts to the same instance.
 */
@JvmField
val mainHandlerLazy: Lazy<Handler> = lazy { Handler(Looper.getMainLooper()) }

/**
 * Maps a SimpleDateFormat pattern to the formatter built for it, so each pattern is parsed once;
 * formatTime(Long, String) adds entries and nothing here removes them.
 */
@JvmField
val dateFormatCache: MutableMap<String, SimpleDateFormat> = LinkedHashMap()

/**
 * Character class for one hex digit of either case; unicodeHexRegex repeats it four times.
 */
@JvmField
val hexCharRegex: String = "[0-9a-fA-F]"

// The four hex digits that follow a backslash-u escape.
@JvmField
val unicodeHexRegex: String = hexCharRegex + hexCharRegex + hexCharRegex + hexCharRegex

fun getMainHandler(): Handler {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 0)) {
        return director.invocationDispatch("-607441c", 0, null) as Handler
    }
    return mainHandlerLazy.value
}

/**
 * Takes the answer from the enableDebugPanel flag of the DebugConfig singleton; the context
 * argument plays no part in the result.
 */
fun isDebugPanelEnabled(context: Context? = null): Boolean {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 5)) {
        return director.invocationDispatch("-607441c", 5, null, context) as Boolean
    }
    return DebugConfig.instance().enableDebugPanel
}

fun String.isTextEmpty(): Boolean {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 21)) {
        return director.invocationDispatch("-607441c", 21, null, this) as Boolean
    }
    // TextUtils.isEmpty is true only for a zero-length string, so a string of spaces counts as not
    // empty.
    return TextUtils.isEmpty(this)
}

/**
 * The secure setting "display_notch_status" is read with a default of 0, so true means the setting
 * is 0 or absent, and any other stored value gives false.
 */
fun isNotchVisible(context: Context): Boolean {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 22)) {
        return director.invocationDispatch("-607441c", 22, null, context) as Boolean
    }
    return Settings.Secure.getInt(context.contentResolver, "display_notch_status", 0) == 0
}

/**
 * Groups digits by thousands with the default locale's separator, so 1234567 gives "1,234,567" in
 * a locale that uses commas.
 */
fun formatWithThousands(value: Long): String {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 20)) {
        return director.invocationDispatch("-607441c", 20, null, value) as String
    }
    return DecimalFormat("#,###").format(value)
}

/**
 * Splits on underscores and capitalises every piece after the first, so "user_name_id" becomes
 * "userNameId"; a string with no underscore is returned as it is.
 */
fun String.toCamelCase(): String {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 18)) {
        return director.invocationDispatch("-607441c", 18, null, this) as String
    }
    if (!contains("_")) {
        return this
    }
    // Regex.split with limit 0 keeps trailing empty pieces, so dropLastWhile removes them and
    // "a_b_" becomes "aB"; inner empty pieces from "a__b" stay in place but add nothing to the
    // result.
    val words = Regex("_").split(this, 0).dropLastWhile { it.isTextEmpty() }.toTypedArray()
    for (i in 1 until words.size) {
        words[i] = capitalizeFirst(words[i])
    }
    val builder = StringBuilder()
    for (word in words) {
        builder.append(word)
    }
    return builder.toString()
}

/**
 * Upper-cases only the first character and leaves the rest alone, so "name" becomes "Name" and an
 * empty string comes back unchanged.
 */
fun capitalizeFirst(word: String): String {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 19)) {
        return director.invocationDispatch("-607441c", 19, null, word) as String
    }
    val chars = word.toCharArray()
    if (chars.isEmpty()) {
        return word
    }
    chars[0] = Character.toUpperCase(chars[0])
    return chars.joinToString("")
}

/**
 * Expects text to begin with a six-character backslash-u escape, as decodeUnicode checks through
 * isUnicodeEscape first. Characters 2 to 5 get a "0x" prefix and go to Integer.decode, so hex 00e9
 * becomes 233, which is 'é'. Any characters after the sixth are ignored.
 */
fun unicodeToChar(text: String): String {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 25)) {
        return director.invocationDispatch("-607441c", 25, null, text) as String
    }
    val code = Integer.decode(StringBuilder().append("0x").append(text, 2, 6).toString())
    return code!!.toChar().toString()
}

/**
 * Looks only at the first six characters: a backslash, 'u' and four hex digits; anything after
 * them does not affect the answer, and null or empty text gives false.
 */
fun isUnicodeEscape(text: String?): Boolean {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 24)) {
        return director.invocationDispatch("-607441c", 24, null, text) as Boolean
    }
    if (text != null && text.length != 0) {
        if (!text.startsWith("\\u")) {
            return false
        }
        if (text.length < 6) {
            return false
        }
        return Pattern.matches(unicodeHexRegex, text.substring(2, 6))
    }
    return false
}

// Replaces backslash-u escapes with their characters and unescapes ideographic spaces and line breaks.
fun decodeUnicode(str: String): String {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 23)) {
        return director.invocationDispatch("-607441c", 23, null, str) as String
    }
    val builder = StringBuilder()
    val length = str.length
    var i = 0
    // Walks the string one position at a time. At index 1 of "a" followed by the escape for hex
    // 0041, the check passes, 'A' is appended and i jumps to 7. Every other position copies a
    // single character.
    while (i < length) {
        // substring(i) copies the rest of the string on every step, so the cost grows with the
        // square of the length.
        val rest = str.substring(i)
        if (isUnicodeEscape(rest)) {
            builder.append(unicodeToChar(rest))
            i += 6
            continue
        }
        val next = i + 1
        builder.append(str, i, next)
        i = next
    }
    // These replacements run after escape decoding, on the decoded text. A backslash before an
    // ideographic space loses the backslash, and a literal backslash followed by 'n' becomes a
    // real line break.
    var result = builder.toString()
    if (result.contains("\\\u3000")) {
        result = Regex("\\\\\u3000").replace(result, "\u3000")
    }
    return if (result.contains("\\n")) Regex("\\\\n").replace(result, "\n") else result
}

@Suppress("UNCHECKED_CAST")
fun loadResourceMap(context: Context, path: String, defaultAssetsPath: String): Map<String, String>? {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 26)) {
        return director.invocationDispatch("-607441c", 26, null, context, path, defaultAssetsPath) as Map<String, String>?
    }
    try {
        val file = File(path)
        if (!file.exists()) {
            val stream = context.assets.open(defaultAssetsPath)
            return JsonUtils.jsonToMap(readStreamText(stream))
        }
        return JsonUtils.jsonToMap(readStreamText(FileInputStream(file)))
    } catch (e: IOException) {
        Logger.error("load resource failed", e)
        return HashMap()
    }
}

/**
 * Looks up a public static field by name on the class V4.a through reflection; a missing class or
 * field, or denied access, prints the stack trace and gives null.
 */
fun Context.getConfigField(field: String): Any? {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 2)) {
        return director.invocationDispatch("-607441c", 2, null, this, field)
    }
    try {
        val member = Class.forName("V4.a").getField(field)
        return member.get(null)
    } catch (e: ClassNotFoundException) {
        e.printStackTrace()
    } catch (e: NoSuchFieldException) {
        e.printStackTrace()
    } catch (e: IllegalAccessException) {
        e.printStackTrace()
    }
    return null
}

@Throws(IOException::class)
fun readStreamText(stream: InputStream?): String {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 27)) {
        return director.invocationDispatch("-607441c", 27, null, stream) as String
    }
    if (stream == null) {
        return ""
    }
    val reader = BufferedReader(InputStreamReader(stream))
    val builder = StringBuilder()
    while (true) {
        val line = reader.readLine() ?: break
        builder.append(line)
    }
    reader.close()
    return builder.toString()
}

// Signs the parameters as sorted "key=value" pairs joined with '&'.
fun signParams(params: Map<String, Any>, signKey: String?): String? {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 8)) {
        return director.invocationDispatch("-607441c", 8, null, params, signKey) as String?
    }
    val names = ArrayList(params.keys)
    Collections.sort(names)
    val builder = StringBuilder()
    for (name in names) {
        builder.append(name)
        builder.append("=")
        builder.append(params[name])
        builder.append("&")
    }
    // Cuts the trailing '&'. With an empty map the end index is -1 and substring throws, so
    // callers must pass at least one entry.
    val content = builder.toString().substring(0, builder.length - 1)
    return SignUtils.sign(content, signKey)
}

/**
 * Builds one EditText per item, using the item as its hint, inside a scrolling vertical layout. It
 * returns the builder without showing it and returns null when activity is null. The button in the
 * negative slot acts as confirm.
 */
fun createInputDialog(activity: Activity?, items: Array<String>, callback: (List<String>) -> Unit): AlertDialog.Builder? {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 29)) {
        return director.invocationDispatch("-607441c", 29, null, activity, items, callback) as AlertDialog.Builder?
    }
    if (activity == null) {
        return null
    }
    val scrollView = ScrollView(activity)
    val layout = LinearLayout(activity)
    layout.orientation = LinearLayout.VERTICAL
    for (item in items) {
        val editText = EditText(activity)
        editText.hint = item
        layout.addView(editText)
    }
    scrollView.addView(layout)
    return AlertDialog.Builder(activity).setTitle("请输入")
        .setIcon(android.R.drawable.ic_dialog_info).setView(scrollView)
        .setNegativeButton("确定") { dialog, which -> onInputDialogConfirmed(layout, callback, dialog, which) }
}

/**
 * Dismisses the dialog, then collects the text of each EditText child in layout order. The list
 * therefore lines up index for index with the items passed to the builder.
 */
fun onInputDialogConfirmed(parent: LinearLayout, callback: (List<String>) -> Unit, dialog: DialogInterface, which: Int) {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 35)) {
        director.invocationDispatch("-607441c", 35, null, parent, callback, dialog, which)
        return
    }
    dialog.dismiss()
    val values = ArrayList<String>()
    val childCount = parent.childCount
    for (index in 0 until childCount) {
        val child = parent.getChildAt(index)
        if (child is EditText) {
            values.add(child.text.toString())
        }
    }
    callback(values)
}

/**
 * Each inner array needs at least two entries: index 0 becomes the hint and index 1 the prefilled
 * text; a shorter array throws while the dialog is being built.
 */
fun createEditDialog(activity: Activity?, items: Array<Array<String>>, callback: (List<String>) -> Unit): AlertDialog.Builder? {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 30)) {
        return director.invocationDispatch("-607441c", 30, null, activity, items, callback) as AlertDialog.Builder?
    }
    if (activity == null) {
        return null
    }
    val scrollView = ScrollView(activity)
    val layout = LinearLayout(activity)
    layout.orientation = LinearLayout.VERTICAL
    for (item in items) {
        val editText = EditText(activity)
        editText.hint = item[0]
        editText.setText(item[1])
        layout.addView(editText)
    }
    scrollView.addView(layout)
    return AlertDialog.Builder(activity).setTitle("请输入")
        .setIcon(android.R.drawable.ic_dialog_info).setView(scrollView)
        .setNegativeButton("确定") { dialog, which -> onEditDialogConfirmed(layout, callback, dialog, which) }
}

/**
 * Works the same way as onInputDialogConfirmed. The returned strings hold whatever the user left
 * in each field, including the untouched prefilled values.
 */
fun onEditDialogConfirmed(parent: LinearLayout, callback: (List<String>) -> Unit, dialog: DialogInterface, which: Int) {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 36)) {
        director.invocationDispatch("-607441c", 36, null, parent, callback, dialog, which)
        return
    }
    dialog.dismiss()
    val values = ArrayList<String>()
    val childCount = parent.childCount
    for (index in 0 until childCount) {
        val child = parent.getChildAt(index)
        if (child is EditText) {
            values.add(child.text.toString())
        }
    }
    callback(values)
}

fun unzipFile(zipFilePath: String, targetDir: String) {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 34)) {
        director.invocationDispatch("-607441c", 34, null, zipFilePath, targetDir)
        return
    }
    // Adding the separator stops a sibling directory such as "out2" from passing the prefix check
    // meant for "out".
    val targetPath = File(targetDir).canonicalPath + File.separator
    ZipInputStream(FileInputStream(zipFilePath)).use { zip ->
        var entry: ZipEntry? = zip.nextEntry
        while (entry != null) {
            val file = File(targetDir, entry.name)
            // Canonical paths resolve ".." parts, so an entry named "../x" lands outside the
            // target and aborts the extraction. Any files already written stay on disk.
            if (!file.canonicalPath.startsWith(targetPath)) {
                throw IOException("Zip entry outside target directory: " + entry.name)
            }
            if (entry.isDirectory) {
                file.mkdirs()
            } else {
                file.parentFile?.mkdirs()
                // copyTo reads only the current entry's data, because ZipInputStream signals the
                // end of each entry before the next one.
                FileOutputStream(file).use { output -> zip.copyTo(output) }
            }
            zip.closeEntry()
            entry = zip.nextEntry
        }
    }
    // Reached only when every entry has been extracted without an exception.
    Logger.info("unzipFile: unzip success, targetDir=$targetDir")
}

/**
 * Returns true when no exception occurs, whether the file already existed or was just created. A
 * path without a parent throws at parentFile!!, which is caught and gives false.
 */
fun File.createIfNotExists(): Boolean {
    var created = false
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 28)) {
        return director.invocationDispatch("-607441c", 28, null, this) as Boolean
    }
    try {
        if (!parentFile!!.exists()) {
            parentFile!!.mkdirs()
        }
        if (!exists()) {
            createNewFile()
        }
        created = true
    } catch (e: Exception) {
        // failure is reported by the false result
    }
    return created
}

/**
 * SimpleDateFormat.format accepts a Long as epoch milliseconds; the caller owns the formatter and
 * chooses its locale and zone.
 */
fun formatTime(time: Long, dateFormat: SimpleDateFormat): String {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 14)) {
        return director.invocationDispatch("-607441c", 14, null, time, dateFormat) as String
    }
    return dateFormat.format(time)
}

/**
 * The first call for a pattern builds its formatter with the default locale of that moment; later
 * calls reuse it even after the locale changes.
 */
fun formatTime(time: Long, pattern: String): String {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 12)) {
        return director.invocationDispatch("-607441c", 12, null, time, pattern) as String
    }
    val cache = dateFormatCache
    var format: SimpleDateFormat? = cache[pattern]
    if (format == null) {
        format = SimpleDateFormat(pattern, Locale.getDefault())
        cache[pattern] = format
    }
    return format.format(time)
}

/**
 * Builds a new formatter from the stored display pattern on each call instead of using the cache.
 */
fun formatDisplayTime(time: Long): String {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 13)) {
        return director.invocationDispatch("-607441c", 13, null, time) as String
    }
    return formatTime(time, createDateFormat(getDateDisplayPattern()))
}

fun createDateFormat(pattern: String): SimpleDateFormat {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 15)) {
        return director.invocationDispatch("-607441c", 15, null, pattern) as SimpleDateFormat
    }
    return SimpleDateFormat(pattern, Locale.getDefault())
}

/**
 * Pads values 1 to 9 with a leading zero, so 5 gives "05" and 12 gives "12"; zero and negative
 * values all give "00".
 */
fun padTwoDigits(value: Long): String {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 17)) {
        return director.invocationDispatch("-607441c", 17, null, value) as String
    }
    return if (value > 0L) (if (value < 10L) "0$value" else "$value") else "00"
}

fun getResString(context: Context, resId: Int): String {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 3)) {
        return director.invocationDispatch("-607441c", 3, null, context, resId) as String
    }
    return context.getString(resId)
}

/**
 * Keeps at most one fraction digit and drops a zero fraction, so 3.14f gives "3.1" and 2.0f gives
 * "2".
 */
fun formatOneDecimal(value: Float): String {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 10)) {
        return director.invocationDispatch("-607441c", 10, null, value) as String
    }
    return DecimalFormat("#.#").format(value)
}

/**
 * Keeps at most two fraction digits, so 1.234f gives "1.23" and 1.5f gives "1.5".
 */
fun formatTwoDecimals(value: Float): String {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 9)) {
        return director.invocationDispatch("-607441c", 9, null, value) as String
    }
    return DecimalFormat("#.##").format(value)
}

/**
 * Builds a single-choice list with checkedItem preselected and no buttons. Tapping any item
 * dismisses the dialog through onChoiceSelected. A null activity gives null.
 */
fun createChoiceDialog(activity: Activity?, items: Array<String>, checkedItem: Int = 0, callback: (Int) -> Unit): AlertDialog.Builder? {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 31)) {
        return director.invocationDispatch("-607441c", 31, null, activity, items, checkedItem, callback) as AlertDialog.Builder?
    }
    if (activity == null) {
        return null
    }
    return AlertDialog.Builder(activity).setTitle("请选择")
        .setIcon(android.R.drawable.ic_dialog_info)
        .setSingleChoiceItems(items, checkedItem) { dialog, which -> onChoiceSelected(callback, dialog, which) }
}

/**
 * Dismisses before calling back, so the callback receives the tapped item's index after the dialog
 * is closing.
 */
fun onChoiceSelected(callback: (Int) -> Unit, dialog: DialogInterface, which: Int) {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 37)) {
        director.invocationDispatch("-607441c", 37, null, callback, dialog, which)
        return
    }
    dialog.dismiss()
    callback(which)
}

/**
 * Scans every codec the device lists and stops at the first name that contains both words. Only
 * the names are checked, not whether each codec is an encoder.
 */
fun isHevcDecoderSupported(): Boolean {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 1)) {
        return director.invocationDispatch("-607441c", 1, null) as Boolean
    }
    val codecCount = MediaCodecList.getCodecCount()
    for (i in 0 until codecCount) {
        val name = MediaCodecList.getCodecInfoAt(i).name
        // The match is on substrings of the codec name, whatever their case.
        if (name.contains("decoder", true) && name.contains("hevc", true)) {
            return true
        }
    }
    return false
}

/**
 * Multiplies by 60 and by 1000, so 5 minutes gives 300000 milliseconds.
 */
fun minutesToMillis(minutes: Int): Long {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 33)) {
        return director.invocationDispatch("-607441c", 33, null, minutes) as Long
    }
    return minutes * 60 * 1000L
}

fun getResColor(context: Context, colorId: Int): Int {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 4)) {
        return director.invocationDispatch("-607441c", 4, null, context, colorId) as Int
    }
    return context.resources.getColor(colorId)
}

/**
 * The stored pattern, or a default picked by V4.a.isOversea, always gets the literal "(UTC" and
 * ")" wrapped around a numeric zone-offset field, so every displayed time shows its offset.
 */
fun getDateDisplayPattern(): String {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 16)) {
        return director.invocationDispatch("-607441c", 16, null) as String
    }
    return LocalStorage.getString("date_display_formatter", if (V4.a.isOversea) "M/d/yyyy HH:mm" else "yyyy-M-d HH:mm") +
        " '(UTC'ZZZZZ')'"
}

/**
 * The single-argument URLEncoder.encode uses the platform default charset and turns spaces into
 * '+', so "a b" gives "a+b".
 */
fun String.urlEncode(): String {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 7)) {
        return director.invocationDispatch("-607441c", 7, null, this) as String
    }
    return URLEncoder.encode(this)
}

@Suppress("UNCHECKED_CAST")
fun getDateFormatCache(): Map<String, SimpleDateFormat> {
    val director = m__m
    if (director != null && director.isRedirect("-607441c", 11)) {
        return director.invocationDispatch("-607441c", 11, null) as Map<String, SimpleDateFormat>
    }
    return dateFormatCache
}
