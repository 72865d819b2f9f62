package com.landaren.combo.font

import android.content.Context
import android.graphics.Typeface
import android.view.View
import com.landaRen.support.utils.Tools
import com.landaRen.support.utils.getFontEntirePath
import com.landaren.combo.info.SDKInfo

/** The downloaded font of the SDK's current language, used by its own screens. */
object ComboFontManager {

    fun getFontEntirePath(context: Context): String = getFontEntirePath(context, SDKInfo.callerInfo.language)

    /** The folder of the downloaded fonts, ending with a separator. */
    @JvmStatic
    fun getFontParentPath(context: Context): String = com.landaRen.support.utils.getFontParentPath(context)

    /** Null while the language's font file is not on the device. */
    fun createTypeface(context: Context): Typeface? = Tools.createTypeface(context, getFontEntirePath(context))

    /** Sets the font on the view and the text views under it. */
    fun applyFont(view: View?, fontPath: String?, typeface: Typeface?) = Tools.applyFont(view, fontPath, typeface)
}
