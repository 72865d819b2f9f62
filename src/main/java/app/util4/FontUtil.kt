/*
 * Loads a typeface from the app's assets, caches it in customTypeface, and applies it to every
 * TextView in a view tree by walking ViewGroups recursively. getTypeface and setTypeface read and
 * replace that same cache. It also builds the app's storage path and a font directory under it,
 * creating the directory on demand. Each method first asks m__m.isRedirect with the object's key
 * and its own index; if that returns true, it passes the arguments to invocationDispatch and skips
 * its own body.
 */
package app.util4

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.io.File

object FontUtil {
    /**
     * Shared cache: null until applyCustomFont loads the asset or setTypeface assigns a value.
     * Passing null to setTypeface makes the next applyCustomFont load the asset again.
     */
    @JvmField
    var customTypeface: Typeface? = null

    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * 应用字体到 View
     */
    fun applyCustomFont(view: View) {
        val director = m__m
        if (director != null && director.isRedirect("1a2790e2", 2)) {
            director.invocationDispatch("1a2790e2", 2, this, view)
            return
        }
        try {
            // The asset is loaded only while the cache is empty. If loading throws, the catch
            // below handles it and the cache stays null, so the next call tries again.
            if (customTypeface == null) {
                customTypeface = Typeface.createFromAsset(view.context.assets, "zh-cn.ttf")
            }
            customTypeface?.let { typeface -> applyTypeface(view, typeface) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getTypeface(): Typeface? {
        val director = m__m
        if (director != null && director.isRedirect("1a2790e2", 0)) {
            return director.invocationDispatch("1a2790e2", 0, this) as Typeface?
        }
        return customTypeface
    }

    fun setTypeface(typeface: Typeface?) {
        val director = m__m
        if (director != null && director.isRedirect("1a2790e2", 1)) {
            director.invocationDispatch("1a2790e2", 1, this, typeface)
            return
        }
        customTypeface = typeface
    }


    fun applyTypeface(view: View, typeface: Typeface) {
        val director = m__m
        if (director != null && director.isRedirect("1a2790e2", 3)) {
            director.invocationDispatch("1a2790e2", 3, this, view, typeface)
            return
        }
            // Only TextView and its subclasses, such as Button or EditText, get the typeface.
            // Other leaf views are left alone, and each ViewGroup is descended depth-first.
            when (view) {
                is TextView -> {
                    view.typeface = typeface
                }
                is ViewGroup -> {
                    view.children.forEach { childView -> applyTypeface(childView, typeface) }
                }
            }
    }

    /**
     * 返回 app 专属目录
     */
    fun getStoragePath(context: Context): String {
        val director = m__m
        if (director != null && director.isRedirect("1a2790e2", 4)) {
            return director.invocationDispatch("1a2790e2", 4, this, context) as String
        }
        // Falls back to the internal filesDir when getExternalFilesDir gives no directory.
        if (context.getExternalFilesDir("") == null) {
            return context.filesDir.absolutePath
        }
        return context.getExternalFilesDir("")!!.absolutePath
    }

    /**
     * 返回缓存字体的目录文件夹
     */
    fun getFontDir(context: Context): String {
        val director = m__m
        if (director != null && director.isRedirect("1a2790e2", 5)) {
            return director.invocationDispatch("1a2790e2", 5, this, context) as String
        }
        val separator = File.separator
        // For a storage path P this yields P/sdk/font/. The returned path ends with a separator,
        // so callers can append a file name directly.
        val file = File(getStoragePath(context) + separator + "sdk" + separator + "font/")
        if (!file.exists()) {
            file.mkdirs()
        }
        return file.absolutePath + separator
    }
}
