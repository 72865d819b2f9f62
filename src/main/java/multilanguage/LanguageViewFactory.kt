/*
 * Wraps an existing LayoutInflater.Factory2 so that the views it creates get their text and hint
 * replaced with localized strings. Each view the wrapped factory builds is checked for the
 * multiText and multiHint attributes in a custom namespace. The string resources those attributes
 * point to are used as keys into MultiLanguageRuntime.
 */
package multilanguage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView

internal class LanguageViewFactory(
    private val factory: LayoutInflater.Factory2,
    private val multiLanguageRuntime: MultiLanguageRuntime
) : LayoutInflater.Factory2 {

    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? {
        return onCreateView(null, name, context, attrs)
    }

    override fun onCreateView(
        parent: View?,
        name: String,
        context: Context,
        attrs: AttributeSet
    ): View? {
        // A null result from the wrapped factory is returned unchanged, which leaves creation to
        // the inflater and skips localization.
        return factory.onCreateView(parent, name, context, attrs)?.apply {
            // EditText is a TextView subclass, so it must be matched first to also get its hint.
            when (this) {
                is EditText -> {
                    applyText(this, context, attrs)
                    applyHint(this, context, attrs)
                }

                is TextView -> applyText(this, context, attrs)
            }
        }
    }

    private fun applyText(view: TextView, context: Context, attrs: AttributeSet) {
        val id = attrs.getAttributeResourceValue(MULTI_LANGUAGE_NAMESPACE, TEXT_ATTR_NAME, 0)
        if (id == 0) return
        // The resource's string value serves as the lookup key; for example, a resource holding
        // login.title is looked up as login.title, and a failed lookup sets empty text.
        view.text = multiLanguageRuntime.getString(context.getString(id))
    }

    private fun applyHint(editText: EditText, context: Context, attrs: AttributeSet) {
        val id = attrs.getAttributeResourceValue(MULTI_LANGUAGE_NAMESPACE,
            HINT_ATTR_NAME, 0)
        if (id == 0) return
        editText.hint = multiLanguageRuntime.getString(context.getString(id))
    }

    companion object {
        const val MULTI_LANGUAGE_NAMESPACE = "http://schemas.android.com/apk/multi.language"
        const val TEXT_ATTR_NAME = "multiText"
        const val HINT_ATTR_NAME = "multiHint"
    }
}
