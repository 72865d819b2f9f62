/*
 * Holds eleven mutable font sizes in a process-wide object and shifts them all by a common step.
 * Ten of the sizes, and changeSize, first check the object's m__m. When m__m is set and isRedirect
 * is true for the member's index, the call is handed to invocationDispatch and the local field is
 * bypassed. SIZE_32 has no such check, so it always reads and writes its own field. Getters use
 * even indices 0 to 18, each setter takes the next odd index, and changeSize uses 20.
 */
package com.torvinor.support.base

import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

/**
 * Font sizes shared by the whole process. changeSize shifts all eleven together, and the changes add
 * up for as long as the object lives.
 */
object Text {

    /**
     * m__m is null by default, and then every accessor falls straight through to its backing
     * field.
     */
    @JvmField
    var m__m: RuntimeDirector? = null

    var SIZE_16 = 16
        get() {
            m__m?.let {
                if (it.isRedirect(0)) {  //判断是否重定向，如果是就调用预定方方法
                    return it.invocationDispatch(0, this, EmptyArgs.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            m__m?.let {
                // A redirected setter consumes the write, so a later read without a redirect still
                // returns the old field value.
                if (it.isRedirect(1)) {
                    it.invocationDispatch(1, this, arrayOf<Any?>(value))
                    return
                }
            }
            field = value
        }

    var SIZE_18 = 18
        get() {
            m__m?.let {
                if (it.isRedirect(2)) {
                    return it.invocationDispatch(2, this, EmptyArgs.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(3)) {
                    it.invocationDispatch(3, this, arrayOf<Any?>(value))
                    return
                }
            }
            field = value
        }

    var SIZE_20 = 20
        get() {
            m__m?.let {
                if (it.isRedirect(4)) {
                    return it.invocationDispatch(4, this, EmptyArgs.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(5)) {
                    it.invocationDispatch(5, this, arrayOf<Any?>(value))
                    return
                }
            }
            field = value
        }

    var SIZE_22 = 22
        get() {
            m__m?.let {
                if (it.isRedirect(6)) {
                    return it.invocationDispatch(6, this, EmptyArgs.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(7)) {
                    it.invocationDispatch(7, this, arrayOf<Any?>(value))
                    return
                }
            }
            field = value
        }

    var SIZE_24 = 24
        get() {
            m__m?.let {
                if (it.isRedirect(8)) {
                    return it.invocationDispatch(8, this, EmptyArgs.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(9)) {
                    it.invocationDispatch(9, this, arrayOf<Any?>(value))
                    return
                }
            }
            field = value
        }

    var SIZE_26 = 26
        get() {
            m__m?.let {
                if (it.isRedirect(10)) {
                    return it.invocationDispatch(10, this, EmptyArgs.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(11)) {
                    it.invocationDispatch(11, this, arrayOf<Any?>(value))
                    return
                }
            }
            field = value
        }

    var SIZE_28 = 28
        get() {
            m__m?.let {
                if (it.isRedirect(12)) {
                    return it.invocationDispatch(12, this, EmptyArgs.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(13)) {
                    it.invocationDispatch(13, this, arrayOf<Any?>(value))
                    return
                }
            }
            field = value
        }

    var SIZE_30 = 30
        get() {
            m__m?.let {
                if (it.isRedirect(14)) {
                    return it.invocationDispatch(14, this, EmptyArgs.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(15)) {
                    it.invocationDispatch(15, this, arrayOf<Any?>(value))
                    return
                }
            }
            field = value
        }

    /**
     * Has no dispatch check and no index, so the numbering continues at 16 with SIZE_38.
     */
    var SIZE_32 = 32

    var SIZE_38 = 38
        get() {
            m__m?.let {
                if (it.isRedirect(16)) {
                    return it.invocationDispatch(16, this, EmptyArgs.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(17)) {
                    it.invocationDispatch(17, this, arrayOf<Any?>(value))
                    return
                }
            }
            field = value
        }

    var SIZE_42 = 42
        get() {
            m__m?.let {
                if (it.isRedirect(18)) {
                    return it.invocationDispatch(18, this, EmptyArgs.EMPTY) as Int
                }
            }
            return field
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(19)) {
                    it.invocationDispatch(19, this, arrayOf<Any?>(value))
                    return
                }
            }
            field = value
        }

    /**
     * Moves all eleven sizes by the same amount, in the direction given by type. Each compound
     * assignment reads through the getter and writes through the setter, so a redirected size is
     * read from and written to the dispatcher rather than its field. Example: from the defaults,
     * changeSize(ADD, 2) makes SIZE_16 18 and SIZE_42 44, and changeSize(SUB, 2) brings them back.
     * No bounds are applied: a negative value reverses the direction, and repeated SUB calls can
     * take sizes to zero or below.
     */
    fun changeSize(type: Type, value: Int) {
        m__m?.let {
            // When index 20 is redirected, no size changes locally, whatever type and value are.
            if (it.isRedirect(20)) {
                it.invocationDispatch(20, this, arrayOf<Any?>(type, value))
                return
            }
        }
        // The when covers both enum constants, so every call takes exactly one branch.
        when (type) {
            Type.ADD -> {
                SIZE_16 += value
                SIZE_18 += value
                SIZE_20 += value
                SIZE_22 += value
                SIZE_24 += value
                SIZE_26 += value
                SIZE_28 += value
                SIZE_30 += value
                SIZE_32 += value
                SIZE_38 += value
                SIZE_42 += value
            }
            Type.SUB -> {
                // SUB mirrors ADD member for member, so an ADD followed by a SUB of the same value
                // restores every size, as long as no redirect changes in between.
                SIZE_16 -= value
                SIZE_18 -= value
                SIZE_20 -= value
                SIZE_22 -= value
                SIZE_24 -= value
                SIZE_26 -= value
                SIZE_28 -= value
                SIZE_30 -= value
                SIZE_32 -= value
                SIZE_38 -= value
                SIZE_42 -= value
            }
        }
    }

    /**
     * Chooses the direction for changeSize: ADD raises every size and SUB lowers it. Its companion
     * m__m is a separate field from Text.m__m.
     */
    enum class Type {
        ADD, SUB;

        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }
    }

}
