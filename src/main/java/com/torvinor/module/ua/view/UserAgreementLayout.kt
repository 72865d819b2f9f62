/*
 * Builds a user-agreement consent dialog entirely in code as a RelativeLayout and reports the
 * user's choices through an ActionListener. The init block calls createView once, which picks one
 * of two layouts from UserAgreementHandler.isNewVerUserAgreement(). The older layout shows one
 * paragraph with three clickable agreement links plus refuse and accept buttons. The newer layout
 * shows scrolling tips, a select-all box and one check-box row per agreement, with an optional
 * advertising row. The check-box fields set during construction are later read by onClick,
 * checkAllState, checkAgreeButtonState and the accept handler, and every size goes through getPx.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.module.ua.UserAgreementHandler
import com.torvinor.module.ua.constants.Icon
import com.torvinor.module.ua.utils.UPTools
import com.torvinor.support.base.getFontParentPath
import com.torvinor.support.base.view.WordWrapTextView
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.ToastUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.FlowLayout

/**
 * type selects image assets through Icon.path; isUpdate and isFirst choose the title and tips
 * keys; reasonShowADAgreement and userStatusADAgreement decide whether the optional advertising
 * row appears; titleADAgreement is that row's link text.
 */
class UserAgreementLayout(
    context: Context,
    private val type: String?,
    private val isUpdate: Boolean = false,
    private val reasonShowADAgreement:String?,
    private val titleADAgreement:String?,
    private val userStatusADAgreement:String?,
    private val isFirst: Boolean,
) :
    RelativeLayout(context), View.OnClickListener {
    /**
     * Set after construction, so every click callback checks it at click time and does nothing
     * while it is null.
     */
    private var listener: ActionListener? = null
    /**
     * Handed to Tools.applyFont in setFont as the single entry of its id list.
     */
    private val CONTENT_ID = 10
    /**
     * The four check-box ids are compared in createFormatTextHyperLinkText to decide which field
     * receives the new box, and in onClick to spot the select-all box.
     */
    private val ID_ALL_CHECKBOX = 11
    private val ID_NOTICE_UA_CHECKBOX = 12
    private val ID_PRIVACY_UA_CHECKBOX = 13
    private val ID_AD_UA_CHECKBOX = 14
    /**
     * All four stay null on the older layout; adCheckBox also stays null when the advertising row
     * is not shown, and every reader handles null.
     */
    private var allCheckBox: ImageView? = null
    private var uaCheckBox: ImageView? = null
    private var paCheckBox: ImageView? = null
    private var adCheckBox: ImageView? = null
    /**
     * The accept button swaps between these two backgrounds in checkAgreeButtonState; both are
     * filled in createTwoButton.
     */
    private var acceptButton: Button? = null
    private var acceptButtonClickableDrawable: Drawable? = null
    private var acceptButtonUnclickableDrawable: Drawable? = null

    /**
     * May be called at any time after construction, because listener is only read when a click
     * happens.
     */
    fun setActionListener(listener: ActionListener?) {
        this.listener = listener
    }

    interface ActionListener {
        fun toUserAgreement()
        fun toPrivateAgreement()
        fun toADAgreement()
        fun toMinorsAgreement()
        fun onAccept(needRecordADState: Boolean, adState: Boolean)
        fun onRefuse()
    }

    /**
     * Returns a centred title whose text key depends on the constructor flags and whose colour can
     * be overridden by the titleColor entry in gameResource.
     */
    private fun createTitle(): TextView {
        val textView = TextView(context)
        val titleKey: String
        if (isUpdate) {
            titleKey = "user_agreement_update_title"
        } else {
            // The marketing-update title is used only when isFirst is false, the new agreement
            // version is active, and the reason is exactly "AGREEMENT_UPDATE"; for example,
            // isFirst=false, new version, reason "NEW_AGREEMENT" still gives
            // "user_agreement_title".
            titleKey = if (isFirst || !UserAgreementHandler.getInstance().isNewVerUserAgreement() || reasonShowADAgreement !=
                "AGREEMENT_UPDATE"
            ) {
                "user_agreement_title"
            } else {
                "user_agreement_marketing_update_title"
            }
        }
        val title = UPTools.getString(titleKey)
        textView.text = title
        // Sizes are in 750-wide design units; on a screen whose short side is 1080 px, getPx(32)
        // gives 32/750*1080 = 46.08, truncated to 46 px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(32).toFloat())

        val params = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER_HORIZONTAL
        textView.layoutParams = params
        textView.gravity = Gravity.CENTER_HORIZONTAL

        val gameResource = UserAgreementHandler.getInstance().gameResource
        if (!TextUtils.isEmpty(gameResource["titleColor"])) {
            // A non-empty theme colour goes through StringUtils.str2Hex; otherwise the fixed
            // fallback on the next branch is used.
            textView.setTextColor(StringUtils.str2Hex(gameResource["titleColor"]).toInt())
        } else {
            textView.setTextColor(-0xcccccd)
        }
        return textView
    }

    /**
     * Builds the body text shown inside the scroll view on the newer layout, using
     * WordWrapTextView and margins of 14 design units on both sides.
     */
    private fun createTips(): TextView {
        val textView = WordWrapTextView(context)
        val contentKey: String
        // The marketing content replaces the normal or update content only when isFirst is false
        // and the new agreement version is active.
        if (isFirst || !UserAgreementHandler.getInstance().isNewVerUserAgreement()) {
            contentKey =  if (isUpdate) {
                "user_agreement_update_content"
            } else {
                "user_agreement_content"
            }
        } else {
            contentKey = "user_agreement_marketing_content"
        }
        val contentText = UPTools.getString(contentKey)
        textView.text = contentText
        // The newer layout uses 24 design units and the older one 28, which matches the sizes used
        // by the agreement rows.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, if (UserAgreementHandler.getInstance()
                .isNewVerUserAgreement()
        ) getPx(24).toFloat() else getPx(28).toFloat())
        val params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.leftMargin = getPx(14)
        params.rightMargin = getPx(14)
        textView.layoutParams = params
        val gameResource = UserAgreementHandler.getInstance().gameResource
        if (!TextUtils.isEmpty(gameResource["tipsColor"])) {
            textView.setTextColor(StringUtils.str2Hex(gameResource["tipsColor"]).toInt())
        } else {
            textView.setTextColor(-0xcccccd)
        }
        return textView
    }

    /**
     * Builds the older layout's single paragraph in which the user, privacy and minors agreement
     * titles each become a tappable link.
     */
    private fun createTipsWithMinors(): TextView {
        val textView = TextView(context)
        val gameResource = UserAgreementHandler.getInstance().gameResource
        if (!TextUtils.isEmpty(gameResource["tipsColor"])) {
            textView.setTextColor(StringUtils.str2Hex(gameResource["tipsColor"]).toInt())
        } else {
            textView.setTextColor(-0xcccccd)
        }
        val content = UPTools.getString("user_agreement_notice_content")
        val uaTitle = UPTools.getString("user_agreement_notice_ua")
        val privacyTitle = UPTools.getString("user_agreement_notice_privacy")
        val minorsTitle = UPTools.getString("user_agreement_notice_minors")

        // The three titles fill the format slots of the content string in the order user, privacy,
        // minors, so the translated content must contain exactly these arguments.
        val links = String.format(content.toString(), uaTitle, privacyTitle, minorsTitle)
        val spannableStringBuilder = SpannableStringBuilder(links)
        // Each link is searched for in the formatted text, so a title that does not appear in it,
        // for example because the format lacks its slot, is left as plain text.
        this.hyperlink(links, spannableStringBuilder, uaTitle.toString()
        ) { if (listener != null) listener!!.toUserAgreement() }
        this.hyperlink(links, spannableStringBuilder, privacyTitle.toString()
        ) { if (listener != null) listener!!.toPrivateAgreement() }
        this.hyperlink(links, spannableStringBuilder, minorsTitle.toString()
        ) { if (listener != null) listener!!.toMinorsAgreement() }
        textView.text = spannableStringBuilder
        // Without LinkMovementMethod the ClickableSpan objects would draw but never receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat())
        val params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.leftMargin = getPx(14)
        params.rightMargin = getPx(14)
        textView.layoutParams = params
        return textView
    }

    /**
     * Marks the first case-sensitive occurrence of linkString in content as clickable; nothing
     * happens when either string is empty or the title is not found.
     */
    private fun hyperlink(content: String, stringBuilder: SpannableStringBuilder, linkString: String, onClick: () -> Unit) {
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(linkString)) {
            // Only the first match gets a span, so a title that occurs twice has only its first
            // occurrence linked.
            val startPosition = content.indexOf(linkString, 0, false)
            val userAgreementSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onClick()
                }
            }
            if (startPosition >= 0) {
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the title
                // outside the link.
                stringBuilder.setSpan(
                    userAgreementSpan, startPosition, startPosition + linkString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }

    /**
     * 图标 + 前缀 + 点击文字（带链接） + 后缀
     */
     private fun createFormatTextHyperLinkText(id:Int,prefix: String?, title: String?,suffix: String?, onClick: () -> Unit): View {
        // On the older layout the tappable title alone is returned with top and side margins; on
        // the newer layout it is wrapped in a row together with a check box, a prefix and a
        // suffix.
        val view = TextView(context)
        view.text = title
        // The title text is the link itself, so the whole TextView is clickable rather than a span
        // inside it.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(if (UserAgreementHandler.getInstance().isNewVerUserAgreement()) 24 else 28).toFloat())

        val params = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        if (!UserAgreementHandler.getInstance().isNewVerUserAgreement()){
            params.topMargin = getPx(40)
            params.leftMargin = getPx(14)
            params.rightMargin = getPx(14)
        }else{
            params.gravity = Gravity.CENTER_VERTICAL
        }
        view.layoutParams = params

        val gameResource = UserAgreementHandler.getInstance().gameResource
        if (!TextUtils.isEmpty(gameResource["linkTextColor"])) {
            view.setTextColor(StringUtils.str2Hex(gameResource["linkTextColor"]).toInt())
        } else {
            // The fallback link colour is also the refuse button's fallback colour.
            view.setTextColor(-0xff3c01)
        }

        // 设置可点击
        view.isClickable = true
        view.setOnClickListener { onClick() }
        // Only the newer layout builds check boxes, which is why uaCheckBox, paCheckBox and
        // adCheckBox remain null on the older one.
        if (UserAgreementHandler.getInstance().isNewVerUserAgreement()){
            val parent = LinearLayout(context)
            parent.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = getPx(20)
                rightMargin = getPx(14)
            }
            parent.orientation = LinearLayout.HORIZONTAL
            val check = ImageView(context)
            check.scaleType = ImageView.ScaleType.FIT_CENTER
            // The selected-state drawable switches images through isSelected, which onClick
            // toggles, so no separate checked flag is kept.
            val selectedDrawable = DrawableUtils.newSelectedDrawable(
                DrawableUtils.getDrawable(
                    context, "sdk/image/common/unselected_2.png", getPx(28), getPx(28)
                ), DrawableUtils.getDrawable(
                    context, "sdk/image/common/selected_2.png", getPx(28), getPx(28)
                )
            )
            check.setImageDrawable(selectedDrawable)
            check.id = id
            check.setPadding(getPx(14), getPx(7), getPx(14), getPx(7))
            // The id passed in decides which field keeps the box; an id matching none of the three
            // is still drawn but not tracked.
            if (id == ID_NOTICE_UA_CHECKBOX){
                uaCheckBox = check
            }else if (id == ID_PRIVACY_UA_CHECKBOX){
                paCheckBox = check
            }else if (id == ID_AD_UA_CHECKBOX){
                adCheckBox = check
            }
            val chackLP = LinearLayout.LayoutParams(getPx(56), getPx(42))
            chackLP.gravity = Gravity.CENTER_VERTICAL
            check.layoutParams = chackLP
            // The box routes to this class's onClick, which toggles it and then refreshes the
            // select-all box and the accept button.
            check.setOnClickListener(this)
            check.isSelected = false

            // A FlowLayout lets the prefix, link and suffix wrap onto more lines when a
            // translation is too long for one row; weight 1 gives it the space left after the
            // check box.
            val flowLayout: ViewGroup = FlowLayout(context)
            val flowLP = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            flowLP.weight = 1.0f
            flowLP.gravity = Gravity.CENTER_VERTICAL
            flowLayout.layoutParams = flowLP

            val prefixTextView = TextView(context)
            val prefixLP = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            prefixLP.gravity = Gravity.CENTER_VERTICAL
            prefixTextView.gravity = Gravity.CENTER_VERTICAL
            prefixTextView.layoutParams = prefixLP
            // The prefix and suffix get a space on their inner side so they do not touch the link
            // text.
            prefixTextView.text = "$prefix "
            prefixTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24).toFloat())

            if (!TextUtils.isEmpty(gameResource["tipsColor"])) {
                prefixTextView.setTextColor(StringUtils.str2Hex(gameResource["tipsColor"]).toInt())
            } else {
                prefixTextView.setTextColor(-0xcccccd)
            }

            val suffixTextView = TextView(context)
            val suffixLP = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            suffixLP.gravity = Gravity.CENTER_VERTICAL
            suffixTextView.gravity = Gravity.CENTER_VERTICAL
            suffixTextView.layoutParams = suffixLP
            suffixTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24).toFloat())
            if (!TextUtils.isEmpty(gameResource["clickDescColor"])) {
                suffixTextView.setTextColor(StringUtils.str2Hex(gameResource["clickDescColor"]).toInt())
            } else {
                suffixTextView.setTextColor(-0x99999a)
            }
            suffixTextView.text = " $suffix"
            parent.addView(check)
            flowLayout.addView(prefixTextView)
            flowLayout.addView(view)
            flowLayout.addView(suffixTextView)
            parent.addView(flowLayout)
            return parent
        }
        return view
    }

    /**
     * 隐私协议点击文字 + 是否勾选
     */
    private fun createNoticePrivacy(): View {
        // The privacy row is marked with the required suffix, so its box must be selected before
        // accept proceeds.
        return createFormatTextHyperLinkText(ID_PRIVACY_UA_CHECKBOX,UPTools.getString("agree"),UPTools.getString("user_agreement_notice_privacy"),UPTools.getString("user_agreement_required")) {
            listener?.toPrivateAgreement()
        }
    }

    /**
     * 用户协议点击文字 + 是否勾选
     */
    private fun createNoticeUa(): View {
        // The user-agreement row is the other required box checked by the accept handler and by
        // checkAgreeButtonState.
        return createFormatTextHyperLinkText(ID_NOTICE_UA_CHECKBOX,UPTools.getString("agree"),UPTools.getString("user_agreement_notice_ua"),UPTools.getString("user_agreement_required")) {
            listener?.toUserAgreement()
        }
    }

    /**
     * 广告协议点击文字 + 是否勾选
     */
    private fun createADUa(): View {
        // The advertising row uses the caller-supplied titleADAgreement as its link text and the
        // optional suffix; its state is reported to onAccept but never blocks acceptance.
        return createFormatTextHyperLinkText(ID_AD_UA_CHECKBOX,UPTools.getString("agree"),titleADAgreement,UPTools.getString("user_agreement_optional")) {
            listener?.toADAgreement()
        }
    }

    /**
     * 点击查看 + 说明
     */
    private fun createClickDesc(): TextView {
        // Styled like the other secondary text, with the clickDescColor entry falling back to a
        // fixed colour.
        val desc = TextView(context)
        desc.text = UPTools.getString("user_agreement_link_click_desc")
        desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat())
        val params = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.topMargin = getPx(28)
        params.leftMargin = getPx(14)
        params.leftMargin = getPx(14)
        desc.layoutParams = params
        val gameResource = UserAgreementHandler.getInstance().gameResource
        if (!TextUtils.isEmpty(gameResource["clickDescColor"])) {
            desc.setTextColor(StringUtils.str2Hex(gameResource["clickDescColor"]).toInt())
        } else {
            desc.setTextColor(-0x99999a)
        }
        return desc
    }

    /**
     * Builds a row of two equal-width buttons, each with weight 1; needRecordADState is passed
     * unchanged to onAccept on the newer layout.
     */
    private fun createTwoButton(needRecordADState: Boolean): LinearLayout {
        val get = LinearLayout(context)
        val layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(80))
        layoutParams.topMargin = getPx(if (UserAgreementHandler.getInstance().isNewVerUserAgreement()) 39 else 60)
        layoutParams.leftMargin = getPx(14)
        layoutParams.rightMargin = getPx(14)
        layoutParams.bottomMargin = getPx(50)
        get.layoutParams = layoutParams

        // refuse button
        val refuse = Button(context)
        // Clearing the stateListAnimator removes the platform's default press animation, leaving
        // the nine-patch selector as the only press feedback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            refuse.stateListAnimator = null
        }
        val refuseLP = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f
        )
        refuseLP.rightMargin = getPx(14)
        refuse.layoutParams = refuseLP
        // The newer layout labels this button with the "cancel" key instead of "refuse", but both
        // call onRefuse.
        val cancel = UPTools.getString(if (UserAgreementHandler.getInstance()
                .isNewVerUserAgreement()
        ) "cancel" else "refuse")
        refuse.text = cancel
        val gameResource = UserAgreementHandler.getInstance().gameResource
        if (!TextUtils.isEmpty(gameResource["refuseBottomColor"])) {
            refuse.setTextColor(StringUtils.str2Hex(gameResource["refuseBottomColor"]).toInt())
        } else {
            refuse.setTextColor(-0xff3c01)
        }
        refuse.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat())
        refuse.gravity = Gravity.CENTER
        val nineDrawable = DrawableUtils.getNineDrawable(
            context, "sdk/image/common/btn_frame_pressed.9.png"
        )
        val nineDrawable1 =
            DrawableUtils.getNineDrawable(context, Icon.path(type, "btn_frame.9.png"))
        // When the pressed nine-patch loads, a selector switches between normal and pressed
        // images; otherwise the normal frame is used for every state.
        refuse.setBackgroundDrawable(if (nineDrawable != null) DrawableUtils.newSelector(nineDrawable1, nineDrawable) else nineDrawable1)
        refuse.setOnClickListener {
            if (listener != null) listener!!.onRefuse()
        }
        get.addView(refuse)

        // accept button
        acceptButton = Button(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            acceptButton?.stateListAnimator = null
        }
        val agreeLP = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f
        )
        agreeLP.leftMargin = getPx(14)
        acceptButton?.layoutParams = agreeLP
        // On the newer layout the button starts with the unselected text colour and the
        // unclickable background, because no box is selected yet.
        if (UserAgreementHandler.getInstance().isNewVerUserAgreement()){
            if (!TextUtils.isEmpty(gameResource["acceptBottomUnselectedColor"])) {
                acceptButton?.setTextColor(StringUtils.str2Hex(gameResource["acceptBottomUnselectedColor"]).toInt())
            } else {
                acceptButton?.setTextColor(-0x1)
            }
        }else{
            if (!TextUtils.isEmpty(gameResource["acceptBottomColor"])) {
                acceptButton?.setTextColor(StringUtils.str2Hex(gameResource["acceptBottomColor"]).toInt())
            } else {
                acceptButton?.setTextColor(-0x1)
            }
        }
        acceptButton?.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat())
        acceptButton?.gravity = Gravity.CENTER
        val nineDrawablePressed = DrawableUtils.getNineDrawable(
            context, "sdk/image/common/btn_pressed.9.png"
        )
        val nineDrawableAgree =
            DrawableUtils.getNineDrawable(context, Icon.path(type, "btn.9.png"))
        val accepetDrawable = if (nineDrawablePressed != null) DrawableUtils.newSelector(nineDrawableAgree, nineDrawablePressed) else nineDrawableAgree
        acceptButtonUnclickableDrawable = DrawableUtils.getNineDrawable(context, "sdk/image/common/btn_unclick2.9.png")
        acceptButtonClickableDrawable = accepetDrawable
        // The button is never disabled; the unclickable drawable only changes its look, and clicks
        // still reach the handler below.
        acceptButton?.setBackgroundDrawable(if (UserAgreementHandler.getInstance().isNewVerUserAgreement()) acceptButtonUnclickableDrawable else acceptButtonClickableDrawable)
        val accept = UPTools.getString("accept")
        acceptButton?.text = accept
        acceptButton?.setOnClickListener {
            // With both required boxes present, a tap while either is unselected shows a toast and
            // stops; only when both are selected does onAccept run.
            if (UserAgreementHandler.getInstance().isNewVerUserAgreement()){
                if (uaCheckBox != null && paCheckBox != null) {
                    if (uaCheckBox!!.isSelected != true) {
                        ToastUtils.showLong(context, UPTools.getString("user_agreement_agree_tips"))
                        return@setOnClickListener
                    }else if (paCheckBox!!.isSelected != true){
                        ToastUtils.showLong(context, UPTools.getString("user_agreement_agree_tips"))
                        return@setOnClickListener
                    }
                }
                // When no advertising box was built, adState is reported as true.
                listener?.onAccept(needRecordADState, adCheckBox?.isSelected ?: true)
            }else{
                // The older layout has no check boxes, so it always reports false for both
                // arguments.
                listener?.onAccept(false, false)
            }
        }
        get.addView(acceptButton)
        return get
    }

    /**
     * Assembles the dialog in display order; the required check-box rows are built before the
     * buttons, and setFont runs last so it reaches every view.
     */
    private fun createView() {
        // TextUtils.equals accepts null, so a null reason or status simply makes this false; for
        // example reason null and status "DENIED" still shows the advertising row.
        val showOptionalUa =  TextUtils.equals(reasonShowADAgreement, "NEW_AGREEMENT") || TextUtils.equals(reasonShowADAgreement, "AGREEMENT_UPDATE") || TextUtils.equals(userStatusADAgreement, "DENIED")
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

        val outLayout = LinearLayout(context)
        outLayout.orientation = LinearLayout.VERTICAL
        // The card is 642 design units wide in portrait and 794 in landscape; with a 1080 px short
        // side that is 924 px or 1143 px.
        val width = getPx(if (isPortrait()) 642 else 794)
        val paramsOutLayout = LayoutParams(width, LayoutParams.WRAP_CONTENT)
        paramsOutLayout.addRule(CENTER_IN_PARENT)
        outLayout.layoutParams = paramsOutLayout

        // A plain bg.png is tried first, and the nine-patch bg.9.png is used only when that image
        // fails to load.
        val background = DrawableUtils.getDrawable(context, Icon.path(type, "bg.png"))
        if (background != null) {
            outLayout.background = background
        } else {
            outLayout.background = DrawableUtils.getNineDrawable(context, Icon.path(type, "bg.9.png"))
        }
        outLayout.setPadding(
            getPx(46), getPx(if (UserAgreementHandler.getInstance().isNewVerUserAgreement()) 30 else 60), getPx(46), 0
        )

        val paddingBottom = if (UserAgreementHandler.getInstance().isNewVerUserAgreement()) 59 else 94
        // The value passed to MaxHeightScrollView is derived from 59 or 94 design units depending
        // on the layout version.
        val scrollView = MaxHeightScrollView(context, getPx(paddingBottom))
        scrollView.isVerticalScrollBarEnabled = false
        val paramsScroll = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        paramsScroll.topMargin = getPx(if (UserAgreementHandler.getInstance().isNewVerUserAgreement()) 24 else 40)
        scrollView.layoutParams = paramsScroll

        outLayout.addView(createTitle())
        if (UserAgreementHandler.getInstance().isNewVerUserAgreement()){
            scrollView.addView(createTips())
            outLayout.addView(scrollView)
            // The select-all box comes before the agreement rows but only reads them when clicked,
            // by which time they exist.
            outLayout.addView(createAllSelector())
            outLayout.addView(createNoticeUa())
            outLayout.addView(createNoticePrivacy())
            if (showOptionalUa) {
                outLayout.addView(createADUa())
            }
        }else{
            outLayout.addView(createTipsWithMinors())
        }

        // The consent state needs recording only when the newer layout actually shows the
        // advertising row.
        outLayout.addView(createTwoButton(UserAgreementHandler.getInstance().isNewVerUserAgreement() && showOptionalUa))
        addView(outLayout)
        setFont()
    }

    /**
     * Builds the font path from the font folder and the handler's language plus ".ttf"; any
     * exception is logged and the views keep the default typeface.
     */
    private fun setFont() {
        try {
            val defaultFonPath =
                getFontParentPath(context) + UserAgreementHandler.getInstance().language + ".ttf"
            val defaultTypeface =
                Tools.createTypeface(context, defaultFonPath)
            Tools.applyFont(this, defaultFonPath, defaultTypeface, listOf(CONTENT_ID))
        } catch (ex: java.lang.Exception) {
            LogUtils.d(ex.message)
        }
    }

    /**
     * Reads the real display metrics, which include system bar areas, on every call and scales by
     * the shorter side so results do not change with rotation.
     */
    private fun getPx(size: Int): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val metrics = DisplayMetrics()
        display.getRealMetrics(metrics)

        // 标注单位为 px，按 750 的设计宽度换算到屏幕短边
        return (size / 750.0f * Math.min(metrics.widthPixels, metrics.heightPixels)).toInt()
    }

    /**
     * A square screen counts as portrait because the comparison includes equality.
     */
    fun isPortrait(): Boolean {
        val width = ScreenUtils.getScreenWidth(context)
        val height = ScreenUtils.getScreenHeight(context)
        return height >= width
    }

    /**
     * Returns early on the older layout, where the required boxes do not exist; otherwise the
     * background and text colour follow whether both required boxes are selected.
     */
    private fun checkAgreeButtonState() {
        if (uaCheckBox == null || paCheckBox == null) {
            return
        }
        val check1 = uaCheckBox!!.isSelected
        val check2 = paCheckBox!!.isSelected
        val canAccept = check1 && check2
        acceptButton?.setBackgroundDrawable(if (canAccept) acceptButtonClickableDrawable else acceptButtonUnclickableDrawable)
        // The text colour key flips with canAccept, and the fixed fallback colour applies when the
        // chosen entry is missing or empty.
        var color = UserAgreementHandler.getInstance().gameResource[if (canAccept) "acceptBottomColor" else "acceptBottomUnselectedColor"]
        if (!TextUtils.isEmpty(color)){
            acceptButton?.setTextColor(StringUtils.str2Hex(color).toInt())
        }else{
            acceptButton?.setTextColor(-0x1)
        }
    }

    /**
     * Marks the select-all box as selected only if every box that exists is selected; boxes that
     * were never built are skipped, so with none present it would be selected.
     */
    private fun checkAllState(){
        if (allCheckBox == null) {
            return
        }
        var checked = true
        if (uaCheckBox != null) {
            checked = uaCheckBox!!.isSelected
        }
        if (paCheckBox != null) {
            checked = checked && paCheckBox!!.isSelected
        }
        if (adCheckBox != null) {
            checked = checked && adCheckBox!!.isSelected
        }
        allCheckBox!!.isSelected = checked
    }

    /**
     * 是否全选开关
     */
    private fun createAllSelector(): LinearLayout {
        // Builds the select-all row with the same check-box drawables and size as the agreement
        // rows, so both kinds of box look the same.
        val parent = LinearLayout(context)
        parent.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            rightMargin = getPx(14)
            topMargin = getPx(30)
        }
        parent.orientation = LinearLayout.HORIZONTAL
        allCheckBox = ImageView(context)
        allCheckBox?.id = ID_ALL_CHECKBOX
        val lp = LinearLayout.LayoutParams(getPx(56), getPx(42))
        lp.gravity = Gravity.CENTER_VERTICAL
        allCheckBox?.setPadding(getPx(14), getPx(7), getPx(14), getPx(7))
        allCheckBox?.layoutParams = lp
        val selectedDrawable = DrawableUtils.newSelectedDrawable(
            DrawableUtils.getDrawable(
                context, "sdk/image/common/unselected_2.png", getPx(28), getPx(28)
            ), DrawableUtils.getDrawable(
                context, "sdk/image/common/selected_2.png", getPx(28), getPx(28)
            )
        )
        allCheckBox?.setImageDrawable(selectedDrawable)
        allCheckBox?.setOnClickListener(this)
        allCheckBox?.isSelected = false
        allCheckBox?.scaleType = ImageView.ScaleType.FIT_CENTER
        val textView = TextView(context)
        val llp = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        llp.gravity = Gravity.CENTER_VERTICAL
        textView.gravity = Gravity.CENTER_VERTICAL
        textView.layoutParams = llp
        textView.text = UPTools.getString("user_agreement_all_agree")
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24).toFloat())

        val gameResource = UserAgreementHandler.getInstance().gameResource
        if (!TextUtils.isEmpty(gameResource["tipsColor"])) {
            textView.setTextColor(StringUtils.str2Hex(gameResource["tipsColor"]).toInt())
        } else {
            textView.setTextColor(-0xcccccd)
        }
        parent.addView(allCheckBox)
        parent.addView(textView)
        return parent
    }

    /**
     * Only the check boxes use this listener, and on the older layout clicks are ignored because
     * no boxes exist there.
     */
    override fun onClick(v: View) {
        if (UserAgreementHandler.getInstance().isNewVerUserAgreement()){
            // The clicked box is toggled first, so the select-all branch copies its new state to
            // the three agreement boxes.
            v.isSelected = !v.isSelected
            if (v.id == ID_ALL_CHECKBOX){
                if (allCheckBox != null) {
                    uaCheckBox?.isSelected = allCheckBox!!.isSelected
                    paCheckBox?.isSelected = allCheckBox!!.isSelected
                    adCheckBox?.isSelected = allCheckBox!!.isSelected
                }
            }
            // Refreshing after every toggle keeps the select-all box and the accept button in step
            // with individual changes, e.g. clearing one row clears select-all.
            checkAllState()
            checkAgreeButtonState()
        }

    }

    /**
     * This block must stay below the property declarations, because Kotlin runs initializers in
     * text order and earlier placement would let the null and id initializers run after createView
     * and overwrite its results.
     */
    init {
        createView()
    }
}
