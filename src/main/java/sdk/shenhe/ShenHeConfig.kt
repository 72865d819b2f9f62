/*
 * Holds the checked settings for one business's event reporting: area, signature, upload address,
 * flush timer period, memory cache size, batch size, database cap and expiry policy. Callers set
 * values on the mutable Builder, then build runs configCheck, which clamps the numeric fields into
 * their allowed ranges, logs a warning for each correction, and creates the read-only config from
 * the corrected builder. The companion constants give the defaults and the bounds those checks
 * use.
 */
package sdk.shenhe

import android.text.TextUtils
import aerial.log.LoggerProvider
import com.landaren.astrolabe.shenhe.ExpiredStrategy
import com.landaren.astrolabe.shenhe.Signature
import java.util.concurrent.TimeUnit

class ShenHeConfig private constructor(
    builder: Builder
) {
    companion object {
        private const val TAG = "ShenHeConfig"

        const val DEFAULT_AREA = "cn"
        const val AREA_OS = "os"
        /**
         * Flush period bounds in milliseconds; configCheck clamps timeInterval into 3000..10000.
         */
        const val MIN_TIME_INTERVAL = 3000L
        const val MAX_TIME_INTERVAL = 10000L
        const val MIN_MEMORY_CACHE_SIZE = 30
        const val MAX_MEMORY_CACHE_SIZE = 100
        /**
         * Lower bound for reportSize; its upper bound is the corrected memoryCacheSize rather than
         * a constant.
         */
        const val MIN_REPORT_SIZE = 10
        const val MAX_DB_COUNT = 2000
        const val MIN_DB_COUNT = 100
        /**
         * Expiry is compared in milliseconds, so any unit works: 30 minutes is 1,800,000 ms, below
         * this one hour's 3,600,000 ms, and is replaced by it. There is no upper bound.
         */
        val MIN_EXPIRED_TIME = Pair(1L, TimeUnit.HOURS)
        val DEFAULT_EXPIRED_TIME = Pair(7L, TimeUnit.DAYS)
    }

    //国内默认 cn  国外 os
    val area: String = builder.area

    //默认 HMACSHA1
    val signature: Signature = builder.signature

    //内网上报地址
    val reportUrl: String = builder.reportUrl

    //内存缓存event上报的定时器周期 单位 ms 默认3s
    val timeInterval: Long = builder.timeInterval

    //内存缓存条目最大个数 默认30
    val memoryCacheSize: Int = builder.memoryCacheSize

    //一次上报几条event
    val reportSize : Int = builder.reportSize

    //sqlite database存储的最大event个数
    val dbMaxCount : Int = builder.dbMaxCount

    //过期策略  默认NONE
    val expiredStrategy : ExpiredStrategy  = builder.expiredStrategy

    //过期时间 默认7天
    val expiredTime :Pair<Long,TimeUnit> = builder.expiredTime

    class Builder {
        var area = DEFAULT_AREA//国内 国外 区域

        var signature = Signature.HMACSHA1//签名方式

        var reportUrl = ""//上报的内网地址

        var timeInterval = MIN_TIME_INTERVAL//内存缓存event上报的定时器周期 单位 ms 默认3s

        var memoryCacheSize = MIN_MEMORY_CACHE_SIZE//内存缓存条目最大个数 默认30个

        var reportSize = MIN_REPORT_SIZE //一次上报几条event 默认10个

        var dbMaxCount = MAX_DB_COUNT //sqlite database存储的最大event个数

        var expiredStrategy = ExpiredStrategy.NONE//过期策略  默认NONE  无操作

        var expiredTime: Pair<Long, TimeUnit> = DEFAULT_EXPIRED_TIME //过期时间  默认7天

        /**
         * Logs the resulting config through its toString before returning it.
         */
        fun build(): ShenHeConfig = configCheck(this).apply {
            LoggerProvider.logger.i(TAG, toString())
        }


        /**
         * Corrects the builder in place, so a builder reused after build keeps the adjusted
         * values.
         */
        private fun configCheck(builder: Builder): ShenHeConfig {
            try {
                // The comparison is exact and case-sensitive, so only "cn" and "os" pass and a
                // value such as "CN" falls back to cn.
                if (!TextUtils.equals(builder.area, "cn")
                    && !TextUtils.equals(builder.area, "os")
                ) {
                    LoggerProvider.logger.w(
                        TAG,
                        "configCheck warning, config.area = ${builder.area}, revert to cn"
                    )
                    builder.area = DEFAULT_AREA
                }

                // coerceIn picks the nearer bound, so 20000 becomes 10000 and 1000 becomes 3000.
                if (builder.timeInterval < MIN_TIME_INTERVAL || builder.timeInterval > MAX_TIME_INTERVAL) {
                    val validTimeInterval =
                        builder.timeInterval.coerceIn(MIN_TIME_INTERVAL, MAX_TIME_INTERVAL)
                    LoggerProvider.logger.w(
                        TAG,
                        "configCheck warning, config.timeInterval = ${builder.timeInterval}, revert to $validTimeInterval"
                    )
                    builder.timeInterval = validTimeInterval
                }

                // For example, 5 becomes 30 and 500 becomes 100.
                if (builder.memoryCacheSize < MIN_MEMORY_CACHE_SIZE || builder.memoryCacheSize > MAX_MEMORY_CACHE_SIZE) {
                    val validMemoryCacheSize = builder.memoryCacheSize.coerceIn(
                        MIN_MEMORY_CACHE_SIZE,
                        MAX_MEMORY_CACHE_SIZE
                    )
                    LoggerProvider.logger.w(
                        TAG,
                        "configCheck warning, config.memoryCacheSize = ${builder.memoryCacheSize}, revert to $validMemoryCacheSize"
                    )
                    builder.memoryCacheSize = validMemoryCacheSize
                }

                if (builder.dbMaxCount < MIN_DB_COUNT || builder.dbMaxCount > MAX_DB_COUNT) {
                    val validDbMaxCount =
                        builder.dbMaxCount.coerceIn(MIN_DB_COUNT, MAX_DB_COUNT)
                    LoggerProvider.logger.w(
                        TAG,
                        "configCheck warning, config.dbMaxCount = ${builder.dbMaxCount}, revert to $validDbMaxCount"
                    )
                    builder.dbMaxCount = validDbMaxCount
                }

                // This check must come after the memoryCacheSize clamp. Its upper bound is the
                // corrected cache size, which is at least 30, so the range never inverts and
                // coerceIn cannot throw. With a cache of 30, a reportSize of 50 becomes 30 and 4
                // becomes 10.
                if (builder.reportSize < MIN_REPORT_SIZE || builder.reportSize > builder.memoryCacheSize) {
                    val validReportSize =
                        builder.reportSize.coerceIn(MIN_REPORT_SIZE, builder.memoryCacheSize)
                    LoggerProvider.logger.w(
                        TAG,
                        "configCheck warning, config.reportSize = ${builder.reportSize}, revert to $validReportSize"
                    )
                    builder.reportSize = validReportSize
                }

                if (builder.expiredTime.second.toMillis(builder.expiredTime.first)
                    < MIN_EXPIRED_TIME.second.toMillis(MIN_EXPIRED_TIME.first)
                ) {
                    LoggerProvider.logger.w(
                        TAG,
                        "configCheck warning, config.expiredTime = ${
                            builder.expiredTime.second.toMillis(builder.expiredTime.first)
                        }, revert to ${
                            MIN_EXPIRED_TIME.second.toMillis(
                                MIN_EXPIRED_TIME.first
                            )
                        }"
                    )
                    builder.expiredTime = MIN_EXPIRED_TIME
                }

            } catch (e: Exception) {
                // If any check throws, the corrections already made stay, the later checks are
                // skipped, and the config is still built from the builder.
                LoggerProvider.logger.warn(TAG, "configCheck failed", e)
            }
            return ShenHeConfig(builder)
        }
    }


    /**
     * Lists every field; build logs this string.
     */
    override fun toString(): String {
        return "ShenHeConfig(area='$area', signature=$signature, reportUrl='$reportUrl', timeInterval=$timeInterval, memoryCacheSize=$memoryCacheSize, reportSize=$reportSize, dbMaxCount=$dbMaxCount, expiredStrategy=$expiredStrategy, expiredTime=$expiredTime)"
    }

}
