/*
 * Builds one selectable row showing a left icon, a thin divider, a two-line account and time
 * column, and a right button. All sizes come from getPx, which converts design pixels to screen
 * pixels. The three sibling views are placed by RelativeLayout rules that refer to the fixed IDs
 * in the companion object, so those IDs and rules must stay in step. The init block builds the
 * rows through getAccountMsg and keeps references to the inner views in public fields. setContent
 * and changeRightIcon later update those views in place, and rightUnit decides what a tap on the
 * right button does.
 */
package com.landaRen.sdk.platform.common.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.font.ComboFontManager

/**
 * showTime is fixed at construction: it sets the account text size and whether the time row is
 * shown, and setContent reuses it.
 */
class SelectView constructor(
    context: Context,
    private val account: String = "",
    private val lastLoginTime: String = "",
    private val icon: String = Icon.getIconPath("sdk/img/login_method_phonenum_default.png"),
    private val right: Drawable? = null,
    private val bg: String? = null,
    private val showTime: Boolean = true
) : RelativeLayout(context) {

    /**
     * Other children's layout rules use these values as sibling IDs, so each must stay unique
     * within this layout.
     */
    companion object {
        // 左边的图标
        const val ID_ICON = 0x01

        // 左边的竖线
        const val ID_DIVIDER = 0x02

        // 右边 关闭按钮
        const val ID_RIGHT_BTN = 0x03
    }

    /**
     * These fields are assigned in init and getAccountMsg, so they are non-null once the
     * constructor returns.
     */
    var ivRight: ImageView? = null
    var ivIcon: ImageView? = null
    var tvAccount: TextView? = null
    var timeText: TextView? = null
    var accountArea: LinearLayout? = null

    /**
     * This map is looked up once when the view is created, using this class's fully qualified name
     * as the key.
     */
    var resource: Map<String, String> = MDKConfig.getInstance().getCurrentGameResource(this::class.java.name)


    init {
        //背景 padding 0 0 0
        if (null != bg) {
            // When bg is null, no background is set and the view keeps its default.
            setBackgroundDrawable(DrawableUtils.createNinePatch(context, bg))
        }
        // Only the left side gets padding, and the right button's own right margin and padding
        // space it from the edge.
        setPadding(getPx(24), 0, 0, 0)

        //整个控件大小
        val layoutParams = RelativeLayout.LayoutParams(-1, getPx(116))
        //内容居中
        gravity = Gravity.CENTER_HORIZONTAL
        this.layoutParams = layoutParams


        //左边图标
        ivIcon = ImageView(context)
        // The rule is added after this object is given to ivIcon. That still works because the
        // view holds the same params instance.
        val innerLp = RelativeLayout.LayoutParams(getPx(56), getPx(56))
        ivIcon?.let {
            it.id = ID_ICON
            it.layoutParams = innerLp
        }
        innerLp.addRule(CENTER_VERTICAL)
        ivIcon?.setImageDrawable(DrawableUtils.getDrawable(context, icon, getPx(56), getPx(56)))
        addView(ivIcon)


        //中间分割线
        val vertical = View(context)
        // The divider is 2 by 24 design pixels and sits 24 design pixels from the icon on each
        // side.
        val params = LayoutParams(
            ScreenUtils.getDesignPx(getContext(), 2f),
            ScreenUtils.getDesignPx(getContext(), 24f)
        )
        params.addRule(RIGHT_OF, ID_ICON)
        params.addRule(CENTER_VERTICAL)
        params.leftMargin = getPx(24)
        params.rightMargin = getPx(24)
        vertical.id = ID_DIVIDER
        vertical.layoutParams = params
        vertical.setBackgroundColor(UIConfigCenter.Colors.VERTICAL_LINE)
        addView(vertical)

        //中间账户和时间信息
        addView(getAccountMsg(account, lastLoginTime))

        //右边关闭按钮
        ivRight = ImageView(getContext())
        ivRight?.scaleType = ImageView.ScaleType.CENTER_INSIDE
        ivRight?.id = ID_RIGHT_BTN
        // These params wrap the content and pin the button to the parent's right edge.
        val rightLp = RelativeLayout.LayoutParams(-2, -2)
        rightLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        rightLp.addRule(15)
        rightLp.rightMargin = getPx(8)
        ivRight?.setPadding(getPx(16), getPx(16), getPx(16), getPx(16))
        ivRight?.layoutParams = rightLp
        // 没有设置右侧回调时，当作整个控件的点击
        ivRight?.setOnClickListener {
            // If no listener is set, a tap on the button is passed on as a click on the whole row.
            rightUnit?.let { unit ->
                unit()?:run {
                    performClick()
                }
            } ?: let {
                performClick()
            }
        }
        // Without a custom drawable, the button shows a clear icon whose image changes between the
        // default and pressed states.
        if (right == null) {
            val rightBg = DrawableUtils.newClickedDrawable(
                DrawableUtils.getDrawable(
                    context,
                    Icon.getIconPath("sdk/img/input_clean_default.png"), getPx(32)
                ),
                DrawableUtils.getDrawable(
                    context,
                    Icon.getIconPath("sdk/img/input_clean_pressed.png"), getPx(32)
                )
            )
            ivRight?.setImageDrawable(rightBg)
        } else {
            ivRight?.setImageDrawable(right)
        }
        addView(ivRight)
        // Font loading failures are only logged, so the row still shows with the default typeface.
        try {
            val typeface = ComboFontManager.createTypeface(context)
            Tools.applyFont(this, MDKConfig.getInstance().fontsPath, typeface)
        } catch (e: Exception) {
            LogUtils.d(e.message)
        }

    }

    /**
     * The column sits between the divider and the right button, so long account text is cut at the
     * end with an ellipsis instead of running under the button.
     */
    private fun getAccountMsg(account: String, lastLoginTime: String): LinearLayout {
        val ll = LinearLayout(getContext())
        val contentLp = RelativeLayout.LayoutParams(-2, -2)
        ll.layoutParams = contentLp
        //靠在divider的右边
        contentLp.addRule(RIGHT_OF, ID_DIVIDER)
        //在close 按钮的左边
        contentLp.addRule(LEFT_OF, ID_RIGHT_BTN)
        contentLp.addRule(CENTER_VERTICAL)
        ll.orientation = LinearLayout.VERTICAL

        //第一行account
        tvAccount = TextView(getContext())
        val tvAccountLp = LinearLayout.LayoutParams(-2, -2)
        tvAccount?.layoutParams = tvAccountLp
        // The account text is 28 design pixels when the time row is shown and 32 when it is
        // hidden.
        tvAccount?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            getPx(if (showTime) Text.SIZE_28 else Text.SIZE_32).toFloat()
        )
        tvAccount?.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        tvAccount?.setSingleLine()
        tvAccount?.ellipsize = TextUtils.TruncateAt.END
        tvAccount?.text = account
        ll.addView(tvAccount)

        //第二行，时间
        val accountLayout = LinearLayout(getContext())
        // A horizontal sub-row holds the clock icon and the time text, each centred vertically.
        val timeLp = LinearLayout.LayoutParams(-2, -2)
        timeLp.topMargin = getPx(8)
        accountLayout.layoutParams = timeLp
        ll.addView(accountLayout)

        val timeIcon = ImageView(getContext())
        val iconLp = LinearLayout.LayoutParams(getPx(32), getPx(32))
        iconLp.gravity = Gravity.CENTER_VERTICAL
        timeIcon.setImageDrawable(
            DrawableUtils.getDrawable(
                getContext(), Icon.getIconPath("sdk/img/login_method_time_default.png"), getPx(32), getPx(32)
            )
        )
        timeIcon?.layoutParams = iconLp
        accountLayout.addView(timeIcon)

        //time的值
        timeText = TextView(getContext())
        val tvTimeLp = LinearLayout.LayoutParams(-2, -2)
        tvTimeLp.gravity = Gravity.CENTER_VERTICAL
        tvTimeLp.setMargins(getPx(8), 0, 0, 0)
        timeText?.text = lastLoginTime
        timeText?.setTextColor(UIConfigCenter.Colors.CIPHER_TEXT)
        timeText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        timeText?.layoutParams = tvTimeLp
        accountLayout.addView(timeText)
        // accountArea points to the time row, not the account text, and its visibility follows
        // showTime.
        accountArea = accountLayout
        accountLayout.visibility = View.GONE
        accountArea?.visibility = if (showTime) View.VISIBLE else View.GONE
        return ll
    }

    /**
     * For example, getPx(56) passes 56f to ScreenUtils.getDesignPx with this view's context.
     */
    private fun getPx(designPx: Int): Int {
        return ScreenUtils.getDesignPx(getContext(), designPx.toFloat())
    }

    //切换imageview
    fun changeRightIcon(drawable: Drawable) {
        // Replaces only the image, and the click behaviour stays as set by rightUnit.
        ivRight?.let { it.setImageDrawable(drawable) }
    }

    /**
     * The listener is read when the button is tapped, so it can be set or changed at any time
     * after construction.
     */
    var rightUnit: (() -> Unit)? = null

    fun setRightClickListener(listener: () -> Unit) {
        this.rightUnit = listener
    }

    /**
     * Updates the icon, account and time text in place. The time row's visibility is not changed,
     * so it still follows the showTime value given at construction.
     */
    fun setContent(account: String, lastLoginTime: String, icon: String) {
        ivIcon?.setImageDrawable(DrawableUtils.getDrawable(getContext(), icon, getPx(56), getPx(56)))
        tvAccount?.text = account
        tvAccount?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            getPx(if (showTime) Text.SIZE_28 else Text.SIZE_32).toFloat()
        )
        // The time text is updated even when the time row is hidden, so it is correct if that row
        // is shown later.
        timeText?.text = lastLoginTime
    }
}
