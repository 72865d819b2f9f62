/*
 * Builds the body of a real-name verification dialog, stacked in one vertical LinearLayout: a tip
 * with a clickable rule link, a bordered box with the user's name and ID and an optional modify
 * link, an agreement row with a checkbox and three linked documents, a start-verify button and a
 * not-verify link. getContentView creates every view in that order, and the helper methods add
 * their rows to the layout it passes in. Every tap is forwarded to the ActionListener in
 * mListener, so taps do nothing until setActionListener supplies one. isAgreementChecked and
 * updateUserInfo read views that getContentView creates, so it must run before them.
 */
package com.landaRen.sdk.platform.module.shiren

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter.Colors
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.module.trace.MDKInternalTracker
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.StringUtils

import kotlin.math.roundToInt

/**
 * 实名制弹窗
 */
class FaceVerifyLayout(context: Context, name: String, id: String, isModify: Boolean = false) : SimpleLayout(
        context, false, "sdk/img/nav_help_default.png", "sdk/img/nav_help_pressed.png", 28, 28,
        true, name, id, isModify
) {

    /**
     * Holds the value TextView that createRealNameItem returns for the name row; it stays null
     * until getContentView runs, so updateUserInfo does nothing before then.
     */
    var tvUserName: TextView? = null
    var tvUserID: TextView? = null
    /**
     * Null until setActionListener is called; every click handler reaches it through a safe call,
     * so early taps are ignored.
     */
    private var mListener: ActionListener? = null
    /**
     * Assigned only in createAgreementItem; calling isAgreementChecked before getContentView
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var agreeCheck: ImageView

    /**
     * exts must hold at least three values in the order String name, String ID and Boolean modify
     * flag; a shorter array or another type fails at the index or cast below. Children are added
     * top to bottom in the order they appear, and that order is the on-screen order.
     */
    override fun getContentView(vararg exts: Any): View {
        val linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        val userName = exts[0] as String
        val userID = exts[1] as String
        val needModify = exts[2] as Boolean

        TextView(context).apply {
            val tvParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
            // The link text is appended last, so its span runs from where it starts to the end of
            // the string. For example, a 20-character message and a 6-character link give a span
            // of 20 to 26.
            var tipMsg = MDKTools.getString("real_people_message") +
                    MDKTools.getString("real_people_anti_addiction_rule_click")
            val spannableString = SpannableString(tipMsg)
            // Any exception from building or setting the span is swallowed; the tip is then shown
            // as plain text without the rule link.
            try {
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        mListener?.onShowRule()
                    }

                    /**
                     * Draws the link in the interactive color without an underline, so it stands
                     * out only by color.
                     */
                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = Colors.TEXT_INTERACT
                        ds.isUnderlineText = false
                    }
                }.also {
                    spannableString.setSpan(it, tipMsg.indexOf(MDKTools.getString("real_people_anti_addiction_rule_click")),
                            tipMsg.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            } catch (exc: Throwable) {
            }

            text = spannableString
            setLineSpacing(1f, 1.1f)
            highlightColor = this@FaceVerifyLayout.resources.getColor(android.R.color.transparent) // 去除点击后的灰色背景
            movementMethod = LinkMovementMethod.getInstance() // 让文本下的可点击文字响应事件

            setTextColor(Colors.TITLE_TEXT)
            layoutParams = tvParams
            linearLayout.addView(this)
        }

        // The name box and agreement row must be added here so they sit between the tip and the
        // button.
        createRealNameArea(linearLayout, needModify, userName, userID)
        createAgreementItem(linearLayout)

        val startVerify: Button = MainStyleButton(context).apply {
            val btParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(80)).apply {
                topMargin = getPx(16)
            }
            layoutParams = btParams
            text = MDKTools.getString("real_people_start_verify")
            linearLayout.addView(this)
        }

        // The click does not look at agreeCheck. A listener that needs consent first can call
        // isAgreementChecked.
        startVerify.setOnClickListener {
            mListener?.onVerify("", "")
        }

        TextView(context).apply {
            val aParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
            text = MDKTools.getString("real_people_not_verify")
            setTextColor(Colors.TEXT_INTERACT_PRESS)
            aParams.topMargin = getPx(24)
            aParams.gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = aParams
            linearLayout.addView(this)
        }.setOnClickListener {
            mListener?.onCancel()
        }

        // The handler registered through the superclass's close listener forwards to onHelp rather
        // than closing the dialog.
        setCloseOnClickListener {
            mListener?.onHelp()
        }
        setBackOnClickListener {
            if (mListener != null) mListener?.onBack()
        }

        return linearLayout
    }

    private fun dp2Px(dp: Int): Int {
        val scale = resources.displayMetrics.density
        return (dp * scale).roundToInt()
    }

    /**
     * Adds a rounded, stroked RelativeLayout. The name/ID column is pinned left, and when
     * needModify is true a modify link is pinned right and bottom-aligned with that column.
     */
    private fun createRealNameArea(parent: LinearLayout, needModify: Boolean, userName: String, userID: String) {
        val rl = RelativeLayout(context).apply {
            val rlParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = getPx(32)
            }
            layoutParams = rlParams
            setPadding(getPx(16), getPx(8), getPx(16), getPx(16))
            setBackgroundDrawable(RoundCorner(context, Colors.MODULE_FILL, getPx(16), getPx(2), Colors.LIST_STROKE))
        }

        LinearLayout(context).apply {
            val iParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            }
            orientation = LinearLayout.VERTICAL
            // This id is what the modify link's ALIGN_BOTTOM rule refers to, so it must stay
            // unique among rl's children.
            id = ID_INFO_LAYOUT
            rl.gravity = Gravity.LEFT
            rl.addView(this)
            val name = MDKTools.getString("real_people_real_name_full_name")
            // Both rows use the title color for key and value. The returned value views are kept
            // so updateUserInfo can replace the text later.
            tvUserName = createRealNameItem(this, name, userName, Colors.TITLE_TEXT, Colors.TITLE_TEXT)
            val ID = MDKTools.getString("real_people_real_name_identity_card")
            tvUserID = createRealNameItem(this, ID, userID, Colors.TITLE_TEXT, Colors.TITLE_TEXT)
        }

        // rl joins the parent before the optional modify link is added to it; RelativeLayout rules
        // apply whenever the child is added.
        parent.addView(rl)
        // When false, no modify link exists and onModify can never fire.
        if (needModify) {
            TextView(context).apply {
                val mdParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    addRule(RelativeLayout.ALIGN_BOTTOM, ID_INFO_LAYOUT)
                }
                setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
                text = MDKTools.getString("real_people_modify")
                gravity = Gravity.RIGHT
                setTextColor(Colors.TEXT_INTERACT_PRESS)
                layoutParams = mdParams
                rl.addView(this)
            }.also {
                it.setOnClickListener {
                    mListener?.onModify()
                }
            }
        }
    }

    /**
     * Builds a horizontal row with a single-line key TextView followed by a single-line value
     * TextView. The result of let is the last apply, so the function returns the value TextView.
     */
    private fun createRealNameItem(parent: LinearLayout, key: String, value: String, keyTextColor: Int, valueTextColor: Int): TextView {
        return LinearLayout(context).apply {
            val lParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lParams.topMargin = getPx(8)
            orientation = LinearLayout.HORIZONTAL
            layoutParams = lParams
            weightSum = 0.5f
            parent.addView(this)

        }
            .let { rootLayout ->
                TextView(context).apply {
                    val tvParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
                    text = key
                    gravity = Gravity.LEFT
                    setTextColor(keyTextColor)
                    layoutParams = tvParams
                    isSingleLine = true
                    rootLayout.addView(this)
                }

                TextView(context).apply {
                    val tvParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
                    text = value
                    gravity = Gravity.LEFT
                    setTextColor(valueTextColor)
                    layoutParams = tvParams
                    isSingleLine = true
                    rootLayout.addView(this)
                }
            }
    }

    /**
     * Builds the consent row: a toggleable checkbox image on the left and a wrapping text with
     * three clickable document links filling the rest.
     */
    private fun createAgreementItem(parent: LinearLayout) {
        val rootLayout = LinearLayout(context).apply {
            val lyParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lyParams.topMargin = getPx(8)
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.TOP
            layoutParams = lyParams
        }
        agreeCheck = ImageView(context).apply {
            val lyParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(getPx(2), getPx(16), 0, getPx(16))
            layoutParams = lyParams
            id = 1
            rootLayout.addView(this)
        }

        val dBitmap = DrawableUtils.getDrawable(context, "sdk/img/radiobtn_default.png", getPx(28), getPx(28))
        val sBitmap = DrawableUtils.getDrawable(context, "sdk/img/radiobtn_pressed.png", getPx(28), getPx(28))
        // The check state is the view's isSelected flag, toggled in the click listener below; the
        // drawable is built from the default and pressed images.
        agreeCheck.setImageDrawable(DrawableUtils.newSelectedDrawable(dBitmap, sBitmap))
        agreeCheck.setOnClickListener {
            agreeCheck.isSelected = !agreeCheck.isSelected
            if (agreeCheck.isSelected) {
                // Tracing happens only when the box becomes checked; unchecking sends nothing.
                MDKInternalTracker.traceRealPeople(2)
            }

        }
        // Each build starts unchecked, so the user must tap the box before isAgreementChecked
        // returns true.
        agreeCheck.isSelected = false

        val agreement = MDKTools.getString("real_people_agreement")
        val serviceAgreement = MDKTools.getString("real_people_service_agreement")
        val policyAgreement = MDKTools.getString("real_people_minor_privacy")
        // The three names are passed to the format string as agreement, policy, service. The spans
        // below find each name by indexOf, so they follow the text wherever the format places it,
        // and only the first occurrence of each name is linked.
        val allMessage = StringUtils.safeFormat(MDKTools.getString("real_people_agree"), agreement, policyAgreement, serviceAgreement)

        val textView = TextView(context).apply {
            // A width of 0 with weight 1 gives the text all the width left after the checkbox, so
            // it wraps beside the box.
            val tvParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
            }
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
            setPadding(0, getPx(12), 0, getPx(16))
            layoutParams = tvParams
        }

        val spannableStr = SpannableString(allMessage)
        // All three spans share one try. If a name is missing from allMessage, indexOf gives -1
        // and setSpan throws, which skips every later span. For example, a missing policy name
        // leaves only the agreement link active.
        try {
            object : ClickableSpan() {
                override fun onClick(view: View) {
                    mListener?.onShowUserAgreement()
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Colors.TEXT_INTERACT
                    ds.isUnderlineText = false
                }
            }.also {
                spannableStr.setSpan(it, allMessage.indexOf(agreement), allMessage.indexOf(agreement)
                        + agreement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            object : ClickableSpan() {
                override fun onClick(view: View) {
                    mListener?.onShowMinorPrivacy()
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Colors.TEXT_INTERACT
                    ds.isUnderlineText = false
                }
            }.also {
                spannableStr.setSpan(it, allMessage.indexOf(policyAgreement), allMessage.indexOf(policyAgreement)
                        + policyAgreement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            // The span over the service-agreement text calls onShowFaceAgreement.
            object : ClickableSpan() {
                override fun onClick(view: View) {
                    mListener?.onShowFaceAgreement()
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Colors.TEXT_INTERACT
                    ds.isUnderlineText = false
                }
            }.also {
                spannableStr.setSpan(it, allMessage.indexOf(serviceAgreement), allMessage.indexOf(serviceAgreement)
                        + serviceAgreement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } catch (exc: Throwable) {
        }

        textView.setTextColor(Colors.BODY_TEXT)
        textView.text = spannableStr
        textView.setLineSpacing(1f, 1.1f)
        textView.highlightColor = ContextCompat.getColor(context, android.R.color.transparent) // 去除点击后的白色背景
        textView.movementMethod = LinkMovementMethod.getInstance() // 让文本下的可点击文字响应事件

        rootLayout.addView(textView)
        parent.addView(rootLayout)
    }

    /**
     * Reflects the checkbox's selected state at the moment of the call.
     */
    fun isAgreementChecked(): Boolean {
        return agreeCheck.isSelected
    }

    fun setActionListener(listener: ActionListener?) {
        this.mListener = listener
    }

    /**
     * The text changes only when both values are non-empty; if either is empty, neither field is
     * updated, so one field cannot be cleared alone.
     */
    fun updateUserInfo(userName: String, userID: String) {
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userID)) {
            tvUserName?.text = userName
            tvUserID?.text = userID
        }
    }


    companion object {
        /**
         * View id shared by the info column and the modify link's alignment rule.
         */
        const val ID_INFO_LAYOUT = 18
    }

    /**
     * Receives one callback per tappable element of the layout: back, rule, help, verify, cancel,
     * modify, and the three document links.
     */
    interface ActionListener {
        fun onBack()
        fun onShowRule() // 防沉迷规则
        fun onHelp()
        /**
         * Both parameters are nullable; the start-verify button passes two empty strings.
         */
        fun onVerify(name: String?, id: String?)
        fun onCancel()
        fun onModify()
        fun onShowMinorPrivacy()
        fun onShowFaceAgreement()
        fun onShowUserAgreement()
    }

}
