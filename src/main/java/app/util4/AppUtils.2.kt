/*
 * Shared Android helpers for dialogs, text decoding, date and number formatting, files, streams,
 * codec lookup and request signing. The three dialog builders each build their own views and hand
 * back an unshown AlertDialog.Builder, or null when no Activity is given, so the caller must call
 * show(). unescapeUnicode scans a string with isUnicodeEscape and decodeUnicodeChar.
 * loadResourceMap reads through readStreamAsString, and buildSignature passes its joined text to
 * SignUtils. formatTimestamp reuses formatters from dateFormatCache, while formatDateTime builds a
 * new one on every call.
 */
package app.util4

import android.app.Activity
import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import app.config3.BuildConfig
import app.language.LocaleManager
import app.log.Logger
import app.text.RuntimeConfigLoader
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URLEncoder
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern

val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Holds one SimpleDateFormat per pattern string; formatTimestamp fills it on first use of a
 * pattern and reuses that instance afterwards.
 */
val dateFormatCache = mutableMapOf<String, SimpleDateFormat>()



/**
 * Loads the named class by reflection and reads a static field, hence the null receiver. It gives
 * null when the class or field is missing or access is refused; other exceptions still propagate.
 */
fun Context.getBuildConfigValue(field: String): Any? {

    return try {

        val buildConfigClass = Class.forName("v7.a")

        val buildConfigField = buildConfigClass.getField(field)

        buildConfigField[null]

    } catch (e: ClassNotFoundException) {

        e.printStackTrace()

        null

    } catch (e: NoSuchFieldException) {

        e.printStackTrace()

        null

    } catch (e: IllegalAccessException) {

        e.printStackTrace()

        null

    }

}



fun getColor2(context: Context, id: Int): Int {

    return context.resources.getColor(id)

}



fun getStringRes(context: Context, id: Int): String {

    return context.getString(id)

}



fun showInputDialog(

    activity: Activity?,

    items: Array<String>,

    callback: (inputs: List<String>) -> Unit

): AlertDialog.Builder? {

    // The collected answers follow the order of items, one string per EditText, and empty fields
    // give empty strings.
    return activity?.let {

        // 使用ScrollView防止当布局很长时无法显示全

        val scrollView = ScrollView(activity)

        val answerView = LinearLayout(activity).apply {

            orientation = LinearLayout.VERTICAL

            items.forEach { t ->

                addView(EditText(activity).apply {

                    hint = t

                })

            }

        }

        scrollView.addView(answerView)



        AlertDialog.Builder(activity)

            .setTitle("请输入")

            .setIcon(android.R.drawable.ic_dialog_info)

            .setView(scrollView)

            .setNegativeButton("确定") { dialog, _ ->

                dialog.dismiss()

                // 得到输入的字符

                val list = mutableListOf<String>()

                for (i in 0 until answerView.childCount) {

                    val et = answerView.getChildAt(i)

                    if (et is EditText) {

                        val s = et.text.toString()

                        list.add(s)

                    }

                }

                // The confirm action sits on the negative button, so this callback runs from that
                // button only.
                callback(list)

            }

    }

}



/**
 * Each inner array needs at least two entries: index 0 becomes the hint and index 1 the prefilled
 * text.
 */
fun showInputDialogWithPairs(

    activity: Activity?,

    items: Array<Array<String>>,

    callback: (inputs: List<String>) -> Unit

): AlertDialog.Builder? {

    return activity?.let {

        // 使用ScrollView防止当布局很长时无法显示全

        val scrollView = ScrollView(activity)

        val answerView = LinearLayout(activity).apply {

            orientation = LinearLayout.VERTICAL

            items.forEach { t ->

                addView(EditText(activity).apply {

                    hint = t[0]

                    setText(t[1])

                })

            }

        }

        scrollView.addView(answerView)



        AlertDialog.Builder(activity)

            .setTitle("请输入")

            .setIcon(android.R.drawable.ic_dialog_info)

            .setView(scrollView)

            .setNegativeButton("确定") { dialog, _ ->

                dialog.dismiss()

                // 得到输入的字符

                val list = mutableListOf<String>()

                for (i in 0 until answerView.childCount) {

                    val et = answerView.getChildAt(i)

                    if (et is EditText) {

                        val s = et.text.toString()

                        list.add(s)

                    }

                }

                callback(list)

            }

    }

}



fun showSingleChoiceDialog(

    activity: Activity?,

    items: Array<String>,

    checkItem: Int = 0,

    callback: (checkedIndex: Int) -> Unit

): AlertDialog.Builder? {

    // Tapping any row dismisses the dialog at once and reports the zero-based index; checkItem
    // only sets the row marked at opening.
    return activity?.let {

        AlertDialog.Builder(activity)

            .setTitle("请选择")

            .setIcon(android.R.drawable.ic_dialog_info)

            .setSingleChoiceItems(items, checkItem) { dialog, which ->

                // which 下标从0开始

                dialog.dismiss()

                callback(which)

            }

    }

}



/**
 * The context argument is not read; the answer comes only from the RuntimeConfigLoader singleton
 * flag.
 */
fun isDebugPanelEnabled(context: Context? = null): Boolean {

    val configLoader = RuntimeConfigLoader.getInstance()

    return configLoader.enableDebugPanel

}



fun String.isTextEmpty(): Boolean {

    return TextUtils.isEmpty(this)

}



/**
 * Matches exactly one hex character of either case, and four copies make the pattern for the
 * digits after a backslash-u.
 */
const val hexDigitPattern = "[0-9a-fA-F]"



// 任意4位16进制字符组成的正则表达式

@JvmField
val fourHexDigitsPattern = hexDigitPattern + hexDigitPattern + hexDigitPattern + hexDigitPattern



/**
 * Checks only the start of str: it must begin with backslash-u followed by four hex digits, e.g.
 * the text backslash-u0041 passes, while backslash-u00G1 fails.
 */
private fun isUnicodeEscape(str: String?): Boolean {

    if (str.isNullOrEmpty()) {

        return false

    }



    // 必须以\u开头

    if (!str.startsWith("\\u")) {

        return false

    }



    if (str.length < 6) {

        return false

    }



    // 查看\u后紧跟着4个字符是不是16进制字符

    val s = str.substring(2, 6)

    return Pattern.matches(fourHexDigitsPattern, s)

}



fun hasNotch(context: Context): Boolean {

    // Gives true when the secure setting reads 0, and also when it is absent, because the default
    // passed is 0.
    return Settings.Secure.getInt(context.contentResolver, "display_notch_status", 0) == 0

}



/**
 * Walks the string one position at a time; at each index it tests the remaining suffix for an
 * escape. For example, a, backslash, u0041 becomes "aA": the escape consumes six characters and
 * everything else is copied one by one.
 */
fun unescapeUnicode(str: String): String {

    val sb = StringBuilder()

    var i = 0

    while (i < str.length) {

        val tmp = str.substring(i)

        if (isUnicodeEscape(tmp)) {

            sb.append(decodeUnicodeChar(tmp))

            i += 6

        } else {

            val ch = str[i]

            i++

            sb.append(ch)

        }

    }

    var s = sb.toString()

    // After decoding, a backslash before a full-width space is dropped, and a literal backslash-n
    // pair becomes a real newline.
    if (s.contains("\\　")) {

        s = s.replace("\\\\　".toRegex(), "　") //解决中文全角空格问题  u3000为unicode全角转义

    }



    if (s.contains("\\n")){

        s = s.replace("\\\\n".toRegex(), "\n")

    }

    return s

}



private fun decodeUnicodeChar(str: String): String {

    val s = str.substring(2, 6)

    // The four hex digits are parsed as a number and cast to a single UTF-16 char, e.g. 0041 gives
    // 65, which is 'A'.
    return Integer.decode("0x$s").toChar().toString()

}



fun Long.formatDateTime(): String {

    val pattern = dateDisplayPattern

    return formatDate(createDateFormat(pattern))

}



val dateDisplayPattern: String

    get() {

        // The localized pattern falls back by BuildConfig.isOversea, and the quoted suffix prints
        // the UTC offset in parentheses after the date.
        return LocaleManager.getText("date_display_formatter", if (BuildConfig.isOversea) "M/d/yyyy HH:mm" else "yyyy-M-d HH:mm") + " '(UTC'ZZZZZ')'"

    }



/**
 * Makes the parent directories first, then the file; an existing file also yields true, and any
 * exception yields false.
 */
fun File.createFileIfAbsent(): Boolean {

    try {

        if (!parentFile.exists()) {

            parentFile.mkdirs()

        }

        if (!exists()) {

            createNewFile()

        }

        return true

    } catch (e: Exception) {

        return false

    }

}



/**
 * Formatters are cached by pattern, so repeated patterns reuse the same SimpleDateFormat with the
 * default locale fixed at first use.
 */
fun Long.formatTimestamp(pattern: String): String {

    val dateFormat = dateFormatCache.getOrPut(pattern) {

        SimpleDateFormat(pattern, Locale.getDefault())

    }

    return dateFormat.format(this)

}



fun createDateFormat(pattern: String): SimpleDateFormat {

    return SimpleDateFormat(pattern, Locale.getDefault())

}



fun Long.formatDate(dateFormat: SimpleDateFormat): String = dateFormat.format(this)



/**
 * Codec names are matched by substrings whatever their case, and the list is rescanned on every read.
 */
val isHevcDecoderAvailable: Boolean

    get() {

        val codecCount = MediaCodecList.getCodecCount()

        for (i in 0 until codecCount) {

            val codecInfo: MediaCodecInfo = MediaCodecList.getCodecInfoAt(i)

            val codecName = codecInfo.name

            if (codecName.contains("decoder", true) && codecName.contains("hevc", true)) {

                return true

            }

        }

        return false

    }



/**
 * Prefers the file at path and falls back to the bundled asset only when that file does not exist;
 * an IOException is logged and gives an empty map.
 */
fun loadResourceMap(

    context: Context,

    path: String,

    defaultAssetsPath: String

): Map<String, String>? {

    return try {

        val file = File(path)

        val inputStream: InputStream = if (!file.exists()) {

            context.assets.open(defaultAssetsPath)

        } else {

            FileInputStream(file)

        }

        val s = readStreamAsString(inputStream)

        JsonUtils.fromJsonMap(s)

    } catch (e: IOException) {

        Logger.warn("load resource failed", e)

        HashMap()

    }

}



fun String.urlEncode(): String {

    // Uses the single-argument encoder, so a space becomes "+", e.g. "a b" gives "a+b".
    return URLEncoder.encode(this)

}



/**
 * Pads to two digits for 1 to 9, e.g. 5 gives "05", keeps 12 as "12", and maps zero or negatives
 * to "00".
 */
fun padTwoDigits(number: Long): String {

    return if (number > 0)

        if (number < 10) "0$number" else "" + number

    else

        "00"

}



/**
 * Keeps at most two fraction digits and drops trailing zeros, e.g. 3.10 gives "3.1" and 2.0 gives
 * "2".
 */
fun formatDecimal(amount: Float): String {

    val df = DecimalFormat("#.##")

    return df.format(amount)

}



fun formatAmount(amount: Long): String {

    // Groups thousands, e.g. 1234567 gives "1,234,567", with the separator taken from the default
    // locale.
    val df = DecimalFormat("#,###")

    return df.format(amount)

}



private fun capitalizeString(name: String): String {

    val chars = name.toCharArray()

    // Subtracting 32 turns a lowercase ASCII letter into its uppercase form, e.g. 'n' (110)
    // becomes 'N' (78).
    chars[0] = chars[0] - 32

    return String(chars)

}



/**
 * Text without an underscore is returned unchanged; otherwise every segment after the first gets
 * its first letter raised, e.g. "user_name_id" gives "userNameId".
 */
fun String.toCamelCase(): String {

    if (!this.contains("_")) return this

    val names = this.split("_".toRegex()).dropLastWhile { it.isTextEmpty() }.toTypedArray()

    for (i in 1 until names.size) {

        names[i] = capitalizeString(names[i])

    }

    val builder = StringBuilder()

    for (name in names) builder.append(name)

    return builder.toString()

}



/**
 * A null stream gives an empty string; lines are joined with no separator, so line breaks are
 * lost, and the reader is closed after a full read.
 */
@Throws(IOException::class)
fun readStreamAsString(inputStream: InputStream?): String {

    var br: BufferedReader? = null

    if (inputStream == null) {

        return ""

    }

    br = BufferedReader(InputStreamReader(inputStream))



    val sb = StringBuilder()

    while (true) {

        val line = br.readLine() ?: break

        sb.append(line)

    }

    br.close()

    return sb.toString()

}



/**
 * Keys are sorted so the text is the same whatever the map order; the trailing "&" is trimmed,
 * e.g. {b=2, a=1} gives "a=1&b=2" before signing with appKey.
 */
fun buildSignature(params: Map<String, Any>, appKey: String?): String? {

    val keys = ArrayList(params.keys)

    keys.sort()

    val builder = StringBuilder()

    for (paramKey in keys) {

        builder.append(paramKey)

        builder.append("=")

        builder.append(params[paramKey])

        builder.append("&")

    }

    val content = builder.substring(0, builder.length - 1)

    return SignUtils.sign(content, appKey)

}
