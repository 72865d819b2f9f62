/*
 * Holds device and app details as strings for trace events, read from XDeviceUtils and APKUtils.
 * Most values are computed on first read through lazy delegates and then cached for the process.
 * Those needing a context read mContext, so init must run first. operatorType and deviceName are
 * never cached: they are queried again on each read and give "unknown" while BaseInfo is not
 * initialised.
 */
package com.landaren.combo.tracer

import android.annotation.SuppressLint
import android.content.Context
import com.torvinor.support.base.BaseInfo
import com.landaren.platform.utilities.APKUtils
import com.landaren.platform.utilities.XDeviceUtils

@SuppressLint("StaticFieldLeak", "PrivateApi")
internal object DeviceParams {

    /**
     * Set only by init; reading a context-based value before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context

    /**
     * The first access computes and caches the value, so later screen changes are not reflected.
     */
    private val resolutionXDelegate: Lazy<String> = lazy {
        XDeviceUtils.getScreenResolutionX(mContext).toString()
    }
    private val resolutionYDelegate: Lazy<String> = lazy {
        XDeviceUtils.getScreenResolutionY(mContext).toString()
    }

    private val deviceBrandDelegate: Lazy<String> = lazy {
        XDeviceUtils.getDeviceBrand()
    }

    private val deviceManufacturerDelegate: Lazy<String> = lazy {
        XDeviceUtils.getDeviceManufacturer()
    }

    private val deviceProductDelegate: Lazy<String> = lazy {
        XDeviceUtils.getDeviceModel()
    }

    private val apiLevelDelegate: Lazy<String> = lazy {
        XDeviceUtils.getAPILevel().toString()
    }

    private val appNameDelegate: Lazy<String> = lazy {
        APKUtils.getAppName(mContext)
    }

    private val appPkgNameDelegate: Lazy<String> = lazy {
        APKUtils.getPackageName(mContext)
    }

    private val versionNameDelegate: Lazy<String> = lazy {
        APKUtils.getVersionName(mContext)
    }


    fun init(context: Context) {
        // The application context is kept, so this object does not hold on to an Activity.
        mContext = context.applicationContext
    }

    val resolutionX: String get() = resolutionXDelegate.value

    val resolutionY: String get() = resolutionYDelegate.value

    val deviceBrand: String get() = deviceBrandDelegate.value

    val deviceManufacturer: String get() = deviceManufacturerDelegate.value

    val deviceProduct: String get() = deviceProductDelegate.value

    val apiLevel: String get() = apiLevelDelegate.value

    val appName: String get() = appNameDelegate.value

    val appPkgName: String get() = appPkgNameDelegate.value

    val versionName: String get() = versionNameDelegate.value


    /**
     * Each read checks BaseInfo again, so the value can switch from "unknown" once it initialises.
     */
    val operatorType: String
        get() = if (BaseInfo.getInstance().isInit().not()) "unknown" else
            XDeviceUtils.getOperatorType(mContext)

    val deviceName: String
        get() = if (BaseInfo.getInstance().isInit().not()) "unknown" else
            XDeviceUtils.getDeviceName(mContext)
}
