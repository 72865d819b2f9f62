/*
 * Builds the body of a reconfirmation dialog: a centered card holding a message and an exit button
 * and a re-read button, which the owner gets through OnButtonClickListener. The card's width and
 * button style depend on JoyPadConfig: a 728 design-px card with icon buttons when the gamepad
 * combo is on, otherwise a 580 design-px card with plain buttons. Taps and gamepad key presses
 * both go through one 500 ms throttle before reaching the listener. While the view is attached, it
 * watches joypad config changes and rebuilds the card in place, or asks the owner to close it when
 * the joypad is turned off.
 */
package com.landaren.combo.ugc

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.InputDevice
import android.view.KeyEvent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.landaRen.sdk.platform.constants.Icon
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.support.utils.DrawableUtils as StretchableDrawableUtils
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.torvinor.support.basewebview.joypad.GamepadButtonMapping
import com.torvinor.support.basewebview.joypad.JoyPadConfig
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.language.MultiLangManager

/**
 * 二次确认弹窗内容
 * @param context
 * @param onButtonClickListener
 */
internal class UgcReconfirmDialogLayout(
    context: Context,
    private val onButtonClickListener: OnButtonClickListener
) : RelativeLayout(context) {
    /**
     * Time in ms of the last accepted action, shared by both buttons and gamepad keys; starting at
     * 0 lets the first action through, since currentTimeMillis is far above 500.
     */
    @Suppress("PropertyName")
    private var lastClickTime: Long = 0
    /**
     * Kept as a field so recreateGamepadLayout can clear and refill the same card instead of
     * adding a second one.
     */
    private var parentLayout: LinearLayout? = null

    /**
     * This view never dismisses itself; closing the dialog after any of these callbacks is up to
     * the implementer.
     */
    interface OnButtonClickListener {
        /**
         * 点击重新阅读
         */
        fun onReReadClick()

        /**
         * 点击退出游戏
         */
        fun onExitClick()

        /**
         * 手柄配置变化时，外层要关闭此浮窗
         */
        fun onCloseFromOuter()
    }

    /**
     * Order matters: the message is added before the button row, so in the vertical card the text
     * sits above the buttons. The font is applied only after the card is added to this view, which
     * is the root passed to applyFont.
     */
    init {
        parentLayout = LinearLayout(context).apply {
            this.orientation = LinearLayout.VERTICAL

            // Wide layout only when joyPadEnable is exactly 1 and the combo flag is true; e.g.
            // joyPadEnable 2 with the flag true still gives 580.
            val contentWidth = if (JoyPadConfig.joyPadEnable == 1 && JoyPadConfig.joyPadComboEnable) {
                getPx(728)
            } else {
                getPx(580)
            }
            val layoutParams = RelativeLayout.LayoutParams(contentWidth, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(CENTER_IN_PARENT)
            }
            // Nine-patch background, so it stretches to whatever height the wrap-content card ends
            // up with.
            this.background = DrawableUtils.createNinePatch(this@UgcReconfirmDialogLayout.context, Icon.getIcon("sdk/img/m_alert_bg_secondary_default.png"))
            this.layoutParams = layoutParams
        }
        parentLayout?.addView(createContentTextView())
        createButtonLayout()

        this.addView(parentLayout)

        //字体设置
        val font = ComboFontManager.getFontEntirePath(context)
        // An empty or null font path skips custom fonts; a failure while creating or applying the
        // typeface is only logged, and the default font stays.
        if (!TextUtils.isEmpty(font)) {
            try {
                val typeface = ComboFontManager.createTypeface(context)
                ComboFontManager.applyFont(this, font, typeface)
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        }

        // The view takes focus so dispatchKeyEvent receives gamepad keys; focusable in touch mode
        // lets it keep focus after a touch.
        this.isFocusable = true
        this.isFocusableInTouchMode = true
        this.requestFocus()
    }
    /**
     * Appends the row after the views already in the card, so callers must add the message first.
     * It checks the same condition as the width choice so the two match.
     */
    private fun createButtonLayout() {
        parentLayout?.run {
            if (JoyPadConfig.joyPadEnable == 1 && JoyPadConfig.joyPadComboEnable) {
                this.addView(createGamepadButtonLayout())
            } else {
                this.addView(createNormalButtonLayout())
            }
        }
    }
    @SuppressLint("SetTextI18n")
    private fun createContentTextView(): TextView {
        return TextView(context).apply {
            //主标题
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.apply {
                leftMargin = getPx(48)
                rightMargin = getPx(48)
                topMargin = getPx(48)
            }
            this.gravity = Gravity.CENTER
            this.layoutParams = layoutParams
            // Size goes through getPx, so text scales with the screen like the margins do.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
            this.text = MultiLangManager.getString("ugc_bbs_agreement_refuse_tip")
            this.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        }
    }

    /**
     * Plain row 80 design px tall: exit (226 wide, 32 gap to its right) on the left, re-read on
     * the right, both centered in the row.
     */
    private fun createNormalButtonLayout(): LinearLayout {
        val buttonLayout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPx(80)).apply {
                topMargin = getPx(40)
                leftMargin = getPx(48)
                rightMargin = getPx(48)
                bottomMargin = getPx(48)
            }
        }
        val exitButton = Button(context).apply {
            layoutParams = LinearLayout.LayoutParams(getPx(226), LinearLayout.LayoutParams.MATCH_PARENT).apply {
                rightMargin = getPx(32)
            }
            text = MultiLangManager.getString("exit")
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
            setTextColor(UIConfigCenter.Colors.BTN_TEXT_SECONDARY)
            // Keeps the localized label's case instead of the Button default upper-casing.
            isAllCaps = false
            setPadding(0, 0, 0, 0)
            // State selector switching between the default and pressed nine-patches, both 80
            // design px tall to match the row.
            background = DrawableUtils.newSelector(
                StretchableDrawableUtils.createNinePatch(context, Icon.getIcon("sdk/img/m_btn_secondary_default.png"), getPx(80)),
                StretchableDrawableUtils.createNinePatch(context, Icon.getIcon("sdk/img/m_btn_secondary_pressed.png"), getPx(80))
            )
            setOnClickListener {
                handleExitClick()
            }
        }

        val reReadButton = MainStyleButton(context).apply {
            layoutParams = LinearLayout.LayoutParams(getPx(226), LinearLayout.LayoutParams.MATCH_PARENT)
            text = MultiLangManager.getString("re_read")
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
            isAllCaps = false
            setPadding(0, 0, 0, 0)
            setOnClickListener {
                handleReReadClick()
            }
        }

        buttonLayout.addView(exitButton)
        buttonLayout.addView(reReadButton)

        return buttonLayout
    }

    /**
     * Gamepad row: the buttons are 300 wide instead of 226 to fit a 40 px key icon plus 16 px
     * padding beside the label.
     */
    private fun createGamepadButtonLayout(): LinearLayout {
        val buttonLayout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPx(80)).apply {
                topMargin = getPx(40)
                leftMargin = getPx(48)
                rightMargin = getPx(48)
                bottomMargin = getPx(48)
            }
        }

        val exitButton = LeftIconButton(context).apply {
            layoutParams = LinearLayout.LayoutParams(getPx(300), LinearLayout.LayoutParams.MATCH_PARENT).apply {
                rightMargin = getPx(32)
            }
            text = MultiLangManager.getString("exit")
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
            setTextColor(UIConfigCenter.Colors.BTN_TEXT_SECONDARY)
            setPadding(0, 0, 0, 0)
            background = DrawableUtils.newSelector(
                StretchableDrawableUtils.createNinePatch(context, Icon.getIcon("sdk/img/m_btn_secondary_default.png"), getPx(80)),
                StretchableDrawableUtils.createNinePatch(context, Icon.getIcon("sdk/img/m_btn_secondary_pressed.png"), getPx(80))
            )

            // The icon is added only when the mapping gives a non-empty name; otherwise the button
            // shows text only.
            val iconName = GamepadButtonMapping.rejectIcon
            if (iconName.isNotEmpty()) {
                setCompoundDrawablesWithIntrinsicBounds(DrawableUtils.getDrawable(context, iconName, getPx(40), getPx(40)), null, null, null)
                compoundDrawablePadding = getPx(16)
            }
            gravity = Gravity.CENTER

            setOnClickListener {
                handleExitClick()
            }
        }

        val reReadButton = LeftIconMainStyleButton(context).apply {
            layoutParams = LinearLayout.LayoutParams(getPx(300), LinearLayout.LayoutParams.MATCH_PARENT)
            text = MultiLangManager.getString("re_read")
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
            setPadding(0, 0, 0, 0)
            // Confirm-key icon; like the exit button, it stays text-only when the name is empty.
            val iconName = GamepadButtonMapping.confirmIcon
            if (iconName.isNotEmpty()) {
                setCompoundDrawablesWithIntrinsicBounds(DrawableUtils.getDrawable(context, iconName, getPx(40), getPx(40)), null, null, null)
                compoundDrawablePadding = getPx(16)
            }
            gravity = Gravity.CENTER
            setOnClickListener {
                handleReReadClick()
            }
        }

        buttonLayout.addView(exitButton)
        buttonLayout.addView(reReadButton)

        return buttonLayout
    }

    /**
     * Only ACTION_DOWN events whose source includes the gamepad bits are handled, so the matching
     * ACTION_UP goes to super. Cancel is tested before confirm, so a key mapped to both triggers
     * exit. Unmatched keys, or any key while the combo is off, fall through to normal dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        //手柄事件监听
        if (event.source and InputDevice.SOURCE_GAMEPAD == InputDevice.SOURCE_GAMEPAD && event.action == KeyEvent.ACTION_DOWN) {
            if (JoyPadConfig.joyPadEnable == 1 && JoyPadConfig.joyPadComboEnable) {
                //手柄可用
                when {
                    GamepadButtonMapping.isCancelKey(event.keyCode) -> {
                        handleExitClick()
                        return true
                    }

                    GamepadButtonMapping.isConfirmKey(event.keyCode) -> {
                        handleReReadClick()
                        return true
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }


    /**
     * Held as a property so the identical lambda instance goes to both subscribe and unsubscribe.
     * It is declared after init, so it is only set once construction ends; it is read only in
     * onAttachedToWindow, which runs later.
     */
    private val joyPadConfigChangeCallback:() ->Unit = {
        recreateGamepadLayout()
    }

    /**
     * The subscription lasts only while attached, and onDetachedFromWindow is its pair.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        JoyPadConfig.subscribeUIOnConfigChange(joyPadConfigChangeCallback)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        JoyPadConfig.unsubscribeUIOnConfigChange(joyPadConfigChangeCallback)
    }

    /**
     * Drops any action under 500 ms after the last accepted one. Example: lastClickTime 10000, a
     * click at 10300 gives 300 < 500 and is dropped without moving lastClickTime; a click at 10600
     * is accepted and lastClickTime becomes 10600. Exit followed by re-read within the window
     * drops the second.
     */
    private fun dealFastClick(hasClick: () -> Unit) {
        val clickTime = System.currentTimeMillis()
        if (clickTime - lastClickTime < 500) {
            return
        }
        lastClickTime = clickTime
        hasClick()
    }

    /**
     * Converts a design-size value to screen pixels for the current context.
     */
    private fun getPx(px: Int) = ScreenUtils.getDesignPx(context, px)

    private fun handleExitClick() {
        dealFastClick {
            onButtonClickListener.onExitClick()
        }
    }

    private fun handleReReadClick() {
        // 重新阅读
        dealFastClick {
            onButtonClickListener.onReReadClick()
        }
    }

    /**
     * When joyPadEnable is 0, it only asks the owner to close and leaves the views alone. Any
     * other value rebuilds the card the same way init does, so the button row can switch between
     * the gamepad and plain variants.
     */
    private fun recreateGamepadLayout() {
        if (JoyPadConfig.joyPadEnable == 0) {
            onButtonClickListener.onCloseFromOuter()
            return
        }
        parentLayout?.run {
            val contentWidth = if (JoyPadConfig.joyPadEnable == 1 && JoyPadConfig.joyPadComboEnable) {
                getPx(728)
            } else {
                getPx(580)
            }
            // The cast relies on the RelativeLayout.LayoutParams that init gave the card; the
            // width is changed in place and set again so the card relays out.
            val layoutParams = this.layoutParams as RelativeLayout.LayoutParams
            layoutParams.width = contentWidth
            this.layoutParams = layoutParams
            // Clearing first keeps the rebuilt message and button row from being added next to the
            // old ones.
            removeAllViews()
            addView(createContentTextView())
            createButtonLayout()
        }
        //字体设置
        val font = ComboFontManager.getFontEntirePath(context)
        if (!TextUtils.isEmpty(font)) {
            try {
                val typeface = ComboFontManager.createTypeface(context)
                ComboFontManager.applyFont(this, font, typeface)
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        }
    }
}
