/*
 * Assembles the configuration JSON handed to Telemetry. A mutable Builder holds every setting with
 * a default, and build copies those settings into an immutable TelemetryConfigEntity. toJson then
 * serialises that entity under the SerializedName keys. The private constructor means instances
 * come only from build, and fromConfig turns an existing config back into a builder.
 */
package telemetry.report

import app.tracker2.JsonUtils
import com.google.gson.annotations.SerializedName

/**
 * Keeps the entity private, so callers can only read the settings as JSON through toJson.
 */
class TelemetryConfig private constructor(private val entity: TelemetryConfigEntity) {
    fun toJson(): String {
        return JsonUtils.toJsonString(entity)
    }

    /**
     * The SerializedName annotations give the Gson key names, so for example memoryCacheSize is
     * emitted as report_memory_cache_size and launchTraceId as launch_trace_id.
     */
    data class TelemetryConfigEntity(
        @SerializedName("area") val area: String,
        @SerializedName("report_memory_cache_size") val memoryCacheSize: Int,
        @SerializedName("report_disk_cache_size") val diskCacheSize: Int,
        @SerializedName("report_interval_seconds") val intervalSeconds: Int,
        @SerializedName("report_aggregation_size") val aggregationSize: Int,
        @SerializedName("report_expiration_seconds") val expirationSeconds: Int,
        @SerializedName(
            "report_max_custom_data_size"
        ) val maxCustomDataSize: Int,
        @SerializedName("report_data_discard_policy") val dataDiscardPolicy: Int,
        @SerializedName(
            "report_data_discard_percentage"
        ) val dataDiscardPercentage: Int,
        @SerializedName("launch_trace_id") val launchTraceId: String
    )

    /**
     * A default applies to every setting whose setter is never called; expirationSeconds defaults
     * to 7 * 24 * 3600 = 604800 seconds. Each setter returns this same builder through apply, so
     * calls chain and a later call to a setter overwrites an earlier one.
     */
    data class Builder(
        private var area: String = "cn",
        private var memoryCacheSize: Int = 30,
        private var diskCacheSize: Int = 2000,
        private var intervalSeconds: Int = 6,
        private var aggregationSize: Int = 10,
        private var expirationSeconds: Int =  7 * 24 * 3600,  // 7 day
        private var maxCustomDataSize: Int = 10240,
        private var dataDiscardPolicy: Int = 0,
        private var dataDiscardPercentage: Int = 10,
        private var launchTraceId: String = ""
    ) {

        /**
         * 以已有配置的取值创建一个新的构造器
         */
        fun fromConfig(config: TelemetryConfig): Builder {
            // Reads only from the given config and ignores this builder's current values,
            // returning a fresh builder rather than modifying this one.
            val entity = config.entity
            return Builder()
                .setArea(entity.area)
                .setMemoryCacheSize(entity.memoryCacheSize)
                .setDiskCacheSize(entity.diskCacheSize)
                .setIntervalSeconds(entity.intervalSeconds)
                .setAggregationSize(entity.aggregationSize)
                .setExpirationSeconds(entity.expirationSeconds)
                .setMaxCustomDataSize(entity.maxCustomDataSize)
                .setDataDiscardPolicy(entity.dataDiscardPolicy)
                .setDataDiscardPercentage(entity.dataDiscardPercentage)
                .setLaunchTraceId(entity.launchTraceId)
        }

        /**
         * 聚合上传的命中数量
         */
        fun setAggregationSize(aggregationSize: Int) = apply { this.aggregationSize = aggregationSize }
        /**
         * 上传数据回源区域（默认是cn)
         */
        fun setArea(area: String) = apply { this.area = area }


        /**
         * 数据上传失败时内存缓存最大存储的条数（默认是30）
         */
        fun setMemoryCacheSize(memoryCacheSize: Int) = apply { this.memoryCacheSize = memoryCacheSize }
        /**
         * 数据磁盘缓存最大存储的条数，当超过该阈值后，最老的数据将被移除（默认是2000)
         */
        fun setDiskCacheSize(diskCacheSize: Int) = apply { this.diskCacheSize = diskCacheSize }
        /**
         * 上传间隔秒数（默认是6)
         */
        fun setIntervalSeconds(intervalSeconds: Int) = apply { this.intervalSeconds = intervalSeconds }
        /**
         * 磁盘缓存上传数据的过期时间(s > 0生效)（默认是7 天 seconds)
         */
        fun setExpirationSeconds(expirationSeconds: Int) = apply { this.expirationSeconds = expirationSeconds }
        /**
         * 打点上传自定义数据的最大size，超过则会被丢弃（默认是10k byte)
         */
        fun setMaxCustomDataSize(maxCustomDataSize: Int) = apply { this.maxCustomDataSize = maxCustomDataSize }
        /**
         * 丢弃策略【0- 从老到新的百分比丢弃，1- 从新到老的百分比丢弃]（默认是0)
         */
        fun setDataDiscardPolicy(dataDiscardPolicy: Int) = apply { this.dataDiscardPolicy = dataDiscardPolicy }
        /**
         * 丢弃策略百分比（percentage > 0生效, 默认是10%)
         */
        fun setDataDiscardPercentage(dataDiscardPercentage: Int) = apply { this.dataDiscardPercentage = dataDiscardPercentage }
        /**
         * 设置可检索数据打点的launchTraceId（默认为空)
         */
        fun setLaunchTraceId(launchTraceId: String) = apply { this.launchTraceId = launchTraceId }
        /**
         * 构造一个配置类
         */
        fun build() : TelemetryConfig {
            // Values are copied here, so setter calls made on the builder afterwards don't change
            // configs already built; no range checks are applied to any field.
            val entity = TelemetryConfigEntity(
                area = area,
                memoryCacheSize = memoryCacheSize,
                diskCacheSize = diskCacheSize,
                intervalSeconds = intervalSeconds,
                aggregationSize = aggregationSize,
                expirationSeconds = expirationSeconds,
                maxCustomDataSize = maxCustomDataSize,
                dataDiscardPolicy = dataDiscardPolicy,
                dataDiscardPercentage = dataDiscardPercentage,
                launchTraceId = launchTraceId
            )
            // Allowed because Builder is nested inside TelemetryConfig and can reach its private
            // constructor.
            return TelemetryConfig(entity)
        }

    }
}
