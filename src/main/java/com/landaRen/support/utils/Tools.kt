package com.landaRen.support.utils

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import java.io.File
import java.io.InputStream
import java.util.TreeMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** Request signing, fonts, keyboard and asset helpers of the SDK. */
object Tools {
    private val PHONE = Regex("^1\\d{10}$")

    /**
     * HMAC-SHA256 (hex) of the entries sorted by key and joined as k=v with '&', keyed with the
     * app key; what the servers check the "sign" field against.
     */
    @JvmStatic
    fun sign(params: Map<String, *>, key: String?): String {
        val content = TreeMap(params).entries.joinToString("&") { "${it.key}=${it.value ?: ""}" }
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec((key ?: "").toByteArray(), "HmacSHA256"))
        return mac.doFinal(content.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    @JvmStatic
    fun signNew(params: Map<String, *>, key: String?): String = sign(params, key)

    @JvmStatic
    fun isPhone(phone: String?): Boolean = phone != null && PHONE.matches(phone)

    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun readByIs(input: InputStream): String = input.use { it.readBytes().toString(Charsets.UTF_8) }

    /** The map of a JSON file in the app's assets; empty when it is missing or unreadable. */
    @JvmStatic
    fun getConfigMapJson(context: Context, name: String): Map<String, String> = try {
        GsonUtils.toMap(readByIs(context.assets.open(name))) ?: emptyMap()
    } catch (e: Exception) {
        emptyMap()
    }

    /** The font at path, or null when there is no such file. */
    @JvmStatic
    fun createTypeface(context: Context?, path: String?): Typeface? {
        if (path.isNullOrEmpty() || !File(path).exists()) return null
        return try {
            Typeface.createFromFile(path)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Sets the typeface on the view and every TextView under it, except the views whose ids are
     * excluded. A null typeface is read from fontPath; with neither, the views keep theirs.
     */
    @JvmStatic
    @JvmOverloads
    fun applyFont(view: View?, fontPath: String?, typeface: Typeface?, excludeIds: List<Int> = emptyList()) {
        val font = typeface ?: createTypeface(view?.context, fontPath) ?: return
        fun apply(v: View) {
            if (v.id != View.NO_ID && excludeIds.contains(v.id)) return
            if (v is TextView) v.typeface = font
            if (v is ViewGroup) for (i in 0 until v.childCount) apply(v.getChildAt(i))
        }
        view?.let { apply(it) }
    }
}
