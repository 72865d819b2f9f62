/*
 * Gates the back key: onBackPressed runs the inherited back handling only when interceptBack
 * returns false. While m__m is set and isRedirect answers true, each method returns
 * invocationDispatch's result and skips its own body.
 */
package app.dialog2

import androidx.appcompat.app.AppCompatActivity
import com.landaren.hotfix.runtime.patch.RuntimeDirector

open class BackHandlingActivity(activity:AppCompatActivity):MessageRemarkDialog(activity)
{
    // 子类重写此方法并根据自身情况返回是否拦截按键
    open fun interceptBack() = when(m__m?.isRedirect("55fab534", 0)) {
        true  -> m__m?.invocationDispatch("55fab534", 0, this)  as Boolean
        else  ->  false
    }

    override fun onBackPressed() {
        if(m__m?.isRedirect("55fab534", 1) == true) {
            m__m!!.invocationDispatch("55fab534", 1, this)  ; return 
        }
        if (!interceptBack()) super.onBackPressed()
    }

    companion object {

        @JvmField
        var m__m: RuntimeDirector? = null    }
}
