/*
 * A primary button for the SDK screens, with centred, non-uppercased text sized in design pixels.
 * Its background is the image at path fitted to height, or two drawn blue shapes when
 * DrawableUtils returns no image.
 */
package com.landaRen.sdk.platform.common.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.Button
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.torvinor.support.base.UIConfigCenter

/**
 * The SDK's main (primary) button: white text on the primary background image, or on a plain
 * round-ended blue shape when the image is missing.
 */
open class MainStyleButton @JvmOverloads constructor(
    context: Context,
    path: String? = Icon.getIconPath("sdk/img/m_btn_primary_default.png"),
    height: Int = ScreenUtils.getDesignPx(context, 78)
) : Button(context) {
    init {
        gravity = Gravity.CENTER
        isAllCaps = false
        setTextColor(UIConfigCenter.Colors.BTN_TEXT_PRIMARY)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, 30).toFloat())
        val image = DrawableUtils.getNineDrawableForMainStyleButton(context, path, height)
        // A corner radius of half the height rounds the ends fully: at a height of 78 px, the
        // radius is 39.
        background = image ?: DrawableUtils.newClickedDrawable(
            GradientDrawable().apply { setColor(0xFF2E7CF6.toInt()); cornerRadius = height / 2f },
            GradientDrawable().apply { setColor(0xFF1A56B0.toInt()); cornerRadius = height / 2f }
        )
    }
}
