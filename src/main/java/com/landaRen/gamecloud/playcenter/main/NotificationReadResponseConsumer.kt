/*
 * Receives the result of the mark-read request sent by NotificationReadTask. Unless m__m redirects
 * it, accept leaves the response unused, including a null one.
 */
package com.landaren.gamecloud.playcenter.main

import com.landaren.zennorio.commonlib.http.entity.BaseEntity
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import io.reactivex.functions.Consumer

object NotificationReadResponseConsumer : Consumer<BaseEntity<Any>?> {
    @JvmField
    var m__m: RuntimeDirector? = null

    override fun accept(res: BaseEntity<Any>?) {
        val director = m__m
        if (director != null && director.isRedirect("-5dd2d564", 0)) {
            director.invocationDispatch("-5dd2d564", 0, this, res)
        }
    }
}
