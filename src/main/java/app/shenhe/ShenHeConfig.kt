/*
 * Holds the immutable settings for one reporting business, and is built only through Builder.
 * Callers set Builder fields, then build() runs validate. Validate clamps area, timeInterval,
 * memoryCacheSize, dbMaxCount, reportSize and expiredTime into the companion object's bounds and
 * logs each change. It then copies the result into a ShenHeConfig, which is logged once more. The
 * clamps run in a fixed order because reportSize is bounded by the already-corrected
 * memoryCacheSize.
 */
package app.shenhe

import android.text.TextUtils
import com.landaren.astrolabe.shenhe.ExpiredStrategy
import com.landaren.astrolabe.shenhe.Signature
import log.Logger
import java.util.concurrent.TimeUnit

internal class ShenHeConfig private constructor(builder: Builder) {

    val area = builder.area
    val enabled = builder.enabled
    val signature = builder.signature
    val reportUrl = builder.reportUrl
    val timeInterval = builder.timeInterval
    val memoryCacheSize = builder.memoryCacheSize
    val dbMaxCount = builder.dbMaxCount

    val reportSize = builder.reportSize

    val expiredStrategy = builder.expiredStrategy

    val expiredTime = builder.expiredTime

    internal class Builder {

        /*渠道信息*/
        var area = DEFAULT_AREA


        /*是否开启*/
        var enabled: Boolean = false


        /*上报认证方式*/
        var signature = Signature.HMACSHA1


        /*上报url*/
        var reportUrl = ""

        /*上报时间间隔*/
        var timeInterval = 3000L//3S

        var memoryCacheSize = 30 //缓存容量

        var reportSize = 10 //单次上报数量限制

        var dbMaxCount = 2000 //本地存储最大数量限制

        var expiredStrategy = ExpiredStrategy.NONE //过期策略

        /**
         * Defaults to seven days; the storage applies it at startup when expiredStrategy is
         * EXPIRED.
         */
        var expiredTime = WEEK_EXPIRED_TIME //过期时长

        /**
         * Returns the validated config after logging its toString form.
         */
        fun build(): ShenHeConfig {
            validate().let {
                Logger.getInstance().i(TAG, "$it")
                return it
            }
        }

        // Puts out-of-range settings back into their allowed bounds before building
        private fun Builder.validate(): ShenHeConfig {
            try {
                //判断region
                if (!TextUtils.equals(area, DEFAULT_AREA) && !TextUtils.equals(area, AREA_OS)) {
                    Logger.getInstance().w(TAG, "configCheck warning, config.area = $area, revert to $DEFAULT_AREA")
                    area = DEFAULT_AREA
                }
                timeInterval.let {
                    // An out-of-range interval moves to the nearest bound, so 1000 becomes 3000
                    // and 20000 becomes 10000.
                    if (it < MIN_TIME_INTERVAL || it > MAX_TIME_INTERVAL) {
                        val revert = it.coerceIn(MIN_TIME_INTERVAL, MAX_TIME_INTERVAL)
                        Logger.getInstance().w(TAG, "configCheck warning, config.timeInterval = $timeInterval, revert to $revert")
                        timeInterval = revert
                    }
                }
                memoryCacheSize.let {
                    if (it < MIN_MEMORY_CACHE_SIZE || it > MAX_MEMORY_CACHE_SIZE) {
                        val revert = it.coerceIn(MIN_MEMORY_CACHE_SIZE, MAX_MEMORY_CACHE_SIZE)
                        Logger.getInstance().w(TAG, "configCheck warning, config.memoryCacheSize = $memoryCacheSize, revert to $revert")
                        memoryCacheSize = revert
                    }
                }
                dbMaxCount.let {
                    // The lower bound is derived as 2000 / 20 = 100, so 50 becomes 100 and 5000
                    // becomes 2000.
                    if (it < MAX_DB_MAX_COUNT / 20 || it > MAX_DB_MAX_COUNT) {
                        val revert = it.coerceIn(MAX_DB_MAX_COUNT / 20, MAX_DB_MAX_COUNT)
                        Logger.getInstance().w(TAG, "configCheck warning, config.dbMaxCount = $dbMaxCount, revert to $revert")
                        dbMaxCount = revert
                    }
                }
                reportSize.let {
                    // The upper bound is the memoryCacheSize clamped just above, so a batch never
                    // exceeds the queue capacity: with memoryCacheSize 30, a reportSize of 50
                    // becomes 30 and 5 becomes 10.
                    if (it < MIN_REPORT_SIZE || it > memoryCacheSize) {
                        val revert = it.coerceIn(MIN_REPORT_SIZE, memoryCacheSize)
                        Logger.getInstance().w(TAG, "configCheck warning, config.reportSize = $reportSize, revert to $revert")
                        reportSize = revert
                    }
                }
                // Both sides are converted to milliseconds so that different units compare
                // correctly. Thirty minutes is 1,800,000 ms, which is below the 3,600,000 ms of
                // one hour, so it is reset to one hour; there is no upper limit.
                if (expiredTime.second.toMillis(expiredTime.first) < HOUR_EXPIRED_TIME.second.toMillis(HOUR_EXPIRED_TIME.first)) {
                    Logger.getInstance().w(
                        TAG,
                        "configCheck warning, config.expiredTime = ${expiredTime.second.toMillis(expiredTime.first)}, " +
                            "revert to ${HOUR_EXPIRED_TIME.second.toMillis(HOUR_EXPIRED_TIME.first)}"
                    )
                    expiredTime = HOUR_EXPIRED_TIME
                }
            } catch (e: Exception) {
                // A failure here keeps whatever values were already corrected, and the config is
                // still built from them.
                Logger.getInstance().e(TAG, "configCheck failed", e)
            }
            return ShenHeConfig(this)
        }

    }


    override fun toString(): String {
        return "ShenHeConfig(" +
            "area='$area', " +
            "signature=$signature, " +
            "reportUrl='$reportUrl', " +
            "timeInterval=$timeInterval, " +
            "memoryCacheSize=$memoryCacheSize, " +
            "reportSize=$reportSize, dbMaxCount=$dbMaxCount, " +
            "expiredStrategy=$expiredStrategy, " +
            "expiredTime=$expiredTime" +
            ")"
    }

    companion object {
        const val TAG = "ShenHeConfig"

        const val DEFAULT_AREA = "cn"
        const val AREA_OS = "os"

        const val MIN_TIME_INTERVAL = 3_000L //3s

        const val MAX_TIME_INTERVAL = 10_000L //10s

        const val MIN_MEMORY_CACHE_SIZE = 30

        const val MAX_MEMORY_CACHE_SIZE = 100

        const val MIN_REPORT_SIZE = 10

        const val MAX_DB_MAX_COUNT = 2_000

        const val MAX_REPORT_SIZE = 100

        /**
         * Minimum allowed expiry, stored as an amount and unit pair.
         */
        val HOUR_EXPIRED_TIME = 1L to TimeUnit.HOURS

        val WEEK_EXPIRED_TIME = 7L to TimeUnit.DAYS

    }
}
