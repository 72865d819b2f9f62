/*
 * RxJava consumer for a wrapped game login response. The bean, which may be null, goes to the
 * hotfix dispatcher only while a redirect is registered, and otherwise accept has no effect.
 */
package com.landaren.zennorio.main.page

import com.landaren.zennorio.bean.BaseBean
import com.landaren.zennorio.bean.GameLoginBean
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import io.reactivex.functions.Consumer

object GameLoginResultConsumer : Consumer<BaseBean<GameLoginBean>> {

    override fun accept(bean: BaseBean<GameLoginBean>?) {
        val runtimeDirector = runtimeDirector
        if (runtimeDirector != null && runtimeDirector.isRedirect("658aee06", 0)) {
            runtimeDirector.invocationDispatch("658aee06", 0, this, bean)
        }
    }


    @JvmStatic
    var runtimeDirector: RuntimeDirector? = null
}
