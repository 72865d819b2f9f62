/*
 * Wraps a page of picture pop-ups: a total count and a nullable list of PicEntity. Gson fills the
 * list by reading the generic type of the field. Both properties consult the class-wide
 * RuntimeDirector in m__m, at slots 0/1 for total and 2/3 for list, before using their backing
 * fields.
 */
package com.torvinor.module.notice.entity

import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 拉取图片弹窗的参数集
 */
class PicRootEntity {
    /**
     * Nothing here ties total to the size of list. For example, total may be 5 while list holds 2
     * entries.
     */
    var total = 0
        get() {
            val arrayOfNulls = arrayOfNulls<Any>(0)
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
                runtimeDirector.invocationDispatch(0, this, arrayOfNulls) as Int
            } else {
                field
            }
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
                runtimeDirector.invocationDispatch(1, this, arrayOf<Any?>(value))
            } else {
                field = value
            }
        }

    /**
     * A null list means the key was absent or the list was never set. Callers must handle null
     * separately from an empty list.
     */
    @Suppress("UNCHECKED_CAST")
    var list: List<PicEntity>? = null
        get() {
            val arrayOfNulls = arrayOfNulls<Any>(0)
            val runtimeDirector = m__m
            return if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
                // Because of generic erasure, this cast checks only that the result is a List, not
                // its element type. The @Suppress above silences that warning.
                runtimeDirector.invocationDispatch(2, this, arrayOfNulls) as List<PicEntity>?
            } else {
                field
            }
        }
        set(value) {
            val runtimeDirector = m__m
            if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
                runtimeDirector.invocationDispatch(3, this, arrayOf<Any?>(value))
            } else {
                field = value
            }
        }

    companion object {
        /**
         * Static and shared like the others, and null unless set from outside.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
