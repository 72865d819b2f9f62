/*
 * Shows a centered agreement card that asks the user to accept or refuse the terms of a
 * user-content feature and reports the choice through OnButtonClickListener. The init block builds
 * the card in order: title, a height-capped scroll area holding text with clickable agreement
 * links, then either gamepad tip rows plus icon buttons or plain buttons, depending on
 * JoyPadConfig. Button clicks, gamepad keys and link taps all read and write the shared
 * lastClickTime field, so one debounce window covers every input path. While attached to a window,
 * the view listens for JoyPadConfig changes and then either rebuilds the card or asks the listener
 * to close.
 */
package com.landaren.combo.ugc

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.InputDevice
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.ua.WebActivity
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
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.trace.H5LogProxy

/**
 * @Description:  ugc 协议对话框布局
 */
class UgcAgreementDialogLayout(
    context: Context,
    val onButtonClickListener: OnButtonClickListener
) : RelativeLayout(context) {

    /**
     * Callbacks for the host. onCloseFromOuter is called only from recreateGamepadLayout, when the
     * gamepad feature is switched off while the dialog is showing.
     */
    interface OnButtonClickListener {
        fun onAcceptClick()
        fun onRejectClick()
        fun onCloseFromOuter()
    }

    /**
     * The inner vertical card. createButtonLayout and recreateGamepadLayout do nothing to it while
     * this is null, so it must be set before either runs.
     */
    private var parentLayout: LinearLayout? = null
    /**
     * Time of the last accepted tap or key press, in milliseconds. dealFastClick and the link
     * spans both use it, so a link tap also delays a button press that follows within 500 ms, and
     * the reverse is true too.
     */
    private var lastClickTime: Long = 0

    init {
        val ll = LinearLayout(context)
        ll.orientation = LinearLayout.VERTICAL
        // The card is 768 design pixels wide, scaled to the screen by getPx, and its height wraps
        // its content.
        val layoutParams = LayoutParams(getPx(768), LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(CENTER_IN_PARENT)

        ll.background = DrawableUtils.createNinePatch(
            context,
            Icon.getIcon("sdk/img/m_alert_bg_secondary_default.png")
        )

        ll.layoutParams = layoutParams
        // parentLayout has to be assigned before createButtonLayout is called below, because that
        // method returns early when the field is null.
        parentLayout = ll

        ll.addView(createTitleTextView())
        ll.addView(createContentTextView())

        // createButtonLayout adds its views to parentLayout itself and returns nothing, so its
        // result is not passed to addView.
        createButtonLayout()

        addView(ll)

        // 处理字体
        val fontPath = ComboFontManager.getFontEntirePath(context)
        // The font is applied only after the whole view tree is built, so every child exists when
        // this root is passed in. A failure is only logged, and the dialog keeps the default
        // typeface.
        if (!TextUtils.isEmpty(fontPath)) {
            try {
                ComboFontManager.applyFont(
                    this,
                    fontPath,
                    ComboFontManager.createTypeface(context)
                )
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        }

        // 埋点
        val traceParams = HashMap<String, String>()
        traceParams["module"] = "ugc"
        traceParams["function"] = "ugc_bbs_agreement_show"
        H5LogProxy.recordEvent(traceParams)

        // 确保能接收键盘事件
        isFocusable = true
        isFocusableInTouchMode = true
        requestFocus()
    }

    private fun createTitleTextView() = TextView(context).apply {
        gravity = Gravity.CENTER
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = getPx(48)
            leftMargin = getPx(56)
            rightMargin = getPx(56)
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_32).toFloat())
        text = MultiLangManager.getString("ugc_bbs_agreement_title")
        setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
    }

    private fun createContentTextView(): MaxHeightScrollView {
        // The scroll area is capped at 368 design pixels. When the gamepad layout is active, the
        // cap drops to 240 to leave room for the tip rows, using the same condition that
        // createButtonLayout checks.
        var maxHeight = getPx(368)
        if (JoyPadConfig.joyPadEnable == 1 && JoyPadConfig.joyPadComboEnable) {
            maxHeight = getPx(240)
        }
        val sv = MaxHeightScrollView(context, maxHeight)
        sv.isVerticalScrollBarEnabled = false
        sv.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            topMargin = getPx(32)
            leftMargin = getPx(56)
            rightMargin = getPx(56)
        }

        val contentTextView = TextView(context)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        contentTextView.gravity = Gravity.START
        contentTextView.layoutParams = layoutParams
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        contentTextView.text = getContentText()
        contentTextView.setTextColor(UIConfigCenter.Colors.SUBTITLE_TEXT)
        // LinkMovementMethod is needed for the ClickableSpan set in hyperlink to receive taps. The
        // transparent highlight hides the tint that would otherwise show on a pressed link.
        contentTextView.movementMethod = LinkMovementMethod.getInstance()
        contentTextView.highlightColor =
            ContextCompat.getColor(context, android.R.color.transparent)

        sv.addView(contentTextView)
        return sv
    }

    /**
     * Builds the body text from localized strings and marks the link phrases inside it. The
     * oversea config fills one placeholder and links only the user agreement. Otherwise, three
     * values fill the placeholders, and the user and privacy phrases become links while the
     * emphasised phrase is restyled.
     */
    private fun getContentText(): SpannableStringBuilder {
        // 海外使用 用户协议
        return if (ConfigCenter.currentConfig().isOversea) {
            val content = MultiLangManager.getString("ugc_bbs_agreement_content_hyl")
            val user =
                MultiLangManager.getString("ugc_bbs_agreement_ua_hyl")
            val finalS = StringUtils.safeFormat(content, user)
            val ss = SpannableStringBuilder(finalS)

            hyperlink(finalS, ss, user) { showBbsUserAgreement() }
            ss
        } else {
            val content = MultiLangManager.getString("ugc_bbs_agreement_content_mys")
            val bold = MultiLangManager.getString("ugc_bbs_agreement_content_mys_bold")
            val user = MultiLangManager.getString("ugc_bbs_agreement_ua_mys")
            val privacy =
                MultiLangManager.getString("ugc_bbs_agreement_privacy_mys")

            // The argument order is user, privacy, bold, so the localized pattern must use its
            // placeholders in that order. Spans are then placed wherever each phrase first appears
            // in the formatted result.
            val finalS = StringUtils.safeFormat(content, user, privacy, bold)

            val ss = SpannableStringBuilder(finalS)

            hyperlink(finalS, ss, user) { showBbsUserAgreement() }
            hyperlink(finalS, ss, privacy) { showBbsPrivacyAgreement() }

            boldText(finalS, ss, bold)

            ss
        }
    }

    /**
     * Chooses the button area with the same gamepad condition used in createContentTextView, so
     * the shorter scroll cap and the tip rows always appear together.
     */
    private fun createButtonLayout() {
        val parent = parentLayout ?: return
        if (JoyPadConfig.joyPadEnable == 1 && JoyPadConfig.joyPadComboEnable) {
            parent.addView(createGamepadLayout())
            parent.addView(createGamepadButtonLayout())
        } else {
            val btnLayout = createNormalButtonLayout()
            parent.addView(btnLayout)
        }
    }

    /**
     * Builds the gamepad hint rows. The oversea config gets a single L1/LB row for the user
     * agreement. Otherwise, an R1/RB row for the privacy agreement is added as well, matching the
     * keys that dispatchKeyEvent handles.
     */
    private fun createGamepadLayout(): LinearLayout {
        /* 按键提示 */
        val gamepadLayout = LinearLayout(context)
        gamepadLayout.orientation = LinearLayout.VERTICAL

        val gamepadLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        gamepadLayoutParams.leftMargin = getPx(56)
        gamepadLayoutParams.rightMargin = getPx(56)
        gamepadLayoutParams.topMargin = getPx(24)
        gamepadLayout.layoutParams = gamepadLayoutParams

        // 创建按键提示项
        if (ConfigCenter.currentConfig().isOversea) {
            val singleGamepad = createSingleGamepadRow(
                MultiLangManager.getString("ugc_bbs_agreement_gamepad_tip_ua_hyl"),
                GamepadButtonMapping.l1LBIcon
            )
            gamepadLayout.addView(singleGamepad)
        } else {
            val singleGamepad = createSingleGamepadRow(
                MultiLangManager.getString("ugc_bbs_agreement_gamepad_tip_ua_mys"),
                GamepadButtonMapping.l1LBIcon
            )
            gamepadLayout.addView(singleGamepad)

            val singleGamepad2 = createSingleGamepadRow(
                MultiLangManager.getString("ugc_bbs_agreement_gamepad_tip_privacy_mys"),
                GamepadButtonMapping.r1RBIcon
            )
            gamepadLayout.addView(singleGamepad2)
        }
        return gamepadLayout
    }

    /**
     * Builds one hint row: a fixed 55x40 icon, then a text cell that fills the rest of the row,
     * both vertically centered.
     */
    private fun createSingleGamepadRow(tip: String, iconName: String): LinearLayout {
        val singleGamepad = LinearLayout(context)
        singleGamepad.orientation = LinearLayout.HORIZONTAL
        singleGamepad.gravity = Gravity.START or Gravity.CENTER_VERTICAL

        var itemLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        itemLayoutParams.topMargin = getPx(8)
        itemLayoutParams.bottomMargin = getPx(8)
        singleGamepad.layoutParams = itemLayoutParams

        // 按钮图标，尺寸 55x40
        val buttonIcon = ImageView(context)
        // itemLayoutParams is reused here as a new params object for the icon; the row keeps the
        // params it was already given above.
        itemLayoutParams = LinearLayout.LayoutParams(getPx(55), getPx(40))
        itemLayoutParams.rightMargin = getPx(16)
        buttonIcon.layoutParams = itemLayoutParams
        buttonIcon.setImageDrawable(
            DrawableUtils.getDrawable(
                context, iconName, getPx(55), getPx(40)
            )
        )

        // 按钮文案
        val buttonText = TextView(context)
        // A width of 0 with weight 1 makes the text take whatever horizontal space the icon and
        // its 16-pixel margin leave.
        buttonText.layoutParams = LinearLayout.LayoutParams(
            0,
            getPx(40),
            1.0f
        )
        buttonText.text = tip
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_26).toFloat())
        buttonText.setTextColor(UIConfigCenter.Colors.SUBTITLE_TEXT)
        buttonText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        singleGamepad.addView(buttonIcon)
        singleGamepad.addView(buttonText)
        return singleGamepad
    }

    /**
     * Builds the gamepad variant of the button row: two 312-pixel buttons, 80 pixels tall, with a
     * 32-pixel gap. Each can show a 40x40 key icon to the left of its label.
     */
    private fun createGamepadButtonLayout(): LinearLayout {
        val buttonLayout = LinearLayout(context)
        buttonLayout.orientation = LinearLayout.HORIZONTAL
        buttonLayout.gravity = Gravity.CENTER

        val buttonLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            getPx(80)
        ).apply {
            topMargin = getPx(32)
            bottomMargin = getPx(48)
            leftMargin = getPx(56)
            rightMargin = getPx(56)
        }
        buttonLayout.layoutParams = buttonLayoutParams

        // 拒绝按钮
        val refuseButton = LeftIconButton(context)
        refuseButton.layoutParams = LinearLayout.LayoutParams(
            getPx(312),
            LinearLayout.LayoutParams.MATCH_PARENT
        ).apply {
            rightMargin = getPx(32)
        }
        refuseButton.text = MultiLangManager.getString("refuse")
        refuseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        refuseButton.setTextColor(UIConfigCenter.Colors.BTN_TEXT_SECONDARY)
        // Padding is cleared so the label, and the icon when present, center within the fixed
        // button size instead of being pushed off by default padding.
        refuseButton.setPadding(0, 0, 0, 0)

        // refuse button背景
        val gray: Drawable? = StretchableDrawableUtils.createNinePatch(
            context,
            Icon.getIcon("sdk/img/m_btn_secondary_default.png"), getPx(80)
        )
        val gray_press: Drawable? = StretchableDrawableUtils.createNinePatch(
            context,
            Icon.getIcon("sdk/img/m_btn_secondary_pressed.png"), getPx(80)
        )
        // newSelector combines the normal and pressed nine-patch images so the refuse button shows
        // the pressed image while touched.
        refuseButton.background = DrawableUtils.newSelector(gray, gray_press)
        val rejectIcon = GamepadButtonMapping.rejectIcon
        // The icon and its 16-pixel spacing are added only when the mapping provides a non-empty
        // icon name; otherwise the button shows its text alone.
        if (rejectIcon.isNotEmpty()) {
            val rejectIconDrawable = DrawableUtils.getDrawable(
                context,
                rejectIcon, getPx(40), getPx(40)
            )
            refuseButton.setCompoundDrawablesWithIntrinsicBounds(
                rejectIconDrawable,
                null,
                null,
                null
            )
            // 设置图标与文字之间的间距
            refuseButton.compoundDrawablePadding = getPx(16)
        }

        // 设置文字居中
        refuseButton.gravity = Gravity.CENTER

        refuseButton.setOnClickListener {
            handleRejectClick()
        }

        // 接受按钮
        val acceptButton = LeftIconMainStyleButton(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                getPx(312),
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            text = MultiLangManager.getString("accept")
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
            setPadding(0, 0, 0, 0)
        }

        // accept button图标
        val confirmIcon = GamepadButtonMapping.confirmIcon
        // The accept icon follows the same rule as the refuse icon: it is attached only when
        // confirmIcon is not empty.
        if (confirmIcon.isNotEmpty()) {
            val confirmIconDrawable = DrawableUtils.getDrawable(
                context,
                confirmIcon, getPx(40), getPx(40)
            )
            acceptButton.setCompoundDrawablesWithIntrinsicBounds(
                confirmIconDrawable,
                null,
                null,
                null
            )
            // 设置图标与文字之间的间距
            acceptButton.compoundDrawablePadding = getPx(16)
        }

        // 设置文字居中
        acceptButton.gravity = Gravity.CENTER

        acceptButton.setOnClickListener {
            handleAcceptClick()
        }

        buttonLayout.addView(refuseButton)
        buttonLayout.addView(acceptButton)
        return buttonLayout
    }

    /**
     * Builds the touch variant, with the same sizes and margins as the gamepad row but no icons.
     * isAllCaps is turned off on both buttons so the localized labels keep their case.
     */
    private fun createNormalButtonLayout(): LinearLayout {
        val buttonLayout = LinearLayout(context)
        buttonLayout.orientation = LinearLayout.HORIZONTAL
        buttonLayout.gravity = Gravity.CENTER

        val buttonLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            getPx(80)
        ).apply {
            topMargin = getPx(32)
            bottomMargin = getPx(48)
            leftMargin = getPx(56)
            rightMargin = getPx(56)
        }
        buttonLayout.layoutParams = buttonLayoutParams

        // 拒绝按钮
        val refuseButton = Button(context)
        refuseButton.layoutParams = LinearLayout.LayoutParams(
            getPx(312),
            LinearLayout.LayoutParams.MATCH_PARENT
        ).apply {
            rightMargin = getPx(32)
        }
        refuseButton.text = MultiLangManager.getString("refuse")
        refuseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        refuseButton.setTextColor(UIConfigCenter.Colors.BTN_TEXT_SECONDARY)
        refuseButton.isAllCaps = false
        refuseButton.setPadding(0, 0, 0, 0)

        // refuse button背景
        val gray: Drawable? = StretchableDrawableUtils.createNinePatch(
            context,
            Icon.getIcon("sdk/img/m_btn_secondary_default.png"), getPx(80)
        )
        val gray_press: Drawable? = StretchableDrawableUtils.createNinePatch(
            context,
            Icon.getIcon("sdk/img/m_btn_secondary_pressed.png"), getPx(80)
        )
        refuseButton.background = DrawableUtils.newSelector(gray, gray_press)
        refuseButton.setOnClickListener {
            handleRejectClick()
        }

        // 接受按钮
        val acceptButton = MainStyleButton(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                getPx(312),
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            text = MultiLangManager.getString("accept")
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
            isAllCaps = false
            setPadding(0, 0, 0, 0)
        }

        acceptButton.setOnClickListener {
            handleAcceptClick()
        }

        buttonLayout.addView(refuseButton)
        buttonLayout.addView(acceptButton)

        return buttonLayout
    }

    /**
     * Both listener calls go through dealFastClick, so a double tap, or a tap combined with a
     * gamepad press, reaches the listener only once in each 500 ms window.
     */
    private fun handleAcceptClick() {
        dealFastClick {
            onButtonClickListener.onAcceptClick()
        }
    }

    private fun handleRejectClick() {
        dealFastClick {
            onButtonClickListener.onRejectClick()
        }
    }

    /**
     * 处理L1/LB按键点击（用户协议）
     */
    private fun handleL1LBClick() {
        dealFastClick {
            showBbsUserAgreement()
        }
    }

    /**
     * 处理R1/RB按键点击（隐私协议）
     */
    private fun handleR1RBClick() {
        dealFastClick {
            showBbsPrivacyAgreement()
        }
    }

    /**
     * 显示用户协议
     */
    private fun showBbsUserAgreement() {
        showAgreement(7)
    }

    /**
     * 显示隐私协议
     */
    private fun showBbsPrivacyAgreement() {
        showAgreement(8)
    }

    /**
     * 显示协议页面
     */
    private fun showAgreement(agreementType: Int) {
        // Starts WebActivity with the given value in the "agreement_type" extra. If starting the
        // activity throws, the error is logged with the type, and the dialog stays open and
        // usable.
        try {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("agreement_type", agreementType)
            context.startActivity(intent)
        } catch (e: Exception) {
            ComboLog.e("Failed to open agreement page with type $agreementType", e)
        }
    }

    /**
     * Converts a size in design pixels to device pixels through ScreenUtils; every size in this
     * layout goes through it.
     */
    private fun getPx(designPx: Int): Int {
        return ScreenUtils.getDesignPx(context, designPx)
    }

    /**
     * Drops a call that comes less than 500 ms after the last accepted one. Only accepted calls
     * move lastClickTime forward. Example: calls at 1000, 1300 and 1600 ms run, skip, run, because
     * 1600 minus 1000 is 600.
     */
    private fun dealFastClick(block: () -> Unit) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime < 500) {
            return
        }
        lastClickTime = currentTime
        block()
    }

    /**
     * Finds the first case-sensitive occurrence of the phrase and gives it the title color and a
     * fixed text size. It does nothing when either string is empty or the phrase is missing, and
     * span errors are ignored.
     */
    private fun boldText(text: String, stringBuilder: SpannableStringBuilder, linkText: String) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(linkText)) return
        val publishPrivacyStart = text.indexOf(linkText, ignoreCase = false)
        if (publishPrivacyStart >= 0) {
            try {
                stringBuilder.setSpan(
                    ForegroundColorSpan(UIConfigCenter.Colors.TITLE_TEXT),
                    publishPrivacyStart,
                    publishPrivacyStart + linkText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                stringBuilder.setSpan(
                    AbsoluteSizeSpan(
                        ScreenUtils.getDesignPx(
                            context,
                            Text.SIZE_28
                        )
                    ), publishPrivacyStart, publishPrivacyStart + linkText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } catch (ignore: Throwable) {
            }
        }
    }

    private fun hyperlink(
        text: String,
        stringBuilder: SpannableStringBuilder,
        linkText: String,
        block: () -> Unit
    ) {
        // The span is created before the emptiness checks below, but it is only attached when the
        // phrase is found.
        val linkStyle: ClickableSpan = object : ClickableSpan() {

            override fun onClick(widget: View) {
                // 防止快速重复点击，每次点击都会刷新计时
                val currentTime = System.currentTimeMillis()
                val interval = currentTime - lastClickTime
                lastClickTime = currentTime
                if (interval in 0..500) {
                    return
                }
                block()
            }

            // Colors the link with the interactive text color and removes the default underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = UIConfigCenter.Colors.TEXT_INTERACT
                ds.isUnderlineText = false
            }
        }

        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(linkText)) return
        // The span covers the first case-sensitive match. Example: in "See Terms", linkText
        // "Terms" starts at 4, so both spans cover indices 4 to 9.
        val publishPrivacyStart = text.indexOf(linkText, ignoreCase = false)
        if (publishPrivacyStart >= 0) {
            try {
                stringBuilder.setSpan(
                    linkStyle,
                    publishPrivacyStart,
                    publishPrivacyStart + linkText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                stringBuilder.setSpan(
                    AbsoluteSizeSpan(
                        ScreenUtils.getDesignPx(
                            context,
                            Text.SIZE_28
                        )
                    ), publishPrivacyStart, publishPrivacyStart + linkText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } catch (ignore: Throwable) {
            }
        }
    }

    /**
     * Runs when JoyPadConfig changes. If the gamepad is turned off, the host is asked to close the
     * dialog instead of switching it to the touch layout. Otherwise, all children of the card are
     * rebuilt with the same builders init uses, so the scroll cap, tip rows and buttons follow the
     * new config. The show event is not recorded again, and focus is not requested again.
     */
    private fun recreateGamepadLayout() {
        if (JoyPadConfig.joyPadEnable == 0) {
            // 当手柄功能被关闭时，走强制关闭UGC协议框的逻辑
            onButtonClickListener.onCloseFromOuter()
            return
        }
        val parent = parentLayout
        if (parent != null) {
            // All children are cleared first; otherwise the new title, content and buttons would
            // be added below the old ones.
            parent.removeAllViews()
            parent.addView(createTitleTextView())
            parent.addView(createContentTextView())
            createButtonLayout()
        }

        // 重新应用字体
        val fontPath = ComboFontManager.getFontEntirePath(context)
        // The font has to be applied again because the rebuilt TextViews are new objects and do
        // not have the earlier typeface.
        if (!TextUtils.isEmpty(fontPath)) {
            try {
                ComboFontManager.applyFont(
                    this,
                    fontPath,
                    ComboFontManager.createTypeface(context)
                )
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        }
    }

    /**
     * Handles a key only when its source includes the gamepad bits, it is a key-down, and gamepad
     * mode is enabled. The four mapped keys are consumed and go through the debounce window. Every
     * other event, including key-ups, goes to the default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.source and InputDevice.SOURCE_GAMEPAD == InputDevice.SOURCE_GAMEPAD) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (JoyPadConfig.joyPadEnable == 1 && JoyPadConfig.joyPadComboEnable) {
                    // 处理手柄按键
                    when {
                        GamepadButtonMapping.isConfirmKey(event.keyCode) -> {
                            // 确认键 - 同意
                            handleAcceptClick()
                            return true
                        }

                        GamepadButtonMapping.isCancelKey(event.keyCode) -> {
                            // 取消键 - 拒绝
                            handleRejectClick()
                            return true
                        }

                        GamepadButtonMapping.isL1LBKey(event.keyCode) -> {
                            // L1/LB键 - 查看用户协议
                            handleL1LBClick()
                            return true
                        }

                        GamepadButtonMapping.isR1RBKey(event.keyCode) -> {
                            // R1/RB键 - 查看隐私协议
                            handleR1RBClick()
                            return true
                        }
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * The callback is kept in one field so the same instance is given to subscribe and
     * unsubscribe; a new lambda each time would not match the registered one.
     */
    private val joyPadConfigChangeCallback: () -> Unit = {
        recreateGamepadLayout()
    }

    /**
     * The subscription lasts only while the view is attached, so config changes that happen while
     * detached do not rebuild the card.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // 注册订阅
        JoyPadConfig.subscribeUIOnConfigChange(joyPadConfigChangeCallback)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // 取消订阅，防止内存泄漏
        JoyPadConfig.unsubscribeUIOnConfigChange(joyPadConfigChangeCallback)
    }
}
