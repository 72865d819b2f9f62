/*
 * Installs a LanguageViewFactory on the activity's LayoutInflater, wrapping its current Factory2
 * or else the AppCompat delegate together with the shared locale runtime; it returns untouched
 * before LocaleManager.init or when neither factory exists.
 */
package app.language

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import multilanguage.LanguageViewFactory

/**
 * 为Activity的LayoutInflater包装多语言ViewFactory，LocaleManager未初始化时不处理
 */
fun AppCompatActivity.applyMultiLanguageViewFactory() {
    val manager = LocaleManager
    if (!manager.isInitialized()) {
        return
    }
    val layoutInflater: LayoutInflater = this.layoutInflater
    // 优先使用已有的factory2，否则使用AppCompat的delegate
    val factory: LayoutInflater.Factory2 = layoutInflater.factory2
        ?: (delegate as? LayoutInflater.Factory2) ?: return
    this.layoutInflater.factory2 = LanguageViewFactory(factory, manager.getManager())
}
