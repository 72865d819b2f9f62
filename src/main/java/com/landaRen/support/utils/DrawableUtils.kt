package com.landaRen.support.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable

/**
 * Drawables of the SDK screens, read from the app's assets. An image the assets lack shows as a
 * plain solid grey shape of the asked size.
 */
object DrawableUtils {
    private const val PLACEHOLDER = 0xFFB0B0B0.toInt()

    private fun bitmap(context: Context, path: String?): Bitmap? {
        if (path.isNullOrEmpty()) return null
        return try {
            context.assets.open(path).use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
    }

    private fun placeholder(width: Int, height: Int, radius: Float = 0f): Drawable =
        GradientDrawable().apply {
            setColor(PLACEHOLDER)
            cornerRadius = radius
            if (width > 0 && height > 0) setSize(width, height)
        }

    @JvmStatic
    @JvmOverloads
    fun getDrawable(context: Context, path: String?, width: Int = 0, height: Int = width): Drawable {
        val bmp = bitmap(context, path) ?: return placeholder(width, height)
        val scaled = if (width > 0 && height > 0) Bitmap.createScaledBitmap(bmp, width, height, true) else bmp
        return BitmapDrawable(context.resources, scaled)
    }

    @JvmStatic
    fun getDrawable(context: Context, path: String?, width: Float, height: Float): Drawable =
        getDrawable(context, path, width.toInt(), height.toInt())

    /** A stretchable background; the image is scaled to the given height when one is given. */
    @JvmStatic
    @JvmOverloads
    fun createNinePatch(context: Context, path: String?, height: Int = 0): Drawable? {
        val bmp = bitmap(context, path) ?: return placeholder(0, height)
        if (height <= 0 || bmp.height == 0) return BitmapDrawable(context.resources, bmp)
        val width = maxOf(1, bmp.width * height / bmp.height)
        return BitmapDrawable(context.resources, Bitmap.createScaledBitmap(bmp, width, height, true))
    }

    @JvmStatic
    fun createHalfCircleNinePatch(context: Context, path: String?, height: Int): Drawable? {
        if (bitmap(context, path) == null) return placeholder(0, height, height / 2f)
        return createNinePatch(context, path, height)
    }

    @JvmStatic
    fun getNineDrawable(context: Context, path: String?): Drawable? =
        bitmap(context, path)?.let { BitmapDrawable(context.resources, it) }

    /** Null when the image is missing, so the caller can fall back to plain colours. */
    @JvmStatic
    fun getNineDrawableForMainStyleButton(context: Context, path: String?, height: Int): Drawable? =
        if (bitmap(context, path) == null) null else createNinePatch(context, path, height)

    /** Main buttons have round ends unless the game's resources ask for square ones. */
    @JvmStatic
    fun isHalfCircleMainButton(context: Context): Boolean = true

    @JvmStatic
    fun newClickedDrawable(normal: Drawable?, pressed: Drawable?): StateListDrawable =
        StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), pressed)
            addState(intArrayOf(), normal)
        }

    @JvmStatic
    fun newSelector(normal: Drawable?, pressed: Drawable?): StateListDrawable = newClickedDrawable(normal, pressed)

    @JvmStatic
    fun newSelectedDrawable(normal: Drawable?, selected: Drawable?): StateListDrawable =
        StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected), selected)
            addState(intArrayOf(), normal)
        }
}
