/*
 * Limits how often a bad-network tip may show, using two counts. Tips recorded by this instance
 * are capped by limitPerGame, and recent timestamps kept in a deque are capped by limitPerHour.
 * The constructor loads both limits from Box and restores the deque from shared preferences.
 * canShowTip decides from these counts. enqueue records a tip, drops the oldest entries and saves
 * the deque, so the hourly history outlives the process while mTipCount starts at zero for each
 * instance. Each method first offers the call to a RuntimeDirector in m__m.
 */
package app.dialog

import app.util4.putString
import com.landaren.hotfix.runtime.patch.EmptyArgs
import app.log.Logger
import app.util4.AppUtils
import com.google.gson.reflect.TypeToken
import com.landaren.zennorio.commonlib.config.Box
import com.landaren.zennorio.commonlib.utils.SPUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.ArrayDeque
import java.util.concurrent.TimeUnit

/**
 * 网络不佳提示的频率控制：每局游戏与每小时的提示次数均有上限
 */
class BadNetworkTipQueue {

    /**
     * The oldest timestamp sits at the head and the newest at the tail. Values are read as epoch
     * milliseconds, because canShowTip compares the tail with System.currentTimeMillis.
     */
    private lateinit var queue: ArrayDeque<Long>
    /**
     * Counts tips recorded by this instance only. It is not persisted.
     */
    private var mTipCount = 0
    private var limitPerHour = DEFAULT_LIMIT_PER_HOUR
    private var limitPerGame = DEFAULT_LIMIT_PER_GAME

    init {
        // The limits are loaded before the deque is built, so its initial capacity uses the loaded
        // hourly limit.
        loadLimitPerHour()
        loadLimitPerGame()
        var tempQ: ArrayDeque<Long>? = null
        //缓存恢复
        val jsonStr = SPUtils.getSharedPreferences().getString("key_bad_network_tip_queue_data", "") ?: ""
        try {
            // If parsing throws or yields null, the queue starts empty. A restored deque can hold
            // more entries than a since-lowered hourly limit; enqueue trims the excess.
            tempQ = AppUtils.getGson().fromJson(jsonStr, QueueTypeToken().type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        queue = tempQ ?: ArrayDeque(limitPerHour)
        Logger.debug("init: $this")
    }

    class QueueTypeToken : TypeToken<ArrayDeque<Long>>()

    fun canShowTip(): Boolean {
        m__m?.let {
            if (it.isRedirect("-3e79ef48", 0)) {
                return it.invocationDispatch("-3e79ef48", 0, this, *EmptyArgs.EMPTY) as Boolean
            }
        }
        Logger.debug("canShowTip : mTipCount = $mTipCount \n $this")
        /**
         * The per-game cap is checked first, so it wins even when the hourly window still has
         * room.
         */
        if (mTipCount >= limitPerGame) {
            return false
        }
        if (queueSize() < getLimitPerHour()) {
            return true
        }
        /**
         * When the window is full, the tip is allowed only if the newest timestamp is over an hour
         * old. For example, with limit 5 and five entries, a newest entry 61 minutes old gives
         * true and one 59 minutes old gives false.
         */
        peekTail()?.let {
            if (System.currentTimeMillis() - it > TimeUnit.HOURS.toMillis(1)) {
                return true
            }
        }
        return false
    }

    fun peekHead(): Long? {
        m__m?.let {
            if (it.isRedirect("-3e79ef48", 2)) {
                return it.invocationDispatch("-3e79ef48", 2, this, *EmptyArgs.EMPTY) as Long?
            }
        }
        // Removes the head as well as returning it, which is why enqueue calls it to discard
        // entries. It returns null when the deque is empty.
        return queue.pollFirst()
    }

    fun enqueue(value: Long) {
        m__m?.let {
            if (it.isRedirect("-3e79ef48", 1)) {
                it.invocationDispatch("-3e79ef48", 1, this, value)
                return
            }
        }
        Logger.debug("enqueue Begin: $this")
        mTipCount++
        //每个小时已达上限，先扔头
        if (queue.size >= limitPerHour) {
            val dif = queue.size - limitPerHour
            // The inclusive range removes dif + 1 entries, leaving room for one. With limit 5,
            // size 5 removes one entry and size 7 removes three, and the add then brings the size
            // back to 5.
            for (i in 0..(dif)) {
                peekHead()
            }
        }
        queue.add(value)
        //缓存键值对,防止退出重新触发
        try {
            // The deque is saved after every add so the window survives a restart. A failed write
            // is only printed.
            SPUtils.getSharedPreferences().putString("key_bad_network_tip_queue_data", AppUtils.getGson().toJson(queue))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Logger.debug("enqueue End: $this")
    }

    fun getLimitPerHour(): Int {
        m__m?.let {
            if (it.isRedirect("-3e79ef48", 5)) {
                return it.invocationDispatch("-3e79ef48", 5, this, *EmptyArgs.EMPTY) as Int
            }
        }
        return limitPerHour
    }

    fun peekTail(): Long? {
        m__m?.let {
            if (it.isRedirect("-3e79ef48", 3)) {
                return it.invocationDispatch("-3e79ef48", 3, this, *EmptyArgs.EMPTY) as Long?
            }
        }
        return queue.peekLast()
    }

    fun queueSize(): Int {
        m__m?.let {
            if (it.isRedirect("-3e79ef48", 4)) {
                return it.invocationDispatch("-3e79ef48", 4, this, *EmptyArgs.EMPTY) as Int
            }
        }
        return queue.size
    }

    fun isQueueEmpty(): Boolean {
        m__m?.let {
            if (it.isRedirect("-3e79ef48", 6)) {
                return it.invocationDispatch("-3e79ef48", 6, this, *EmptyArgs.EMPTY) as Boolean
            }
        }
        return queue.isEmpty()
    }

    fun loadLimitPerHour() {
        m__m?.let {
            if (it.isRedirect("-3e79ef48", 8)) {
                it.invocationDispatch("-3e79ef48", 8, this, *EmptyArgs.EMPTY)
                return
            }
        }
        limitPerHour = Box.getInt("bad_network_tip_limit_per_hour", DEFAULT_LIMIT_PER_HOUR)
        // Values outside 1 to 999 fall back to the default, so a 0 from Box becomes 5.
        if (limitPerHour < MIN_LIMIT || limitPerHour > MAX_LIMIT) limitPerHour =
            DEFAULT_LIMIT_PER_HOUR
    }

    fun loadLimitPerGame() {
        m__m?.let {
            if (it.isRedirect("-3e79ef48", 9)) {
                it.invocationDispatch("-3e79ef48", 9, this, *EmptyArgs.EMPTY)
                return
            }
        }
        limitPerGame = Box.getInt("bad_network_tip_limit_per_game", DEFAULT_LIMIT_PER_GAME)
        // Same range check as the hourly limit. An out-of-range value becomes 10.
        if (limitPerGame < MIN_LIMIT || limitPerGame > MAX_LIMIT) limitPerGame =
            DEFAULT_LIMIT_PER_GAME
    }

    override fun toString(): String {
        m__m?.let {
            if (it.isRedirect("-3e79ef48", 7)) {
                return it.invocationDispatch("-3e79ef48", 7, this, *EmptyArgs.EMPTY) as String
            }
        }
        val sb = StringBuilder("Queue：")
        sb.append("front [")
        if (!queue.isEmpty()) {
            for (t in queue) {
                sb.append(t)
                sb.append(",")
            }
            // Drops the trailing comma, giving for example Queue：front [100,200] tail.
            sb.deleteCharAt(sb.length - 1)
        }
        sb.append("] tail")
        return sb.toString()
    }

    /**
     * 全局运行指导，info:[RuntimeDirector]
     */
    companion object {
        private const val DEFAULT_LIMIT_PER_HOUR = 5
        private const val DEFAULT_LIMIT_PER_GAME = 10
        private const val MIN_LIMIT = 1
        private const val MAX_LIMIT = 999
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
