/*
 * Static helpers that read device details from the platform; getDeviceID stores its identifier in
 * preferences under device_id, so later calls return the saved value.
 */
package com.landaRen.support.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceUtils {

    public static String getUserName(Context context) {
        // Returns unknown when the setting is null or empty.
        String name = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
        return TextUtils.isEmpty(name) ? "unknown" : name;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceID(Context mContext) {
        String deviceName = PreferenceTools.getString(mContext, "device_id");
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = Settings.System.getString(mContext.getContentResolver(), "android_id");
            if (TextUtils.isEmpty(deviceName)) {
                // Used only when android_id is empty; the timestamp changes on every call, so this
                // value stays stable only because the next step saves it.
                deviceName = getDeviceModel() + getSystemVersion() + System.currentTimeMillis();
            }
            PreferenceTools.saveString(mContext, "device_id", deviceName);
        }
        return deviceName;
    }

}
