/*
 * Shows a dialog with a message line and a remark line below it, each with its own text, gravity
 * and color resource. Callers set the six properties, then show the dialog. onCreate only installs
 * the layout, while onAttachedToWindow copies the property values into tv_message and tv_remark
 * inside contentLayout and hides any line whose text is blank. Values are read only on attach, so
 * changes made while the dialog is showing don't reach the views until it is attached again. Every
 * accessor and override first checks the static m__m and defers to invocationDispatch when
 * isRedirect returns true.
 */
package app.dialog2

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import com.landaren.hotfix.runtime.patch.EmptyArgs
import app.res.R
import app.util4.AppUtils.getColor2
import app.util4.AppUtils.setGone
import app.util4.AppUtils.show
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 一个展示消息和说明信息的Dialog
 *
 */
open class MessageRemarkDialog(activity: Activity) : BaseDialog(activity) {

    /**
     * Each getter and setter below has the same guard. A redirect replaces the read or write of
     * the backing field, so a redirected setter leaves the field unchanged.
     */
    var message: CharSequence = ""
        get() {
            val director = m__m
            if (director != null && director.isRedirect("58ef75af", 0)) {
                return director.invocationDispatch("58ef75af", 0, this, *EmptyArgs.EMPTY) as CharSequence
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("58ef75af", 1)) {
                director.invocationDispatch("58ef75af", 1, this, value)
                return
            }
            field = value
        }
    var remark: CharSequence = ""
        get() {
            val director = m__m
            if (director != null && director.isRedirect("58ef75af", 2)) {
                return director.invocationDispatch("58ef75af", 2, this, *EmptyArgs.EMPTY) as CharSequence
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("58ef75af", 3)) {
                director.invocationDispatch("58ef75af", 3, this, value)
                return
            }
            field = value
        }

    /**
     * Gravity values are passed to the TextView as they are; the default Gravity.CENTER centers
     * both lines.
     */
    var messageGravity: Int = Gravity.CENTER
        get() {
            val director = m__m
            if (director != null && director.isRedirect("58ef75af", 4)) {
                return director.invocationDispatch("58ef75af", 4, this, *EmptyArgs.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("58ef75af", 5)) {
                director.invocationDispatch("58ef75af", 5, this, value)
                return
            }
            field = value
        }
    var remarkGravity: Int = Gravity.CENTER
        get() {
            val director = m__m
            if (director != null && director.isRedirect("58ef75af", 6)) {
                return director.invocationDispatch("58ef75af", 6, this, *EmptyArgs.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("58ef75af", 7)) {
                director.invocationDispatch("58ef75af", 7, this, value)
                return
            }
            field = value
        }

    /**
     * Holds a color resource id, not a color value; getColor2 resolves it with the activity on
     * attach.
     */
    @ColorRes
    var messageColor: Int = R.color.gray_gray02
        get() {
            val director = m__m
            if (director != null && director.isRedirect("58ef75af", 8)) {
                return director.invocationDispatch("58ef75af", 8, this, *EmptyArgs.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("58ef75af", 9)) {
                director.invocationDispatch("58ef75af", 9, this, value)
                return
            }
            field = value
        }

    @ColorRes
    var remarkColor: Int = R.color.function_error
        get() {
            val director = m__m
            if (director != null && director.isRedirect("58ef75af", 10)) {
                return director.invocationDispatch("58ef75af", 10, this, *EmptyArgs.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("58ef75af", 11)) {
                director.invocationDispatch("58ef75af", 11, this, value)
                return
            }
            field = value
        }

    override fun onAttachedToWindow() {
        val director = m__m
        if (director != null && director.isRedirect("58ef75af", 12)) {
            director.invocationDispatch("58ef75af", 12, this, *EmptyArgs.EMPTY)
            return
        }
        super.onAttachedToWindow()

        // The !! throws if contentLayout is missing. The two TextViews are looked up inside it and
        // forced non-null only where they are used.
        val layout = findViewById<FrameLayout>(R.id.contentLayout)!!
        val messageTv = layout.findViewById<TextView>(R.id.tv_message)
        val remarkTv = layout.findViewById<TextView>(R.id.tv_remark)
        // isBlank treats whitespace as empty, so a message of two spaces sets tv_message to gone,
        // where it takes no space, instead of showing a blank line.
        if (!message.isBlank()) {
            show(messageTv!!)
            messageTv.gravity = messageGravity
            messageTv.text = message
            messageTv.setTextColor(getColor2(activity, messageColor))
        } else {
            setGone(messageTv!!)
        }
        // The remark follows the same rule on its own; when both are blank, neither line in
        // contentLayout is visible.
        if (!remark.isBlank()) {
            show(remarkTv!!)
            remarkTv.gravity = remarkGravity
            remarkTv.text = remark
            remarkTv.setTextColor(getColor2(activity, remarkColor))
        } else {
            setGone(remarkTv!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val director = m__m
        if (director != null && director.isRedirect("58ef75af", 13)) {
            director.invocationDispatch("58ef75af", 13, this, savedInstanceState)
            return
        }
        // The content view is set before BaseDialog's onCreate runs, so whatever that onCreate
        // does already sees this layout.
        setContentView(R.layout.dialog_message_remark)
        super.onCreate(savedInstanceState)
    }

    /**
     * Null by default, which leaves every accessor and method running its own body.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
