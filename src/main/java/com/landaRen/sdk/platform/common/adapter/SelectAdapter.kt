/*
 * Feeds a RecyclerView with saved accounts followed by one trailing row for logging in with
 * another account. getItemCount adds one to the account count, getItemViewType marks indexes below
 * data.size as NORMAL and the last index as FOOT, onCreateViewHolder builds a SelectView or a
 * styled TextView to match, and onBindViewHolder connects each row's clicks to the three callbacks
 * passed in. Every method, including those in the holder classes, first checks its class's static
 * runtimeDirector and returns invocationDispatch's result when that index is redirected.
 */
package com.landaRen.sdk.platform.common.adapter

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvinor.support.base.Text
import com.torvinor.support.base.UIConfigCenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.SelectView
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.font.ComboFontManager
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * listener receives a tapped account, deleteListener receives position and account from a row's
 * right-hand control, and otherLoginListener fires from the footer row; a null data list acts as
 * an empty one.
 */
class SelectAdapter(
    private val context: Context,
    private val data: List<Account>?,
    private val listener: (Account) -> Unit,
    private val deleteListener: (Int, Account) -> Unit,
    private val otherLoginListener: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val runtimeDirector = runtimeDirector
        return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, arrayOf(parent, viewType)) as RecyclerView.ViewHolder
        } else {
            // Any view type other than NORMAL, which in practice means FOOT, gets the footer text
            // view.
            if (viewType == NORMAL) {
                val view = SelectView(context)
                SelectViewHolder(view)
            } else {
                OtherSelectViewHolder(createOtherLogin())
            }
        }
    }

    private fun createOtherLogin(): TextView {
        val runtimeDirector = runtimeDirector
        return if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, arrayOfNulls<Any>(0)) as TextView
        } else {
            val otherLogin = TextView(context)
            // Full width and 88 design units high, converted to pixels by ScreenUtils.getDesignPx.
            otherLogin.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                ScreenUtils.getDesignPx(context, 88f)
            )
            otherLogin.gravity = Gravity.CENTER
            otherLogin.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(
                    context, Text.SIZE_28
                ).toFloat()
            )
            otherLogin.setTextColor(UIConfigCenter.Colors.TEXT_INTERACT_PRESS)
            // A font failure is only logged, and the text view is still returned with its default
            // typeface.
            try {
                val typeface = ComboFontManager.createTypeface(context)
                MDKConfig.getInstance().let { config ->
                    Tools.applyFont(otherLogin, config.fontsPath, typeface)
                }
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
            otherLogin
        }
    }

    override fun getItemCount(): Int {
        val runtimeDirector = runtimeDirector
        return if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, arrayOfNulls<Any>(0)) as Int
        } else {
            // Example: three accounts give 4 items; null data gives 1, which is only the footer.
            var i = 0
            if (data != null) {
                i = data.size
            }
            ++i
        }
    }

    override fun getItemViewType(position: Int): Int {
        val runtimeDirector = runtimeDirector
        return if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, arrayOf<Any>(position)) as Int
        } else {
            // Without accounts the only item is the footer
            if (data != null) {
                // With three accounts, positions 0 to 2 are NORMAL and position 3, equal to
                // data.size, falls through to FOOT.
                if (position != data.size) {
                    return NORMAL
                }
            }
            FOOT
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, arrayOf(holder, position))
            return
        }
        if (holder is SelectViewHolder) {
            // Only NORMAL positions reach this branch, so data is non-null here and position is
            // below its size.
            val account = data!![position]
            // The click reads data[position] when the tap happens, while the delete and content
            // calls use the account fetched at bind time.
            holder.getView().setOnClickListener {
                listener.invoke(data[position])
            }
            // Passes the position captured at bind time, not the holder's current adapter
            // position.
            holder.getView().setRightClickListener { deleteListener.invoke(position, account) }
            holder.getView().setContent(account.showName, account.loginNotice, account.icon)
        } else if (holder is OtherSelectViewHolder) {
            // The label is looked up by the key another_account each time the row is bound.
            holder.getView().text = MDKTools.getString("another_account")
            holder.getView().setOnClickListener {
                otherLoginListener.invoke()
            }
        }
    }

    /**
     * Holds the SelectView so binding can reach its click handler, right-click handler and
     * setContent.
     */
    class SelectViewHolder(private val view: SelectView) : RecyclerView.ViewHolder(view) {
        fun getView(): SelectView {
            val runtimeDirector = runtimeDirector
            return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(0, this, arrayOfNulls<Any>(0)) as SelectView
            } else {
                view
            }
        }

        companion object {
            @JvmField
            var runtimeDirector: RuntimeDirector? = null
        }
    }

    /**
     * Holds the footer TextView built by createOtherLogin.
     */
    class OtherSelectViewHolder(private val view: TextView) : RecyclerView.ViewHolder(view) {
        fun getView(): TextView {
            val runtimeDirector = runtimeDirector
            return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(0, this, arrayOfNulls<Any>(0)) as TextView
            } else {
                view
            }
        }

        companion object {
            @JvmField
            var runtimeDirector: RuntimeDirector? = null
        }
    }

    /**
     * FOOT and NORMAL are the only two view types; this runtimeDirector is shared by every adapter
     * instance.
     */
    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null
        const val FOOT = 2
        const val NORMAL = 1
    }
}
