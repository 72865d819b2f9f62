/*
 * Receives game-login results wrapped in BaseBean and ignores them unless a RuntimeDirector takes
 * the call.
 */
package com.landaren.zennorio.main.page

import com.landaren.zennorio.bean.BaseBean
import com.landaren.zennorio.bean.GameLoginBean
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import io.reactivex.functions.Consumer

/**
 * 游戏登录结果的消费者，不做处理
 */
object GameLoginConsumer : Consumer<BaseBean<GameLoginBean>> {
    @JvmField
    var m__m: RuntimeDirector? = null

    override fun accept(t: BaseBean<GameLoginBean>) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect("658aee06", 0)) {
            // There is no return after dispatching, but nothing follows it, so the result is
            // ignored either way.
            runtimeDirector.invocationDispatch("658aee06", 0, this, t)
        }
    }

}
