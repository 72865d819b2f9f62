/*
 * Builds the account-reactivation prompt: a centered message above a full-width confirm button,
 * inside a vertical layout, with a nine-patch alert background set on parent. Confirm and close
 * clicks are passed to the invocation handlers registered under the "Login.Reactivation" keys. The
 * button is kept in btMainStyle only once getContentView has run, so setMainStyleListener has an
 * effect only after that.
 */
package com.landaRen.sdk.platform.module.login.reactive

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

/**
 *   @ClassName: ReactivateAccountLayout
 *   @Description: 账号重建提示
 */
class ReactivateAccountLayout @JvmOverloads constructor(
    context: Context
) : SimpleLayout(context) {

    override fun getContentView(): View {
        val drawable = DrawableUtils.createNinePatch(
            context,
            Icon.getIconPath("sdk/img/m_alert_bg_primary_default.png")
        )
        parent.background = drawable
        val linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(-1, -1)
            addView(createReactivateTips())
            // Stored in the field rather than a local so setMainStyleListener can later replace
            // this click handler; until this line runs the field is null.
            btMainStyle = createReactivateButton()
            btMainStyle?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Confirm sends an empty JSONObject and a null second argument to the handler
                    // registered under this key.
                    getInvocation("Login.Reactivation.ConfirmButton").invoke(JSONObject(), null)
                }
            })

            // The close action is routed to the cancel handler in the same way as confirm.
            setCloseOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    getInvocation("Login.Reactivation.CancelButton").invoke(JSONObject(), null)
                }
            })

            addView(btMainStyle)
        }
        return linearLayout
    }

    override fun getElementsManager(): IElementsManager {
        // The "Login.Reactivation" prefix is the one shared by the text and invocation keys used
        // in this layout.
        return ReplaceableUIManager.getInterfaceEvent("Login.Reactivation")
            .elementsManager()
    }

    /**
     * 创建重新激活按钮
     */
    private fun createReactivateButton(): MainStyleButton {
        return MainStyleButton(context).apply {
            // -1 is MATCH_PARENT, so the button spans the full width; its top margin of getPx(40)
            // spaces it below the message.
            layoutParams = LinearLayout.LayoutParams(-1, getPx(80)).apply {
                topMargin = getPx(40)
            }
            text = getText("Login.Reactivation.ConfirmButton")
        }
    }

    /**
     * 创建重新激活提示
     */
    private fun createReactivateTips(): TextView {
        return TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(-1, -2)
            setTextColor(UIConfigCenter.Colors.TITLE_TEXT)
            // The size is passed in raw pixels because getPx has already converted it.
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getPx(Text.SIZE_28).toFloat()
            )
            // Adds no extra spacing and sets a line-height multiplier of 1.5.
            setLineSpacing(0.0f, 1.5f)
            text = getText("Login.Reactivation.Message")
            gravity = Gravity.CENTER_HORIZONTAL
        }
    }

    var btMainStyle: MainStyleButton? = null
    /**
     * Replaces the confirm handler from getContentView; it does nothing while btMainStyle is still
     * null.
     */
    fun setMainStyleListener(listener: View.OnClickListener) {
        btMainStyle?.setOnClickListener(listener)
    }

}
