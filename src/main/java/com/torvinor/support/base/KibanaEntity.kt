/*
 * Describes one stored row with an integer id, an is_aes flag and a nullable data string, and
 * exposes col, which maps each column name to one of the TYPE_ codes. Every accessor first asks
 * m__m whether its index is redirected and, if so, returns or forwards through invocationDispatch
 * instead of touching the backing field. The companion col getter does the same through
 * companionDirector.
 */
package com.torvinor.support.base

import com.torvinor.support.base.annotations.AESFiled
import com.landaRen.support.db.annotation.Column
import com.landaRen.support.db.annotation.Id
import com.landaRen.support.db.annotation.Table
import com.landaRen.support.db.annotation.Unique
import com.landaren.hotfix.runtime.patch.EmptyArgs
import com.landaren.hotfix.runtime.patch.RuntimeDirector

@Table(name = "mihoyo_kibana")
class KibanaEntity {
    @Column(column = "id")
    @Id
    @Unique
    var id: Int = 0//主键id
        get() {
            // Getter index 0 pairs with setter index 1. data uses 2 and 3, and isAes uses 4 and 5,
            // so each index names one accessor regardless of declaration order.
            if (m__m != null && (m__m?.isRedirect(0) == true)) {
                return (m__m?.invocationDispatch(0, this, EmptyArgs.EMPTY) as Int)
            }
            return field
        }
        set(value) {
            if (m__m != null && (m__m?.isRedirect(1) == true)) {
                // A redirected setter returns without writing field, so the stored value changes
                // only if the dispatched call sets it.
                m__m?.invocationDispatch(1, this, arrayOf<Any?>(value))
                return
            }
            field = value
        }

    @Column(column = "is_aes")
    var isAes: Boolean = false
        get() {
            if (m__m != null && (m__m?.isRedirect(4) == true)) {
                return (m__m?.invocationDispatch(4, this, EmptyArgs.EMPTY) as Boolean)
            }
            return field
        }
        set(value) {
            if (m__m != null && (m__m?.isRedirect(5) == true)) {
                m__m?.invocationDispatch(5, this, arrayOf<Any?>(value))
                return
            }
            field = value
        }

    @AESFiled
    @Column(column = "data")
    var data: String? = ""//数据内容
        get() {
            if (m__m != null && (m__m?.isRedirect(2) == true)) {
                // The dispatched result is cast to String?, so null passes through, but a
                // non-String result makes the cast throw.
                return (m__m?.invocationDispatch(2, this, EmptyArgs.EMPTY) as String?)
            }
            return field
        }
        set(value) {
            if (m__m != null && (m__m?.isRedirect(3) == true)) {
                m__m?.invocationDispatch(3, this, arrayOf<Any?>(value))
                return
            }
            field = value
        }

    companion object {

        @JvmField
        var m__m: RuntimeDirector? = null

        const val TYPE_INT = 0

        const val TYPE_STRING = 1

        const val TYPE_LONG = 2

        const val TYPE_BOOLEAN = 3

        public var companionDirector: RuntimeDirector? = null

        val col: Map<String, Int>
            get() {
                if (companionDirector != null && (companionDirector?.isRedirect(0) == true)) {
                    return (companionDirector?.invocationDispatch(0, this, EmptyArgs.EMPTY) as Map<String, Int>)
                }
                // Each read allocates a new three-entry map. For example, col["is_aes"] yields 3
                // (TYPE_BOOLEAN), and no column maps to TYPE_LONG.
                val map = HashMap<String, Int>()
                map["id"] = TYPE_INT
                map["data"] = TYPE_STRING
                map["is_aes"] = TYPE_BOOLEAN
                return map
            }
    }
}
