/*
 * Reports device storage and memory sizes and whether a SIM operator code is present, through a
 * stateless object. getSpaceBytes uses two flags to pick one of four helpers. The ROM helpers
 * return mebibytes: on Android O and later they read StorageStatsManager, otherwise they read the
 * data directory's File totals. The RAM helpers return bytes read from ActivityManager.MemoryInfo.
 * A result of -99 means a system service was unavailable, and the screen sizes come unchanged from
 * ViewDisplayUtils.
 */
package app.util4

import android.app.ActivityManager
import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.storage.StorageManager
import android.telephony.TelephonyManager
import android.text.TextUtils
import java.io.File
import java.util.UUID

/**
 * 设备信息工具类
 *
 *
 * 注意ROM的可用和总量单位是：M，RAM的可用和总量单位是：Byte
 */
object DeviceInfo2 {
    val screenWidth: Int
        get() = ViewDisplayUtils.getScreenWidth()
    val screenHeight: Int
        get() = ViewDisplayUtils.getScreenHeight()

    /**
     * 根据参数类型获取对应存储大小
     *
     * @param context 应用上下文
     * @param isRomOrRam   是否是rom空间
     * @param isFreeOrTotal 是否是可用空间
     * @return 存储大小，无法判断时为 -99
     */
    fun getSpaceBytes(
        context: Context,
        isRomOrRam: Boolean,
        isFreeOrTotal: Boolean
    ): Long {
        // The four branches cover every flag combination, so -99 comes back only when the chosen
        // helper returns it. For example, (true, false) gives total ROM in MiB and (false, false)
        // gives total RAM in bytes.
        var size = -99L
        if (isRomOrRam && isFreeOrTotal) {
            size = getFreeRomSpace(context)
        } else if (isRomOrRam && !isFreeOrTotal) {
            size = getTotalRomSpace(context)
        } else if (!isRomOrRam && isFreeOrTotal) {
            size = getAvailableMemory(context)
        } else if (!isRomOrRam && !isFreeOrTotal) {
            size = getTotalMemory(context)
        }
        return size
    }

    /**
     * 【ROM】手机内存（磁盘）空间：单位：M
     */
    fun getTotalRomSpace(context: Context?): Long {
        // On Android O and later, any Throwable is printed and control falls to the File-based
        // total below. That includes the NullPointerException from a null context.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val uuid: UUID = StorageManager.UUID_DEFAULT
                val storageStatsManager = context!!.getSystemService(StorageStatsManager::class.java)
                // Integer division truncates, so 68,719,476,736 bytes becomes 65,536 MiB and
                // anything under 1 MiB becomes 0.
                return if (null != storageStatsManager) storageStatsManager.getTotalBytes(uuid) / (1024 * 1024) else -99
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        val environment: File = Environment.getDataDirectory()
        return environment.getTotalSpace() / (1024 * 1024)
    }

    /**
     * 【ROM】手机内存剩余（磁盘）空间：单位：M
     */
    fun getFreeRomSpace(context: Context?): Long {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val uuid: UUID = StorageManager.UUID_DEFAULT
                val storageStatsManager = context!!.getSystemService(StorageStatsManager::class.java)
                return if (null != storageStatsManager) storageStatsManager.getFreeBytes(uuid) / (1024 * 1024) else -99
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        val environment: File = Environment.getDataDirectory()
        return environment.getFreeSpace() / (1024 * 1024)
    }

    /**
     * 【RAM】手机内存总大小：单位：Byte
     */
    fun getTotalMemory(context: Context?): Long {
        // The ROM helpers catch errors, but this method has no try/catch, so a null context throws
        // here on every API level.
        val mActivityManager: ActivityManager? =
            context!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        val memInfo: ActivityManager.MemoryInfo = ActivityManager.MemoryInfo()
        if (null != mActivityManager) {
            mActivityManager.getMemoryInfo(memInfo)
            /* 内存的总大小 */
            return memInfo.totalMem
        }
        return -99
    }

    /**
     * 【RAM】手机内存剩余大小：单位：Byte
     */
    fun getAvailableMemory(context: Context?): Long {
        val mActivityManager: ActivityManager? =
            context!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        val memInfo: ActivityManager.MemoryInfo = ActivityManager.MemoryInfo()
        if (null != mActivityManager) {
            mActivityManager.getMemoryInfo(memInfo)
            /* 内存当前可用的大小 */
            return memInfo.availMem
        }
        return -99
    }

    /**
     * 是否有sim卡
     *
     * @param context 应用上下文
     * @return true:有；false：没有
     */
    fun hasSimCard(context: Context): Boolean {
        val telephonyManager: TelephonyManager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val operatorName: String? = telephonyManager.getSimOperator()
        // TextUtils.isEmpty is true for both null and an empty string, so a missing or blank
        // operator code counts as no SIM.
        return !TextUtils.isEmpty(operatorName)
    }
}
