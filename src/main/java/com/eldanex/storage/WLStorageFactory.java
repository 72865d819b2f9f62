/*
 * Process-wide singleton holding storage settings: a debug flag, the chosen StorageEnum, and host
 * app details read once and cached. InstanceHolder creates the instance the first time it is
 * touched, which JVM class initialization makes thread-safe without locking. getStorageHostAppInfo
 * fills a HostAppInfo from the package manager and the SIM operator on its first call and returns
 * that same object afterwards.
 */
package com.eldanex.storage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.eldanex.storage.entity.HostAppInfo;
import com.eldanex.storage.entity.StorageEnum;

/**
 * @Description: 存储管理协议
 */
public class WLStorageFactory {

    private static final String TAG = StorageUtils.buildLogTAG("WLStorageFactory");
    /**
     * Starts at a default constant until setStorageEnum replaces it.
     */
    private StorageEnum mStorageEnum = StorageEnum.云原神SDK;
    private HostAppInfo mHostAppInfo = null;
    private boolean debugMode = false;

    static {
        Log.d(TAG, "version：1.1.0");
    }

    /**
     * Private so the one instance in InstanceHolder is the only one.
     */
    private WLStorageFactory() {

    }


    public static final class InstanceHolder {
        public static final WLStorageFactory INSTANCE = new WLStorageFactory();

        public static WLStorageFactory getInstance() {
            return INSTANCE;
        }
    }

    public static final WLStorageFactory getInstance() {
        return InstanceHolder.getInstance();
    }

    public HostAppInfo getStorageHostAppInfo(Context appContext) {
        // The field is assigned before filling, so if the lookup throws, the partly filled
        // HostAppInfo is still cached and returned on every later call.
        if (null == mHostAppInfo) {
            mHostAppInfo = new HostAppInfo();
            try {
                // 获取应用版本信息
                PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 16384);
                mHostAppInfo.setPackageName(packageInfo.packageName);
                mHostAppInfo.setVersionCode(packageInfo.versionCode);
                mHostAppInfo.setVersionName(packageInfo.versionName);
                mHostAppInfo.setApplicationClassName(packageInfo.applicationInfo.className);
                mHostAppInfo.setProviderName(StorageUtils.getOperator(appContext));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "getHostAppInfo has exception:" + e);
            }
            Log.d(TAG, "getStorageHostAppInfo: " + mHostAppInfo.toString());
        }
        return mHostAppInfo;
    }


    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * 设置debug模式
     *
     * @param isOpen
     */
    public void setDebugMode(boolean isOpen) {
        this.debugMode = isOpen;
    }

    /**
     * 设置存储方的SDK枚举
     *
     * @param storeEnum
     */
    public void setStorageEnum(StorageEnum storeEnum) {
        // A null enum is rejected with an error log and the previous value is kept.
        if (null == storeEnum) {
            Log.e(TAG, "setStorageEnum storeEnum can not be null!");
        } else {
            mStorageEnum = storeEnum;
            Log.d(TAG, "setStorageEnum: " + mStorageEnum.toString());
        }
    }

}
