/*
 * Keeps a bounded list with the newest entries first, shared across threads: each operation locks
 * the instance, and failures are logged instead of thrown. offer pushes to the front and drops the
 * oldest entry once capacity is reached, while addAll skips duplicates and never checks the
 * capacity. getRecent returns a copy of the newest entries.
 */
package activitytrack

import android.util.Log
import java.util.LinkedList
import java.util.concurrent.CopyOnWriteArrayList

class LimitQueue<E>(private val capacity: Int) {
    private val items: LinkedList<E> = LinkedList()


    fun addAll(elements: List<E>) {
        synchronized(this) {
            try {
                for (element in elements) {
                    if (!items.contains(element)) {
                        // Each element goes to the front, so adding [a, b] to an empty queue gives
                        // [b, a]. The contains scan makes each insert linear in the queue's size.
                        items.addFirst(element)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "addAll failed", e)
            }
        }
    }

    fun removeData(data: List<E>) {
        synchronized(this) {
            try {
                items.removeAll(data)
            } catch (e: Exception) {
                Log.e(TAG, "delData failed", e)
            }
        }

    }


    fun getRecent(queryCount: Int): List<E> {
        synchronized(this) {
            try {
                if (!items.isEmpty()) {
                    // Clamps to the size, so 5 stored entries and a query of 10 give 5. A negative
                    // count makes subList throw, which is logged, and the result is empty.
                    val count = if (items.size <= queryCount) items.size else queryCount
                    // subList is a live view, so it is copied; later changes to the queue do not
                    // affect the returned list.
                    return CopyOnWriteArrayList(
                        items.subList(0, count)
                    )
                }
            } catch (e: Exception) {
                Log.e(TAG, "fillData failed", e)
            }
            return emptyList()
        }
    }

    fun offer(e: E) {
        synchronized(this) {
            try {
                // With capacity 0, removeLast on the empty list throws; the exception is logged
                // and the element is never added.
                if (items.size >= capacity) {
                    items.removeLast()
                }
                items.addFirst(e)
            } catch (exception: Exception) {
                Log.e(TAG, "offer failed", exception)
            }
        }
    }

    fun size(): Int {
        synchronized(this) { return items.size }
    }

    companion object {
        private const val TAG = "LimitQueue"
    }
}
