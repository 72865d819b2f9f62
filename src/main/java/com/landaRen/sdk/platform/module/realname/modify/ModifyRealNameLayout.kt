/*
 * Builds the real-name entry screen as one vertical LinearLayout holding a notice, a warning row
 * with an icon, a name field, a masked identity-number field and a confirm button. The confirm
 * button and the keyboard's finish action on the number field both pack the two field texts into a
 * JSON payload for the "Login.ModifyRealName.ConfirmButton" invocation. Back clicks go to the
 * ActionListener set through setActionListener. Only getContentView assigns the two lateinit input
 * fields, so realName and identityCode depend on it having run first. Every method, including each
 * anonymous listener, first offers the call to its RuntimeDirector m__m and skips its own body
 * when that director redirects it.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.content.Context
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.sdk.platform.constants.Icon
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs
import kotlin.math.roundToInt
import org.json.JSONObject

/**
 * Modify real-name layout view.
 */
class ModifyRealNameLayout(context: Context) :
    SimpleLayout(context, false, "sdk/img/nav_help_default.png", "sdk/img/nav_help_pressed.png", 28, 28, true) {

    /**
     * Name input. Reading it before getContentView has assigned it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mIlAccount: InputLayout
    /**
     * Identity-number input, masked and limited to 18 characters below, under the same lateinit
     * rule as mIlAccount.
     */
    private lateinit var mIlNumber: InputLayout
    /**
     * View id given to the confirm button.
     */
    private val ID_FINISH = 1
    /**
     * Target for back clicks. While it is null, the back listener does nothing.
     */
    private var mListener: ActionListener? = null

    /**
     * Creates new views on each call and reassigns mIlAccount and mIlNumber, so the field getters
     * read whichever views were built last.
     */
    override fun getContentView(): View {
        if (m__m != null && m__m!!.isRedirect(GET_CONTENT_VIEW)) {
            return m__m!!.invocationDispatch(GET_CONTENT_VIEW, this, EmptyArgs.EMPTY) as View
        }
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val text = TextView(context)
        var lp: LinearLayout.LayoutParams
        lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_28).toFloat())
        text.text = MDKTools.getString("realname_notice")
        text.layoutParams = lp
        // Adds 1 px of extra spacing and multiplies line height by 1.1.
        text.setLineSpacing(1f, 1.1f)
        content.addView(text)
        text.setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
        val line = LinearLayout(context)

        line.orientation = LinearLayout.HORIZONTAL
        lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        lp.topMargin = getPx(16)
        lp.bottomMargin = getPx(24)
        line.layoutParams = lp
        line.gravity = Gravity.CENTER_VERTICAL

        val marker = ImageView(context)
        // The marker is 14 dp square, which is 28 px at density 2. The drawable is sized the same,
        // and ScaleType.CENTER leaves it unscaled inside the view.
        marker.layoutParams = LinearLayout.LayoutParams(dp2Px(14), dp2Px(14))
        marker.scaleType = ImageView.ScaleType.CENTER
        val icon = Icon.getIcon("sdk/img/description_alert_default.png")
        marker.setImageDrawable(DrawableUtils.getDrawable(context, icon, dp2Px(14), dp2Px(14)))

        val lineText = TextView(context)
        lineText.setTextColor(UIConfigCenter.Colors.WARNING_TEXT)
        lineText.text = MDKTools.getString("second_real_name_hint")
        lineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        lp.gravity = Gravity.CENTER_VERTICAL
        lp.leftMargin = dp2Px(2)
        lineText.layoutParams = lp

        line.addView(marker)
        line.addView(lineText)
        content.addView(line)

        mIlAccount = InputLayout(context, 0, MDKTools.getString("realname_account"))
        // Caps the name input at 30 characters.
        mIlAccount.setMaxLength(30)
        content.addView(mIlAccount)

        mIlNumber = InputLayout(context, 0, MDKTools.getString("realname_number"))
        // Assumes InputLayout has already given itself LinearLayout params; the cast fails
        // otherwise. The margin is set on that object in place, and it takes effect because the
        // view is added to content afterwards.
        lp = mIlNumber.layoutParams as LinearLayout.LayoutParams
        lp.topMargin = getPx(24)
        // Combining the text class with the password variation masks the typed identity number.
        mIlNumber.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)

        mIlNumber.setMaxLength(18)
        // Runs when the keyboard's editor action fires on the number field, giving the same
        // confirm path as the button.
        mIlNumber.setFinishInputListener(object : TextView.OnEditorActionListener {
            var m__m: RuntimeDirector? = null

            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (m__m != null && m__m!!.isRedirect(ON_EDITOR_ACTION)) {
                    return m__m!!.invocationDispatch(ON_EDITOR_ACTION, this, arrayOf<Any?>(v, actionId, event)) as Boolean
                }
                val payload = JSONObject()
                payload.put("name", mIlAccount.text)
                payload.put("identity", mIlNumber.text)
                getInvocation("Login.ModifyRealName.ConfirmButton").invoke(payload, null)
                // Returning false reports the action as not consumed, whatever the invocation did.
                return false
            }
        })
        content.addView(mIlNumber)

        val button: Button = MainStyleButton(context)
        lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            ScreenUtils.getDesignPx(context, 80f)
        )
        lp.topMargin = ScreenUtils.getDesignPx(context, 24f)
        lp.bottomMargin = ScreenUtils.getDesignPx(context, 8f)
        button.layoutParams = lp
        button.text = MDKTools.getString("realname_button_finish")

        content.addView(button)
        button.id = ID_FINISH
        button.setOnClickListener(object : View.OnClickListener {
            var m__m: RuntimeDirector? = null

            override fun onClick(v: View?) {
                if (m__m != null && m__m!!.isRedirect(ON_CLICK)) {
                    m__m!!.invocationDispatch(ON_CLICK, this, arrayOf<Any?>(v))
                    return
                }
                // Sends the same payload keys, "name" and "identity", as the editor action, so
                // both confirm paths reach the handler with identical data.
                val payload = JSONObject()
                payload.put("name", mIlAccount.text)
                payload.put("identity", mIlNumber.text)
                getInvocation("Login.ModifyRealName.ConfirmButton").invoke(payload, null)
            }
        })

        // The close listener does not notify mListener. It invokes
        // "Login.ModifyRealName.HelpButton" with an empty JSON object.
        setCloseOnClickListener(object : View.OnClickListener {
            var m__m: RuntimeDirector? = null

            override fun onClick(v: View?) {
                if (m__m != null && m__m!!.isRedirect(ON_CLICK_1)) {
                    m__m!!.invocationDispatch(ON_CLICK_1, this, arrayOf<Any?>(v))
                    return
                }
                getInvocation("Login.ModifyRealName.HelpButton").invoke(JSONObject(), null)
            }
        })
        setBackOnClickListener(object : View.OnClickListener {
            var m__m: RuntimeDirector? = null

            override fun onClick(v: View?) {
                if (m__m != null && m__m!!.isRedirect(ON_CLICK_2)) {
                    m__m!!.invocationDispatch(ON_CLICK_2, this, arrayOf<Any?>(v))
                    return
                }
                // Skips the call when no listener was set.
                if (mListener != null) {
                    mListener?.onBack()
                }
            }
        })
        return content
    }

    override fun getElementsManager(): IElementsManager {
        if (m__m != null && m__m!!.isRedirect(GET_ELEMENTS_MANAGER)) {
            return m__m!!.invocationDispatch(GET_ELEMENTS_MANAGER, this, EmptyArgs.EMPTY) as IElementsManager
        }
        // Looks the manager up under "Login.ModifyRealName", the same interface id that
        // NewModifyRealNameActivity passes to its base class.
        return ReplaceableUIManager.getInterfaceEvent("Login.ModifyRealName").elementsManager()
    }

    /**
     * @return the entered real name
     */
    fun realName(): String {
        if (m__m != null && m__m!!.isRedirect(REAL_NAME)) {
            return m__m!!.invocationDispatch(REAL_NAME, this, EmptyArgs.EMPTY) as String
        }
        // Returns the field's current text at call time, not a value captured when the view was
        // confirmed.
        return mIlAccount.text
    }

    /**
     * @return the entered identity code
     */
    fun identityCode(): String {
        if (m__m != null && m__m!!.isRedirect(IDENTITY_CODE)) {
            return m__m!!.invocationDispatch(IDENTITY_CODE, this, EmptyArgs.EMPTY) as String
        }
        return mIlNumber.text
    }

    /**
     * Replaces any earlier listener. Passing null turns back clicks into no-ops.
     */
    fun setActionListener(mListener: ActionListener?) {
        if (m__m != null && m__m!!.isRedirect(SET_ACTION_LISTENER)) {
            m__m!!.invocationDispatch(SET_ACTION_LISTENER, this, arrayOf<Any?>(mListener))
            return
        }
        this.mListener = mListener
    }

    interface ActionListener {
        /**
         * Called when the back button is clicked.
         */
        fun onBack()

        fun onClose()

        /**
         * @param name real name
         * @param identityCode identity code
         */
        fun onVerify(name: String?, identityCode: String?)
    }

    private fun dp2Px(dps: Int): Int {
        if (m__m != null && m__m!!.isRedirect(DP2PX)) {
            return m__m!!.invocationDispatch(DP2PX, this, arrayOf<Any?>(dps)) as Int
        }
        // Scales by screen density and rounds: 14 dp at density 2.75 gives 38.5, which rounds to
        // 39 px.
        val density = resources.displayMetrics.density
        return (density * dps).roundToInt()
    }

    /**
     * The ids checked against the companion m__m (0 to 5) are all distinct. The listeners reuse 0,
     * but each anonymous listener checks it against its own m__m field.
     */
    companion object {
        private const val GET_CONTENT_VIEW = 3
        private const val ON_EDITOR_ACTION = 0
        private const val GET_ELEMENTS_MANAGER = 5
        private const val REAL_NAME = 1
        private const val IDENTITY_CODE = 2
        private const val ON_CLICK = 0
        private const val SET_ACTION_LISTENER = 0
        private const val ON_CLICK_1 = 0
        private const val ON_CLICK_2 = 0
        private const val DP2PX = 4
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
