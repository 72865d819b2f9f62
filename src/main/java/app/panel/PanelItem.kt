/*
 * Describes one panel entry: label, drawable resource, optional View class, and a callback
 * defaulting to a no-op.
 */
package app.panel

import android.view.View
import androidx.annotation.DrawableRes

class PanelItem(
    //名字
    val name: String,
    //图标
    @DrawableRes val icon: Int,
    //对应的页面
    val pageClass: Class<out View>?,
    //要执行的动作
    val action: () -> Unit = {}
)
