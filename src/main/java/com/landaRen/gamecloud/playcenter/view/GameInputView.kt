/*
 * An EditText for game input that forwards typed text, raw key events and editor actions to three
 * replaceable Kotlin callbacks. The platform listeners are installed once in init and read the
 * callback fields on every event, so the setters can swap callbacks at any time, and the no-op
 * objects serve until then. Typed newlines are stripped: onTextChanged reports the text without
 * them and fires the done action, then afterTextChanged deletes them from the buffer. Each method
 * first asks its RuntimeDirector field, when one is set, whether to hand the call to
 * invocationDispatch instead of running its own body.
 */
package com.landaren.gamecloud.playcenter.view

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import app.log.Logger
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class GameInputView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatEditText(context, attributeSet, defStyleAttr) {

    /**
     * Defaults are no-op objects, so events can be forwarded before any setter is called and no
     * null checks are needed.
     */
    private var inputListener: (String) -> Unit = EmptyInputListener
    private var keyListener: (Int, Int) -> Unit = EmptyKeyListener
    private var editorActionListener: (Int) -> Unit = EmptyEditorActionListener

    init {
        addTextChangedListener(object : android.text.TextWatcher {
            // While this stays null, every method of this watcher runs its own body.
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                m__m?.let { if (it.isRedirect("-63a6bb6d", 2)) { it.invocationDispatch("-63a6bb6d", 2, this, s, start, before, count); return } }
                if (s == null) return
                // A newline is treated as finishing input. The text without its newlines is
                // reported, then the done action fires. For example, "ab\n" reports "ab".
                // afterTextChanged then removes the newline from the field.
                if (s.toString().contains('\n')) {
                    // 当作输入完成
                    inputListener.invoke(s.toString().replace("\n", ""))
                    // TextView.onEditorAction calls the editor-action listener installed below, so
                    // editorActionListener receives IME_ACTION_DONE as if the keyboard's done key
                    // had been pressed.
                    onEditorAction(EditorInfo.IME_ACTION_DONE)
                } else {
                    inputListener.invoke(s.toString())
                }
            }

            // Deleting here edits the same Editable, so the watcher runs again; onTextChanged then
            // sees the text without newlines and reports it to inputListener a second time.
            override fun afterTextChanged(s: Editable?) {
                m__m?.let { if (it.isRedirect("-63a6bb6d", 0)) { it.invocationDispatch("-63a6bb6d", 0, this, s); return; } }
                if (s == null) return
                // Searching again from the start after each delete keeps the index valid as
                // characters shift; "a\nb\n" becomes "ab" after two passes.
                var index = s.indexOf('\n')
                while (index >= 0) {
                    s.delete(index, index + 1)
                    index = s.indexOf('\n')
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                m__m?.let { if (it.isRedirect("-63a6bb6d", 1)) { it.invocationDispatch("-63a6bb6d", 1, this, s, start, count, after); return; } }
            }
        })

        setOnKeyListener(object : View.OnKeyListener {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                m__m?.let { if (it.isRedirect("-63a6bb6c", 0)) return it.invocationDispatch("-63a6bb6c", 0, this, v, keyCode, event) as Boolean }
                Logger.debug("edittext setOnKeyListener:$keyCode,${event.action}")
                keyListener.invoke(keyCode, event.action)
                // Returning false leaves the key unconsumed, so the EditText still handles it
                // after keyListener has seen it.
                return false
            }
        })

        setOnEditorActionListener(object : TextView.OnEditorActionListener {
            @JvmField
            var m__m: RuntimeDirector? = null

            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                m__m?.let { if (it.isRedirect("-63a6bb6b", 0)) return it.invocationDispatch("-63a6bb6b", 0, this, v, actionId, event) as Boolean }
                Logger.debug("edittext setOnEditorActionListener:$actionId")
                editorActionListener.invoke(actionId)
                // Returning false lets TextView continue its default handling of the action.
                return false
            }
        })
    }

    fun setInputListener(listener: (String) -> Unit) {
        // Here m__m resolves to the companion object's field, which every GameInputView shares.
        m__m?.let { if (it.isRedirect("2b958986", 0)) { it.invocationDispatch("2b958986", 0, this, listener); return; } }
        this.inputListener = listener
    }

    /**
     * This overloads View.setOnKeyListener with a Kotlin function type and only swaps the stored
     * callback; the View.OnKeyListener from init stays in place. The callback receives the key
     * code and the KeyEvent action.
     */
    fun setOnKeyListener(onKeyListener: (Int, Int) -> Unit) {
        m__m?.let { if (it.isRedirect("2b958986", 1)) { it.invocationDispatch("2b958986", 1, this, onKeyListener); return; } }
        this.keyListener = onKeyListener
    }

    /**
     * Like the key setter, this replaces only the callback, which receives the action id.
     */
    fun setOnEditorActionListener(onEditorActionListener: (Int) -> Unit) {
        m__m?.let { if (it.isRedirect("2b958986", 2)) { it.invocationDispatch("2b958986", 2, this, onEditorActionListener); return; } }
        this.editorActionListener = onEditorActionListener
    }

    object EmptyInputListener : (String) -> Unit {
        @JvmField
        var m__m: RuntimeDirector? = null

        override fun invoke(text: String) {
            m__m?.let { if (it.isRedirect("70f5035d", 0)) { it.invocationDispatch("70f5035d", 0, this, text); return; } }
        }
    }

    object EmptyKeyListener : (Int, Int) -> Unit {
        @JvmField
        var m__m: RuntimeDirector? = null

        override fun invoke(keyCode: Int, event: Int) {
            // The redirect check lives in onKeyEvent, so invoke reaches it through this call.
            onKeyEvent(keyCode, event)
        }

        fun onKeyEvent(keyCode: Int, event: Int) {
            m__m?.let { if (it.isRedirect("32c29143", 0)) { it.invocationDispatch("32c29143", 0, this, keyCode, event); return; } }
            // Empty implementation
        }
    }

    object EmptyEditorActionListener : (Int) -> Unit {
        @JvmField
        var m__m: RuntimeDirector? = null

        override fun invoke(actionId: Int) {
            m__m?.let { if (it.isRedirect("4cb24cc1", 0)) { it.invocationDispatch("4cb24cc1", 0, this, actionId); return; } }
        }
    }

    companion object {
        /**
         * The character with code 127, the ASCII delete control.
         */
        const val DEL_CHAR = 127.toChar()

        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
