package ui.magnet

import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

/**
 * Magnet view helper to find view
 *
 * 获取子视图
 */
class MagnetViewHelper constructor(private val magnetView: MagnetView) {

    /**
     * Views are cached by id. A lookup that finds nothing is not cached, so later calls search the
     * view tree again.
     */
    private val viewCache = SparseArray<View>()

    fun getViewCache(): SparseArray<View> {
        return if (m__m != null && m__m!!.isRedirect("54dff063", 0))
            m__m!!.invocationDispatch("54dff063", 0, this, *EmptyArgs.EMPTY) as SparseArray<View>
        else viewCache
    }

    /**
     * get child view
     */
    fun getChildView(): View? = if (m__m != null && m__m!!.isRedirect("54dff063", 1))
        m__m!!.invocationDispatch("54dff063", 1, this, *EmptyArgs.EMPTY) as View? else magnetView.childView

    /**
     * find view by Id
     *
     * @param id id of target view
     */
    inline fun <reified T : View> findView(@IdRes id: Int): T? {
        // As an inline function this has no redirect check of its own. It reaches the cache and
        // view only through getViewCache and getMagnetView, so their redirects still apply.
        var target: View? = getViewCache().get(id)
        if (target == null) {
            target = getMagnetView().findViewById(id)
            if (target != null) {
                getViewCache().put(id, target)
            }
            // A view of another type gives null here but stays cached under its id.
            return target as? T
        }
        return target as? T
    }

    /**
     * set text by id
     *
     * @param id id of target view
     * @param txt text to set
     */
    fun setTextById(@IdRes id: Int, txt: String) {
        // Each method checks the redirect for its own index first. When it is redirected, the
        // local body is skipped entirely.
        if (m__m != null && m__m!!.isRedirect("54dff063", 2)) {
            m__m!!.invocationDispatch("54dff063", 2, this, id, txt)
            return
        }
        var target: View? = getViewCache().get(id)

        if (target == null) {
            target = getMagnetView().findViewById(id)
            if (target != null) {
                getViewCache().put(id, target)
            }
        }
        (target as? TextView)?.text = txt
    }

    /**
     * set image resource by id
     *
     * @param id id of target view
     * @param resource resource to show
     */
    fun setImageResourceById(@IdRes id: Int, @DrawableRes resource: Int) {
        if (m__m != null && m__m!!.isRedirect("54dff063", 3)) {
            m__m!!.invocationDispatch("54dff063", 3, this, id, resource)
            return
        }
        var target: View? = getViewCache().get(id)

        if (target == null) {
            target = getMagnetView().findViewById(id)
            if (target != null) {
                getViewCache().put(id, target)
            }
        }
        (target as? ImageView)?.setImageResource(resource)
    }

    /**
     * set background resource by id
     *
     * @param id id of target view
     * @param resId background resource to show
     */
    fun setViewBackgroundResource(@IdRes id: Int, @DrawableRes resId: Int) {
        if (m__m != null && m__m!!.isRedirect("54dff063", 4)) {
            m__m!!.invocationDispatch("54dff063", 4, this, id, resId)
            return
        }
        var target: View? = getViewCache().get(id)

        if (target == null) {
            target = getMagnetView().findViewById(id)
            if (target != null) {
                getViewCache().put(id, target)
            }
        }
        (target as? ImageView)?.setBackgroundResource(resId)
    }

    /**
     * set background color
     *
     * @param id id of target view
     * @param color background color to show
     */
    fun setViewBackgroundColor(@IdRes id: Int, @ColorInt color: Int) {
        if (m__m != null && m__m!!.isRedirect("54dff063", 5)) {
            m__m!!.invocationDispatch("54dff063", 5, this, id, color)
            return
        }
        var target: View? = getViewCache().get(id)

        if (target == null) {
            target = getMagnetView().findViewById(id)
            if (target != null) {
                getViewCache().put(id, target)
            }
        }
        (target as? ImageView)?.setBackgroundColor(color)
    }

    /**
     * clear view cache
     */
    fun clearViewCache() {
        if (m__m != null && m__m!!.isRedirect("54dff063", 6)) {
            m__m!!.invocationDispatch("54dff063", 6, this, *EmptyArgs.EMPTY)
            return
        }
        // This clears the field directly, not through getViewCache(). After clearing, each id is
        // searched for again on its next lookup.
        viewCache.clear()
    }

    /**
     * get magnet view
     */
    fun getMagnetView(): MagnetView {
        return if (m__m != null && m__m!!.isRedirect("54dff063", 7))
            m__m!!.invocationDispatch("54dff063", 7, this, *EmptyArgs.EMPTY) as MagnetView
        else magnetView
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
