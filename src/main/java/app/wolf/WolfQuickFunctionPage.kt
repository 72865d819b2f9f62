/*
 * A quick-function page that sets its title and then wires two buttons: one clears all stored log
 * data and shows a confirmation message, the other shows a fixed message. Views are looked up
 * through findCachedView, which fills a lazily created map keyed by view id. Before doing its own
 * work, each of the four methods asks m__m whether its index is redirected and, if so, uses
 * invocationDispatch's result instead.
 */
package app.wolf

import android.content.Context
import android.view.View
import android.widget.TextView
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import monitor.WolfStorage
import ui.throttleFirstClick
import com.landaren.hotfix.runtime.patch.EmptyArgs
import app.ralbeto.ResourceIds

// 快捷功能页面.
class WolfQuickFunctionPage(context: Context) : BaseWolfPage(context) {
    // View缓存.
    var viewCache: HashMap<Int, View>? = null

    /**
     * Both steps run during construction, so the buttons are bound as soon as the page exists.
     */
    init {
        val title = resources.getString(ResourceIds.StringIds.wolf_quick_title)
        setTitle(title)
        bindButtons()
    }

    override fun getLayoutResId(): Int {
        val hookInfo: RuntimeDirector? = m__m
        val layout: Int? = hookInfo?.run {
            // Index 0 is this method; a null from run falls back to the default layout id.
            if(isRedirect("-3cbfbc77", 0)){
                return@run invocationDispatch("-3cbfbc77", 0, this@WolfQuickFunctionPage, *EmptyArgs.EMPTY) as Int
            }
            return@run null
        }
        return layout ?: ResourceIds.layout.wolf_page_quick_function
    }

    fun bindButtons() {
        val hookInfo: RuntimeDirector? = m__m
        if(hookInfo?.isRedirect("-3cbfbc77", 1) == true){
            hookInfo.invocationDispatch("-3cbfbc77", 1, this@WolfQuickFunctionPage, *EmptyArgs.EMPTY)
            return
        }
        // 清理所有的日志记录
        val clearWolfLog = findCachedView(ResourceIds.id.mWolfQuickPageClearAllDataBtn) as TextView
        clearWolfLog.throttleFirstClick {
            WolfStorage.clearAll()
            val shownMassage = resources.getString(ResourceIds.StringIds.wolf_clear_log)
            this@WolfQuickFunctionPage.showMessage(shownMassage)
        }
        // ================关于我们================ //
        val viewAbout = findCachedView(ResourceIds.id.mWolfQuickPageViewAbout) as TextView
        viewAbout.throttleFirstClick{
            this@WolfQuickFunctionPage.showMessage("emmmm.....")
        }
    }

    override fun clearViewCache() {
        val hookInfo: RuntimeDirector? = m__m
        if (hookInfo?.isRedirect("-3cbfbc77", 3) == true) {
            hookInfo.invocationDispatch("-3cbfbc77", 3, this, *EmptyArgs.EMPTY)
            return
        }
        // Only the entries are removed; the map stays allocated, so the next lookup refills it
        // through findViewById.
        viewCache?.clear()
    }

    override fun findCachedView(viewId: Int): View? {
        val hookInfo: RuntimeDirector? = m__m
        if(hookInfo?.isRedirect("-3cbfbc77", 2) == true){
            return hookInfo.invocationDispatch("-3cbfbc77", 2, this, viewId) as View?
        }
        // The map is created on first use; on a miss, findViewById's result is stored under the
        // id, so later calls with that id return the same view until clearViewCache.
        return (viewCache ?: (HashMap<Int, View>()).also {
            viewCache = it
        } as HashMap<Int, View>)[viewId] ?: findViewById<View>(viewId).also {
            viewCache?.put(viewId, it)
        }
    }

    companion object {
        // Set by the hotfix runtime to redirect calls to a patch.
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
