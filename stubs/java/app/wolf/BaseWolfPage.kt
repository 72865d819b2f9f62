// Stand-in for the debug panel SDK's page base (an outside SDK): a frame that inflates the page's
// layout and keeps the title the page gives itself.
package app.wolf

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout

abstract class BaseWolfPage(context: Context) : FrameLayout(context) {

    var title: CharSequence = ""
        private set

    init {
        LayoutInflater.from(context).inflate(getLayoutResId(), this, true)
    }

    abstract fun getLayoutResId(): Int

    fun setTitle(title: CharSequence) {
        this.title = title
    }
}
