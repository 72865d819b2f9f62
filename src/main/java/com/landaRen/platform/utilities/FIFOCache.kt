/*
 * Holds at most capacity items in insertion order, dropping the oldest when a new one arrives at a
 * full cache; peek and remove read from the oldest end.
 */
package com.landaren.platform.utilities

import java.util.LinkedList

internal class FIFOCache<T>(private val capacity: Int) {

    private val list = LinkedList<T>()

    /**
     * 添加元素
     */
    fun add(item: T) {
        // With capacity 3, adding a, b, c, d leaves b, c, d.
        if (list.size >= capacity) {
            list.removeFirst()
        }
        list.addLast(item)
    }

    fun addAll(items: List<T>) {
        for (item in items) {
            add(item)
        }
    }

    fun clear() {
        list.clear()
    }

    fun getAll(): List<T> {
        return list.toList()
    }

    /**
     * 取队首元素，不会移除
     */
    fun peek(): T? {
        return list.peekFirst()
    }

    /**
     * 移除并返回队首元素
     */
    fun remove(): T? {
        if (list.isNotEmpty()) {
            return list.removeFirst()
        }
        return null
    }

    fun size(): Int {
        return list.size
    }
}
