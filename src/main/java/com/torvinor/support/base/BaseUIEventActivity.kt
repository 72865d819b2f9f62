package com.torvinor.support.base

import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.UIStack

/**
 * The page of the replaceable screen that was opened last: the screen learns of the page, and
 * hears of its back presses and of its end.
 */
open class BaseUIEventActivity : BaseActivity() {

    protected val uiEvent: AbstractComboUIEvent<*>? = UIStack.peek() as? AbstractComboUIEvent<*>

    override fun onCreateSafe(savedInstanceState: android.os.Bundle?) {
        super.onCreateSafe(savedInstanceState)
        (uiEvent as? BaseActivityComboUIEvent<*>)?.setActivity(this)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        uiEvent?.onBackPressed() ?: super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        uiEvent?.onDestroyed()
    }
}
